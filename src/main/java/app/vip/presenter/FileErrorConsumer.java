/*
 * Error callback for the Completable that writes the CSV file. It logs the throwable under a
 * file-save label, then hands it to the presenter's onFileError.
 */
package app.vip.presenter;

import io.reactivex.functions.Consumer;

public final class FileErrorConsumer<T> implements Consumer<Throwable> {
    public final VpnListPresenter presenter;

    @Override
    public void accept(Throwable it) {
        VpnListPresenter.logError(this.presenter, "error in save to file 2", it);
        this.presenter.onFileError(it);
    }

    public FileErrorConsumer(final VpnListPresenter presenter) {
        this.presenter = presenter;
    }
}
