/*
 * Dialog button handler that asks the home fragment's presenter to disconnect the VPN, whichever
 * button was pressed.
 */
package app.ui.home.handlers;

import android.content.DialogInterface;

import com.obroria.vpn.view.main.home.HomePresenter;

public final class HomeDialogClickListener implements DialogInterface.OnClickListener {
   public final HomeFragment fragment;

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      HomePresenter presenter = this.fragment.presenter;
      // The presenter is read at click time and may be null, in which case the click does nothing.
      if (presenter != null) {
         presenter.disconnectVpn();
      }

   }

   public HomeDialogClickListener(HomeFragment fragment) {
      this.fragment = fragment;
   }
}
