package app.vip.presenter;

/**
 * Any stream error goes straight to onLoadFailed; the error itself is not logged here.
 */
public final class VipStreamErrorConsumer<T> implements n.b.d0.f_2 {
    public final VipListPresenter presenter;

    public VipStreamErrorConsumer(VipListPresenter vipListPresenter) {
        this.presenter = vipListPresenter;
    }

    @Override // n.b.d0.f_2
    public void e(Object obj) {
        this.presenter.onLoadFailed();
    }
}
