/*
 * Handles a failed VIP database read: it reports the error through VipListPresenter.logError, then
 * casts the presenter to SplashDbCallback and has its splash view show the read error. Reporting
 * comes first, so it still happens when the presenter is not a SplashDbCallback and the cast
 * throws.
 */
package app.vip.presenter;

import app.logging.Logger;
import app.splash.SplashDbCallback;
import io.reactivex.functions.Consumer;

import kotlin.jvm.internal.Intrinsics;

public final class VipDbReadErrorConsumer implements Consumer<Object> {
    public final VipListPresenter presenter;

    public VipDbReadErrorConsumer(VipListPresenter vipListPresenter) {
        this.presenter = vipListPresenter;
    }

    @Override // Consumer
    public void accept(Object obj) {
        Throwable th = (Throwable) obj;
        VipListPresenter vipListPresenter = this.presenter;
        Intrinsics.checkNotNullExpressionValue(th, "it");
        VipListPresenter.logError(vipListPresenter, "Error in read from db", th);
        SplashDbCallback callback = (SplashDbCallback) this.presenter;
        Logger.info("SplashPresenter", "onVipDBReadFailed", th, null);
        callback.splashPresenter.view.showVipDbReadError(th);
    }
}
