package app.vip.presenter;

import app.splash.SplashDbCallback;

/**
 * Runs when the save completes, delivered on the main thread by saveVpnList. The presenter must be
 * a SplashDbCallback.
 */
public final class VipSaveCompleteAction implements n.b.d0.a {
    public final VipListPresenter presenter;

    public VipSaveCompleteAction(VipListPresenter vipListPresenter) {
        this.presenter = vipListPresenter;
    }

    @Override // n.b.d0.a
    public final void run() {
        SplashDbCallback callback = (SplashDbCallback) this.presenter;
        o.a.a.b.c(o.a.a.b.e_3, "SplashPresenter", "onServerGetSavedSuccessfully", null, null, 12);
        callback.this$0.view.onVipListSaved();
    }
}
