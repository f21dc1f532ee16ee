/*
 * RxJava error callback for loading the regular server info. It logs the throwable with the
 * presenter's context and a tagged message, then switches the view to its no-server state instead
 * of showing an error.
 */
package app.ui.home.handlers;

import android.content.Context;

import com.obroria.vpn.view.main.home.HomePresenter;

import io.reactivex.functions.Consumer;

public final class ServerInfoErrorConsumer<T> implements Consumer<Throwable> {
   public final HomePresenter presenter;

   @Override
   public void accept(Throwable it) {
      HomePresenter presenter = this.presenter;
      Context context = presenter.context;
      presenter.logThrowable(context, "HP0-10-2 / Error in get server info from db", it);
      this.presenter.view.showNoServer();
   }

   public ServerInfoErrorConsumer(HomePresenter presenter) {
      this.presenter = presenter;
   }
}
