package app.vip.presenter;

import app.splash.SplashDbCallback;

import q.m.c.h;

/**
 * Reports the error through logError and the splash log, then tells the view. The presenter must
 * be a SplashDbCallback.
 */
public final class VipDbReadErrorConsumer<T> implements n.b.d0.f_2 {
    public final VipListPresenter presenter;

    public VipDbReadErrorConsumer(VipListPresenter vipListPresenter) {
        this.presenter = vipListPresenter;
    }

    @Override // n.b.d0.f_2
    public void e(Object obj) {
        Throwable th = (Throwable) obj;
        VipListPresenter vipListPresenter = this.presenter;
        h.d(th, "it");
        VipListPresenter.logError(vipListPresenter, "Error in read from db", th);
        SplashDbCallback callback = (SplashDbCallback) this.presenter;
        o.a.a.b.c(o.a.a.b.e_3, "SplashPresenter", "onVipDBReadFailed", th, null, 8);
        callback.this$0.view.onVipDbReadFailed(th);
    }
}
