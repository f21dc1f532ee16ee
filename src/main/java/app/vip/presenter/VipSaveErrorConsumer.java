package app.vip.presenter;

import io.reactivex.functions.Consumer;
import kotlin.jvm.internal.Intrinsics;

/**
 * Reports a failed save through logError, then calls onLoadFailed. VipListSaveAction passes its
 * errors on to here.
 */
public final class VipSaveErrorConsumer<T> implements Consumer<Object> {
    public final VipListPresenter presenter;

    public VipSaveErrorConsumer(VipListPresenter vipListPresenter) {
        this.presenter = vipListPresenter;
    }

    @Override // Consumer
    public void accept(Object obj) {
        Throwable th = (Throwable) obj;
        VipListPresenter vipListPresenter = this.presenter;
        Intrinsics.checkNotNullExpressionValue(th, "it");
        VipListPresenter.logError(vipListPresenter, "Error in delete and add vip to db", th);
        this.presenter.onLoadFailed();
    }
}
