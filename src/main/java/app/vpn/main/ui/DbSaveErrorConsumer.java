package app.vpn.main.ui;

import android.content.Context;

import io.reactivex.functions.Consumer;

/**
 * Logs the same message as the read-error consumer; only the view call, showVipDbReadError, tells the
 * two apart.
 */
public final class DbSaveErrorConsumer implements Consumer {
    public final MainPresenter presenter;

    @Override
    public final void accept(Object obj) {
        Throwable th = (Throwable) obj;
        MainPresenter mainPresenter = this.presenter;
        Context context = mainPresenter.context;
        mainPresenter.logThrowable(context, "failed to get servers from db", th);
        this.presenter.view.showVipDbReadError(th);
    }

    public DbSaveErrorConsumer(MainPresenter mainPresenter) {
        this.presenter = mainPresenter;
    }
}
