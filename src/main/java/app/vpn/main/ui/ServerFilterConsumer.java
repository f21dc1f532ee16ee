/*
 * RxJava consumer that passes each emitted item, cast to a List, to the presenter view's
 * showVipServers.
 */
package app.vpn.main.ui;

import java.util.List;

import io.reactivex.functions.Consumer;

public final class ServerFilterConsumer implements Consumer {
    public final MainPresenter presenter;

    @Override
    public final void accept(Object list) {
        this.presenter.view.showVipServers((List) list);
    }

    public ServerFilterConsumer(MainPresenter mainPresenter) {
        this.presenter = mainPresenter;
    }
}
