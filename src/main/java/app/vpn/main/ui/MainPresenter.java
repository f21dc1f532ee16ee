package app.vpn.main.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import app.vpn.client.ads.AdCallback;
import app.model.ServerModel;
import app.model.VipServerModel;
import app.vip.presenter.BasePresenter;
import app.vip.presenter.VpnListPresenter;
import app.pelvoza.PelvoZaFragment;

import com.obroria.vpn.R;
import com.obroria.vpn.view.main.MainActivity;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import f.e.b.b.i.a.fi2;
import f.e.b.b.i.a.yj2;

import java.util.List;
import java.util.Objects;

import k.n.b.o_2;

/**
 * Presenter for the main screen that relays database events to the view and loads and shows
 * interstitial and special ads.
 */
public final class MainPresenter extends BasePresenter {
    public final MainActivity activity;
    public AdView adView;
    public final Context context;
    public final VpnListPresenter dbCallback;
    public f.e.b.b.a.j_2 interstitialAd;
    /**
     * Both times are seconds since the epoch and set the 60 s throttle on ad reloads.
     */
    public long lastBannerLoadTime;
    public long lastInterstitialTime;
    public final MainView view;

    public interface MainView {
        void clearServers();

        void onPelvoZaShown();

        void refreshServers();

        void showDbReadError(Throwable th);

        void showDbSaveError(Throwable th);

        void showError(Throwable th);

        void showFilteredServers(List<VipServerModel> list);

        void showLoading();

        void showServers(List<ServerModel> list);

        void updateServerList();
    }

    public MainPresenter(MainActivity mainActivity, Context context2, MainView mainView) {
        this.activity = mainActivity;
        this.context = context2;
        this.view = mainView;
        // Every database event is logged. Read failures reach the view through showDbReadError,
        // other failures through showError, and empty reads and request completion are only
        // logged.
        this.dbCallback = new VpnListPresenter(context2) {
            @Override
            public void onDBReadEmpty() {
                o.a.a.b.c(o.a.a.b.e_3, "MainPresenter", "onDBReadEmpty", null, null, 12);
            }

            @Override
            public void onDBReadFailed(Throwable throwable) {
                o.a.a.b.c(o.a.a.b.e_3, "MainPresenter", "onDBReadFailed", throwable, null, 8);
                MainPresenter.this.view.showDbReadError(throwable);
            }

            @Override
            public void onDBReadSuccessfully(List<ServerModel> list) {
                o.a.a.b.c(o.a.a.b.e_3, "MainPresenter", "onDBReadSuccessfully", null, new ServerCountLogBlock(list), 4);
                MainPresenter.this.view.showServers(list);
            }

            @Override
            public void onDBSavingFailed(Throwable throwable) {
                o.a.a.b.c(o.a.a.b.e_3, "MainPresenter", "onDBSavingFailed", throwable, null, 8);
                MainPresenter.this.view.showError(throwable);
            }

            @Override
            public void onDBUpdateFailed(Throwable throwable) {
                o.a.a.b.c(o.a.a.b.e_3, "MainPresenter", "onDBUpdateFailed", throwable, null, 8);
                MainPresenter.this.view.showError(throwable);
            }

            @Override
            public void onFileSavingFailed(Throwable throwable) {
                o.a.a.b.c(o.a.a.b.e_3, "MainPresenter", "onFileSavingFailed", throwable, null, 8);
                MainPresenter.this.view.showError(throwable);
            }

            @Override
            public void onGetVpnServersFailed(Throwable throwable) {
                o.a.a.b.c(o.a.a.b.e_3, "MainPresenter", "onGetVpnServersFailed", throwable, null, 8);
                MainPresenter.this.view.showError(throwable);
            }

            @Override
            public void onMakeRequestDone() {
                o.a.a.b.c(o.a.a.b.e_3, "MainPresenter", "onMakeRequestDone", null, null, 12);
            }

            @Override
            public void onServerGetSavedSuccessfully() {
                o.a.a.b.c(o.a.a.b.e_3, "MainPresenter", "onServerGetSavedSuccessfully", null, null, 12);
                // A successful save only asks the view to refresh; no data is passed here.
                MainPresenter.this.view.updateServerList();
            }

            @Override
            public void onServerGettingLog(String log) {
                o.a.a.b.c(o.a.a.b.e_3, "MainPresenter", "onServerGettingLog", null, new LogMessageBlock(log), 4);
            }
        };
    }

    /**
     * Does nothing while ads are blocked. Any exception is logged and never rethrown to the
     * caller.
     */
    public final void showAd() {
        try {
            if (!isAdBlocked()) {
                Context context2 = this.context;
                SharedPreferences sharedPreferences = context2.getSharedPreferences("ObroriaVPNStorage", 0);
                // An enabled special ad takes the place of the interstitial, even when one is
                // loaded.
                if (sharedPreferences.getBoolean("special_ad_enable", false)) {
                    showPelvoZa();
                } else {
                    boolean loaded = false;
                    f.e.b.b.a.j_2 interstitialAd1 = this.interstitialAd;
                    if (interstitialAd1 != null) {
                        yj2 adManager = interstitialAd1.a_4;
                        // A null manager throws here and is caught below, so no ad is shown.
                        Objects.requireNonNull(adManager);
                        try {
                            fi2 remoteAd = adManager.e;
                            if (remoteAd != null) {
                                loaded = remoteAd.l0();
                            }
                        } catch (RemoteException remoteException) {
                            // A failed remote call leaves loaded false, so the not-loaded path
                            // below runs.
                            f.e.b.b.f.l.k.a.b3("#007 Could not call remote method.", remoteException);
                        }
                        if (loaded) {
                            FirebaseAnalytics analytics = f.e.d.f.b.a.a(f.e.d.q.a.a);
                            Bundle bundle = new Bundle();
                            bundle.putString("log_type", "interstitial");
                            bundle.putString("log_desc", "vpn clicked and ad is showed");
                            analytics.a("AdLogs", bundle);
                            f.e.b.b.a.j_2 interstitialAd2 = this.interstitialAd;
                            if (interstitialAd2 != null) {
                                interstitialAd2.e();
                            }
                            // Returning skips the not-loaded log and analytics event that follow.
                            return;
                        }
                    }
                    o.a.a.b.a(o.a.a.b.e_3, "MainPresenter", "The interstitial wasn't loaded yet.", null, null, 12);
                    FirebaseAnalytics analytics = f.e.d.f.b.a.a(f.e.d.q.a.a);
                    Bundle bundle = new Bundle();
                    bundle.putString("log_type", "interstitial");
                    bundle.putString("log_desc", "vpn clicked but ad is not loaded yet...");
                    analytics.a("AdLogs", bundle);
                }
            }
        } catch (Exception e) {
            logException(this.context, "Error in showing ad after vpn connected", e);
        }
    }

    // ads stay off while the stored expiry hour lies ahead or the rate dialog was shown within the last 240 hours
    public final boolean isAdBlocked() {
        boolean z;
        Context context2 = this.context;
        SharedPreferences sharedPreferences = context2.getSharedPreferences("ObroriaVPNStorage", 0);
        if (sharedPreferences.getBoolean("rate_showed", false)) {
            // Hours since the epoch, for example 1,800,000,000,000 ms gives 500,000. A rate time
            // stored at 499,800 is 200 hours back and blocks ads; one at 499,700 is 300 hours back
            // and does not.
            long currentHours = System.currentTimeMillis() / 1000 / 3600;
            Context context3 = this.context;
            SharedPreferences sharedPreferences1 = context3.getSharedPreferences("ObroriaVPNStorage", 0);
            z = currentHours - sharedPreferences1.getLong("rate_showed_time", 0L) <= 240;
        } else {
            z = false;
        }
        long currentHours2 = System.currentTimeMillis() / 1000 / 3600;
        SharedPreferences sharedPreferences2 = this.context.getSharedPreferences("ObroriaVPNStorage", 0);
        // With no stored expiry the default is the current hour, so the difference is 0 and ads
        // are not blocked. A stored value is compared as hours since the epoch.
        long defaultExpireHours = System.currentTimeMillis() / 1000 / 3600;
        return currentHours2 - sharedPreferences2.getLong("ad_expire_time_sec", defaultExpireHours) < 0L || z;
    }

    /**
     * Builds a new interstitial on every call, sets its unit id, starts loading and attaches the
     * reload listener. While ads are blocked the previous instance is kept.
     */
    public final void loadInterstitialAd() {
        if (!isAdBlocked()) {
            this.interstitialAd = new f.e.b.b.a.j_2(this.context);
            f.e.b.b.a.j_2 interstitialAd2 = this.interstitialAd;
            if (interstitialAd2 != null) {
                interstitialAd2.c(this.context.getResources().getString(R.string.ad_interstitial_unit_id));
            }
            f.e.b.b.a.j_2 interstitialAd3 = this.interstitialAd;
            if (interstitialAd3 != null) {
                f.e.b.b.a.e.a builder = new f.e.b.b.a.e.a();
                interstitialAd3.a(new f.e.b.b.a.e(builder));
            }
            f.e.b.b.a.j_2 interstitialAd4 = this.interstitialAd;
            if (interstitialAd4 != null) {
                interstitialAd4.b(new AdCallback("InterstitialAd") {
                    @Override
                    public void F() {
                        // Reloads at once and stamps the time in seconds.
                        MainPresenter.this.loadInterstitialAd();
                        MainPresenter.this.lastInterstitialTime = System.currentTimeMillis() / 1000;
                    }

                    @Override
                    public void L() {
                        long now = System.currentTimeMillis() / 1000;
                        MainPresenter presenter = MainPresenter.this;
                        // Reloads at most once per 60 s. Inside that window the reload waits 70 s;
                        // for example, last load at 100 s and callback at 130 s give a reload near
                        // 200 s.
                        if (now - presenter.lastInterstitialTime > 60) {
                            presenter.loadInterstitialAd();
                            MainPresenter.this.lastInterstitialTime = System.currentTimeMillis() / 1000;
                        } else {
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public final void run() {
                                    MainPresenter.this.loadInterstitialAd();
                                    MainPresenter.this.lastInterstitialTime = System.currentTimeMillis() / 1000;
                                }
                            }, 70000L);
                        }
                    }
                });
            }
        }
    }

    /**
     * Shows the stored special ad while its count is positive and uses up one showing each time.
     * Any exception is logged, not thrown.
     */
    public final void showPelvoZa() {
        try {
            Context context2 = this.context;
            SharedPreferences sharedPreferences = context2.getSharedPreferences("ObroriaVPNStorage", 0);
            if (sharedPreferences.getBoolean("special_ad_enable", false)) {
                int i = sharedPreferences.getInt("special_ad_count", 0);
                String string = sharedPreferences.getString("special_ad_click_url", null);
                String string2 = sharedPreferences.getString("special_ad_description", null);
                String string3 = sharedPreferences.getString("special_ad_title", null);
                String string4 = sharedPreferences.getString("special_ad_full_image_url", null);
                String string5 = sharedPreferences.getString("special_ad_icon_image_url", null);
                if (i > 0) {
                    this.view.onPelvoZaShown();
                    // The count drops before the fragment is added, so a showing is used up even
                    // if adding the fragment fails.
                    sharedPreferences.edit().putInt("special_ad_count", i - 1).apply();
                    o_2 fragmentManager = this.activity.K();
                    // These are static fields, so they keep the values of the most recent special
                    // ad. Missing keys leave them null.
                    PelvoZaFragment.title = string3;
                    PelvoZaFragment.description = string2;
                    PelvoZaFragment.clickUrl = string;
                    PelvoZaFragment.iconUrl = string5;
                    PelvoZaFragment.imageUrl = string4;
                    k.b0.a.f(fragmentManager, R.id.descriptionView, new PelvoZaFragment(), "special_ad", 0);
                }
                // The count is read again after the decrement. A count of 1 shows once, stores 0
                // and turns the feature off. A count of 0 with the flag on turns it off without
                // showing.
                if (sharedPreferences.getInt("special_ad_count", 0) < 1) {
                    sharedPreferences.edit().putBoolean("special_ad_enable", false).apply();
                }
            }
        } catch (Exception e) {
            logException(this.context, "on special Ad Check And Show error", e);
        }
    }
}
