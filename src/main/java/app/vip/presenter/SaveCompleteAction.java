/*
 * Completion callback for the database import, passing control to the presenter's onSaveComplete
 * on the main thread.
 */
package app.vip.presenter;

import io.reactivex.functions.Action;

public final class SaveCompleteAction implements Action {
    public final VpnListPresenter presenter;

    @Override
    public final void run() {
        this.presenter.onSaveComplete();
    }

    public SaveCompleteAction(final VpnListPresenter presenter) {
        this.presenter = presenter;
    }
}
