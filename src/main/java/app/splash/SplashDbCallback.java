package app.splash;

import android.content.Context;

import app.vip.presenter.VipListPresenter;

/**
 * SplashPresenter's VIP list presenter (its serverCallback). The VIP consumers cast their presenter
 * to this type and reach the splash view through this$0.view.
 */
public abstract class SplashDbCallback extends VipListPresenter {
    public final SplashPresenter this$0;

    public SplashDbCallback(Context context, SplashPresenter splashPresenter) {
        super(context);
        this.this$0 = splashPresenter;
    }
}
