/*
 * Error handler that ignores the Throwable and only calls onLoadFailed, so the failure is neither
 * logged nor reported.
 */
package app.vip.presenter;

import io.reactivex.functions.Consumer;

public final class VipStreamErrorConsumer implements Consumer<Object> {
    public final VipListPresenter presenter;

    public VipStreamErrorConsumer(VipListPresenter vipListPresenter) {
        this.presenter = vipListPresenter;
    }

    @Override // Consumer
    public void accept(Object obj) {
        this.presenter.onLoadFailed();
    }
}
