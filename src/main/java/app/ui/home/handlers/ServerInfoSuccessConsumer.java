/*
 * Success callback for the regular server list. It makes the first list entry the presenter's
 * current server and clears any VIP choice in the shared serverState. It then shows that server
 * and re-registers the presenter's connection receiver for "connectionState" broadcasts. Any
 * exception in these steps is logged and shows the no-server state.
 */
package app.ui.home.handlers;

import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.model.ServerModel;

import com.obroria.vpn.view.main.home.HomePresenter;

import io.reactivex.functions.Consumer;

import java.util.List;

public final class ServerInfoSuccessConsumer<T> implements Consumer<List<? extends ServerModel>> {
   public final HomePresenter presenter;

   @Override
   public void accept(List<? extends ServerModel> it) {
      try {
         this.presenter.serverState.vipServer = null;
         // An empty list throws here before serverState.server is set, so the catch below shows
         // the no-server state.
         this.presenter.serverState.server = it.get(0);
         this.presenter.serverState.vip = false;
         this.presenter.view.showServer(this.presenter.serverState.server, this.presenter.serverState.vipServer, false);
         // Unregistering first stops the same receiver from being registered twice when this runs
         // again; LocalBroadcastManager ignores removing a receiver it does not hold.
         LocalBroadcastManager.getInstance(this.presenter.getActivity()).unregisterReceiver(this.presenter.getConnectionReceiver());
         LocalBroadcastManager.getInstance(this.presenter.getActivity()).registerReceiver(this.presenter.getConnectionReceiver(), new IntentFilter("connectionState"));
      } catch (Exception e) {
         this.presenter.logException(this.presenter.context, "HP0-10-1 / Error in get server info from db", e);
         this.presenter.view.showNoServer();
      }

   }

   public ServerInfoSuccessConsumer(HomePresenter presenter) {
      this.presenter = presenter;
   }
}
