package app.vip.presenter;

import app.splash.LogListSizeLambda;
import app.splash.SplashDbCallback;

import java.util.List;

import q.m.c.h;

/**
 * Routes a DB read to the view: a non-empty list goes to onVipDbReadSuccess and an empty one to
 * onVipDbReadEmpty. The presenter must be a SplashDbCallback or the cast throws.
 */
public final class VipDbReadSuccessConsumer<T> implements n.b.d0.f_2 {
    public final VipListPresenter presenter;

    public VipDbReadSuccessConsumer(VipListPresenter vipListPresenter) {
        this.presenter = vipListPresenter;
    }

    @Override // n.b.d0.f_2
    public void e(Object obj) {
        List list = (List) obj;
        h.d(list, "it");
        if (!list.isEmpty()) {
            SplashDbCallback callback = (SplashDbCallback) this.presenter;
            o.a.a.b.c(o.a.a.b.e_3, "SplashPresenter", "onVipDBReadSuccessfully", null, new LogListSizeLambda(list), 4);
            callback.this$0.view.onVipDbReadSuccess();
        } else {
            SplashDbCallback callback = (SplashDbCallback) this.presenter;
            o.a.a.b.c(o.a.a.b.e_3, "SplashPresenter", "onVipDBReadEmpty", null, null, 12);
            callback.this$0.view.onVipDbReadEmpty();
        }
    }
}
