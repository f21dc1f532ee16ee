/*
 * Error callback for the database import Completable. It logs the throwable as a database save
 * failure and forwards it to onSaveError.
 */
package app.vip.presenter;

import io.reactivex.functions.Consumer;

public final class SaveErrorConsumer<T> implements Consumer<Throwable> {
    public final VpnListPresenter presenter;

    @Override
    public void accept(Throwable it) {
        VpnListPresenter.logError(this.presenter, "error in save to db", it);
        this.presenter.onSaveError(it);
    }

    public SaveErrorConsumer(final VpnListPresenter presenter) {
        this.presenter = presenter;
    }
}
