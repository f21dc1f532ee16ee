/*
 * RxJava error callback for the home presenter. It logs the throwable with the presenter's context
 * under the tag "HP4", then has the presenter's view show its generic error state.
 */
package app.ui.home.handlers;

import android.content.Context;

import com.obroria.vpn.view.main.home.HomePresenter;

import io.reactivex.functions.Consumer;

public final class GeneralErrorConsumer<T> implements Consumer<Throwable> {
   public final HomePresenter presenter;

   @Override
   public void accept(Throwable it) {
      HomePresenter presenter = this.presenter;
      Context context = presenter.context;
      presenter.logThrowable(context, "HP4", it);
      this.presenter.view.showError();
   }

   public GeneralErrorConsumer(HomePresenter presenter) {
      this.presenter = presenter;
   }
}
