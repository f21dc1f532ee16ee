/*
 * RxJava error callback that mirrors ServerInfoErrorConsumer with its own log tag. It logs the
 * throwable with the presenter's context and puts the view in its no-server state.
 */
package app.ui.home.handlers;

import android.content.Context;

import com.obroria.vpn.view.main.home.HomePresenter;

import io.reactivex.functions.Consumer;

public final class ServerSummaryErrorConsumer<T> implements Consumer<Throwable> {
   public final HomePresenter presenter;

   @Override
   public void accept(Throwable it) {
      HomePresenter presenter = this.presenter;
      Context context = presenter.context;
      presenter.logThrowable(context, "HP0-8-2 / Error in get server info from db", it);
      this.presenter.view.showNoServer();
   }

   public ServerSummaryErrorConsumer(HomePresenter presenter) {
      this.presenter = presenter;
   }
}
