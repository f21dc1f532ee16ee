/*
 * Shared dialog click handler whose onClick does nothing; INSTANCE is the single instance handed
 * out.
 */
package app.ui.home.handlers;

import android.content.DialogInterface;

public final class NoOpClickListener implements DialogInterface.OnClickListener {
   public static final NoOpClickListener INSTANCE = new NoOpClickListener();

   @Override
   public final void onClick(DialogInterface dialog, int which) {
   }
}
