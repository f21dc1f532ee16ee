package app.splash;

import android.content.Context;

import app.vip.presenter.VipListPresenter;

/**
 * SplashPresenter's VIP list presenter (its serverCallback). The VIP consumers cast their presenter
 * to this type and reach the splash view through splashPresenter.view.
 */
public abstract class SplashDbCallback extends VipListPresenter {
    public final SplashPresenter splashPresenter;

    public SplashDbCallback(Context context, SplashPresenter splashPresenter) {
        super(context);
        this.splashPresenter = splashPresenter;
    }
}
