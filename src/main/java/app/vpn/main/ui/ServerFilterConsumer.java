package app.vpn.main.ui;

import java.util.List;

/**
 * Passes each emitted item to the view unchanged as the filtered list.
 */
public final class ServerFilterConsumer<T> implements n.b.d0.f_2 {
    public final MainPresenter presenter;

    @Override
    public final void e(Object list) {
        this.presenter.view.showFilteredServers((List) list);
    }

    public ServerFilterConsumer(MainPresenter mainPresenter) {
        this.presenter = mainPresenter;
    }
}
