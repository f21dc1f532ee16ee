/*
 * Success callback for the VIP server list, the counterpart of ServerInfoSuccessConsumer. It
 * stores the first entry as the presenter's vipServer, clears the regular server, and sets vip to
 * true. It shows that VIP server and re-registers the connection receiver for "connectionState"
 * broadcasts. Failures, including an empty list, are logged and show the no-server state.
 */
package app.ui.home.handlers;

import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.model.VipServerModel;

import com.obroria.vpn.view.main.home.HomePresenter;

import io.reactivex.functions.Consumer;

import java.util.List;

public final class ServerSummarySuccessConsumer<T> implements Consumer<List<? extends VipServerModel>> {
   public final HomePresenter presenter;

   @Override
   public void accept(List<? extends VipServerModel> it) {
      try {
         // get(0) throws on an empty list before any serverState field changes, and the catch
         // handles it.
         this.presenter.serverState.vipServer = it.get(0);
         HomePresenter.ServerState serverState = this.presenter.serverState;
         serverState.server = null;
         serverState.vip = true;
         this.presenter.view.showServer(null, serverState.vipServer, true);
         // Removing before adding keeps exactly one registration of the receiver across repeated
         // successes.
         LocalBroadcastManager.getInstance(this.presenter.getActivity()).unregisterReceiver(this.presenter.getConnectionReceiver());
         LocalBroadcastManager.getInstance(this.presenter.getActivity()).registerReceiver(this.presenter.getConnectionReceiver(), new IntentFilter("connectionState"));
      } catch (Exception e) {
         this.presenter.logException(this.presenter.context, "HP0-8-1 / Error in get server info from db", e);
         this.presenter.view.showNoServer();
      }

   }

   public ServerSummarySuccessConsumer(HomePresenter presenter) {
      this.presenter = presenter;
   }
}
