/*
 * Runs on the main thread after a successful save: it casts the presenter to SplashDbCallback,
 * logs, and has the splash view navigate to the main screen; a presenter of any other type makes
 * the cast throw.
 */
package app.vip.presenter;

import app.logging.Logger;
import app.splash.SplashDbCallback;
import io.reactivex.functions.Action;

public final class VipSaveCompleteAction implements Action {
    public final VipListPresenter presenter;

    public VipSaveCompleteAction(VipListPresenter vipListPresenter) {
        this.presenter = vipListPresenter;
    }

    @Override // Action
    public final void run() {
        SplashDbCallback callback = (SplashDbCallback) this.presenter;
        Logger.info("SplashPresenter", "onServerGetSavedSuccessfully", null, null);
        callback.splashPresenter.view.navigateToMain();
    }
}
