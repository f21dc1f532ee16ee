package app.vip.presenter;

import q.m.c.h;

/**
 * Reports a failed save through logError, then calls onLoadFailed. Errors caught inside
 * VipListSaveAction never reach here.
 */
public final class VipSaveErrorConsumer<T> implements n.b.d0.f_2 {
    public final VipListPresenter presenter;

    public VipSaveErrorConsumer(VipListPresenter vipListPresenter) {
        this.presenter = vipListPresenter;
    }

    @Override // n.b.d0.f_2
    public void e(Object obj) {
        Throwable th = (Throwable) obj;
        VipListPresenter vipListPresenter = this.presenter;
        h.d(th, "it");
        VipListPresenter.logError(vipListPresenter, "Error in delete and add vip to db", th);
        this.presenter.onLoadFailed();
    }
}
