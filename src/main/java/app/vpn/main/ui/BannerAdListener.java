/*
 * Reloads a banner AdView after it closes or fails to load, spacing failure retries with a seconds
 * timestamp kept on the shared MainPresenter. A failure more than 60 seconds after the last load
 * reloads at once; a quicker failure schedules one reload 70 seconds later on the main thread.
 */
package app.vpn.main.ui;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import app.vpn.client.ads.AdCallback;

public final class BannerAdListener extends AdCallback {
    public final AdView adView;
    public final MainPresenter presenter;

    public BannerAdListener(MainPresenter mainPresenter, AdView adView, String name) {
        super(name);
        this.presenter = mainPresenter;
        this.adView = adView;
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        // Times are whole epoch seconds. Example: last load stamped at 1000 and a failure at 1030
        // gives 30, not over 60, so the reload waits 70 seconds instead.
        if ((System.currentTimeMillis() / 1000) - this.presenter.lastBannerLoadTime > 60) {
            AdView view = this.adView;
            AdRequest.Builder builder = new AdRequest.Builder();
            view.loadAd(builder.build());
            this.presenter.lastBannerLoadTime = System.currentTimeMillis() / 1000;
            return;
        }
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public final void run() {
                AdView view = BannerAdListener.this.adView;
                AdRequest.Builder builder = new AdRequest.Builder();
                view.loadAd(builder.build());
                // Stamping when the delayed load runs means a further quick failure is measured
                // from this retry.
                BannerAdListener.this.presenter.lastBannerLoadTime = System.currentTimeMillis() / 1000;
            }
        }, 70000L);
    }

    @Override
    public void onAdClosed() {
        AdView view = this.adView;
        AdRequest.Builder builder = new AdRequest.Builder();
        view.loadAd(builder.build());
        this.presenter.lastBannerLoadTime = System.currentTimeMillis() / 1000;
    }
}
