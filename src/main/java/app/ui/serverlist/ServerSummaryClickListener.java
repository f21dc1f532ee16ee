/*
 * Row click handler for the VIP list. On click it passes its stored position, and the VIP server
 * read from the adapter's list at that index, to the host's onVipServerClicked.
 */
package app.ui.serverlist;

import android.view.View;

public final class ServerSummaryClickListener implements View.OnClickListener {
   public final ServerSummaryAdapter adapter;
   public final int position;

   @Override
   public final void onClick(View view) {
      this.adapter.host.onVipServerClicked(this.position, this.adapter.serverLists.get(this.position));
   }

   public ServerSummaryClickListener(ServerSummaryAdapter adapter, int position) {
      this.adapter = adapter;
      this.position = position;
   }
}
