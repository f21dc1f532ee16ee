package app.vpn.main.ui;

import java.util.List;

/**
 * Passes each emitted item to the view as the server list. The cast fails if the item is not a
 * List.
 */
public final class ServerListConsumer<T> implements n.b.d0.f_2 {
    public final MainPresenter presenter;

    @Override
    public final void e(Object list) {
        MainPresenter.MainView mainView = this.presenter.view;
        mainView.showServers((List) list);
    }

    public ServerListConsumer(MainPresenter mainPresenter) {
        this.presenter = mainPresenter;
    }
}
