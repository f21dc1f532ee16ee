package app.vip.presenter;

import app.logging.Logger;
import app.splash.LogListSizeLambda;
import app.splash.SplashDbCallback;

import io.reactivex.functions.Consumer;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

/**
 * Routes a DB read to the view: a non-empty list goes to showVipServers and an empty one to
 * showVipEmptyState. The presenter must be a SplashDbCallback or the cast throws.
 */
public final class VipDbReadSuccessConsumer implements Consumer<Object> {
    public final VipListPresenter presenter;

    public VipDbReadSuccessConsumer(VipListPresenter vipListPresenter) {
        this.presenter = vipListPresenter;
    }

    @Override // Consumer
    public void accept(Object obj) {
        List list = (List) obj;
        Intrinsics.checkNotNullExpressionValue(list, "it");
        if (!list.isEmpty()) {
            SplashDbCallback callback = (SplashDbCallback) this.presenter;
            Logger.info("SplashPresenter", "onVipDBReadSuccessfully", null, new LogListSizeLambda(list));
            callback.splashPresenter.view.showVipServers();
        } else {
            SplashDbCallback callback = (SplashDbCallback) this.presenter;
            Logger.info("SplashPresenter", "onVipDBReadEmpty", null, null);
            callback.splashPresenter.view.showVipEmptyState();
        }
    }
}
