/*
 * RxJava consumer that hands each emitted list to the presenter view's showServers; an item that
 * is not a List makes the cast throw.
 */
package app.vpn.main.ui;

import java.util.List;

import io.reactivex.functions.Consumer;

public final class ServerListConsumer implements Consumer {
    public final MainPresenter presenter;

    @Override
    public final void accept(Object list) {
        MainPresenter.MainView mainView = this.presenter.view;
        mainView.showServers((List) list);
    }

    public ServerListConsumer(MainPresenter mainPresenter) {
        this.presenter = mainPresenter;
    }
}
