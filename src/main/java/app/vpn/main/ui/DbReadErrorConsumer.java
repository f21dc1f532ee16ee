/*
 * RxJava error consumer for reading servers from the database: it logs the throwable through the
 * presenter with the presenter's context, then shows the read error on the presenter's view.
 */
package app.vpn.main.ui;

import android.content.Context;

import io.reactivex.functions.Consumer;

public final class DbReadErrorConsumer implements Consumer {
    public final MainPresenter presenter;

    @Override
    public final void accept(Object obj) {
        Throwable th = (Throwable) obj;
        MainPresenter mainPresenter = this.presenter;
        Context context = mainPresenter.context;
        mainPresenter.logThrowable(context, "failed to get servers from db", th);
        this.presenter.view.showDbReadError(th);
    }

    public DbReadErrorConsumer(MainPresenter mainPresenter) {
        this.presenter = mainPresenter;
    }
}
