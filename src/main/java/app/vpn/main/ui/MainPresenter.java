/*
 * Drives the main screen's work outside the VPN tunnel: it relays server-list database and
 * download outcomes to a MainView, and decides when interstitial and PelvoZa ads may show. All ad
 * decisions read the app's private SharedPreferences file, where isAdBlocked checks a rate-dialog
 * window and an expiry hour, and showAd picks the PelvoZa ad when its enable flag is set,
 * otherwise a loaded interstitial. loadInterstitialAd builds a fresh interstitial and requests
 * another on close or failure, spacing failure retries with lastInterstitialTime the way banner
 * retries use lastBannerLoadTime. Failures while showing ads are logged rather than thrown.
 */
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
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;

import com.google.firebase.analytics.ktx.AnalyticsKt;
import com.google.firebase.ktx.Firebase;

import java.util.List;
import java.util.Objects;

import androidx.fragment.app.FragmentManager;

import app.logging.Logger;

public final class MainPresenter extends BasePresenter {
    public final MainActivity activity;
    public AdView adView;
    public final Context context;
    public final VpnListPresenter dbCallback;
    /**
     * Null until loadInterstitialAd runs with ads not blocked; each such call replaces it with a
     * new instance, which is why showAd checks it for null.
     */
    public InterstitialAd interstitialAd;
    /**
     * Epoch seconds of the last banner load request, written by BannerAdListener to space its
     * failure retries; it starts at 0, so the first failure reloads at once.
     */
    public long lastBannerLoadTime;
    /**
     * Epoch seconds of the last interstitial load started by the listener below; the first
     * loadInterstitialAd call does not set it, so a failure soon after still retries immediately.
     */
    public long lastInterstitialTime;
    public final MainView view;

    /**
     * Screen callbacks that the presenter and its consumers call with database results, server
     * lists and errors.
     */
    public interface MainView {
        void showRateDialog();

        void onPelvoZaShown();

        void onPelvoZaClosed();

        void showDbReadError(Throwable th);

        void showVipDbReadError(Throwable th);

        void showError(Throwable th);

        void showVipServers(List<VipServerModel> list);

        void showOffline();

        void showServers(List<ServerModel> list);

        void updateServerList();
    }

    public MainPresenter(MainActivity mainActivity, Context context, MainView mainView) {
        this.activity = mainActivity;
        this.context = context;
        this.view = mainView;
        // Every hook logs; read failures go to showDbReadError, while save, download, file and
        // network failures all go to showError.
        this.dbCallback = new VpnListPresenter(context) {
            @Override
            public void onListEmpty() {
                Logger.info("MainPresenter", "onDBReadEmpty", null, null);
            }

            @Override
            public void onDbError(Throwable throwable) {
                Logger.info("MainPresenter", "onDBReadFailed", throwable, null);
                MainPresenter.this.view.showDbReadError(throwable);
            }

            @Override
            public void onListLoaded(List<ServerModel> list) {
                // The log block adds only the list size, not the servers themselves.
                Logger.info("MainPresenter", "onDBReadSuccessfully", null, new ServerCountLogBlock(list));
                MainPresenter.this.view.showServers(list);
            }

            @Override
            public void onSaveError(Throwable throwable) {
                Logger.info("MainPresenter", "onDBSavingFailed", throwable, null);
                MainPresenter.this.view.showError(throwable);
            }

            @Override
            public void onDownloadError(Throwable throwable) {
                Logger.info("MainPresenter", "onDBUpdateFailed", throwable, null);
                MainPresenter.this.view.showError(throwable);
            }

            @Override
            public void onFileError(Throwable throwable) {
                Logger.info("MainPresenter", "onFileSavingFailed", throwable, null);
                MainPresenter.this.view.showError(throwable);
            }

            @Override
            public void onNetworkError(Throwable throwable) {
                Logger.info("MainPresenter", "onGetVpnServersFailed", throwable, null);
                MainPresenter.this.view.showError(throwable);
            }

            @Override
            public void onDownloadStarted() {
                Logger.info("MainPresenter", "onMakeRequestDone", null, null);
            }

            @Override
            public void onSaveComplete() {
                Logger.info("MainPresenter", "onServerGetSavedSuccessfully", null, null);
                // After a successful save the view is told to refresh its list rather than being
                // handed one here.
                MainPresenter.this.view.updateServerList();
            }

            @Override
            public void showMessage(String log) {
                Logger.info("MainPresenter", "onServerGettingLog", null, new LogMessageBlock(log));
            }
        };
    }

    /**
     * Shows an ad after a VPN action unless isAdBlocked says no: the PelvoZa ad wins when its
     * enable flag is set, otherwise the interstitial is shown only if it has already loaded, and
     * an AdLogs analytics event records whether it showed.
     */
    public final void showAd() {
        try {
            if (!isAdBlocked()) {
                Context context = this.context;
                SharedPreferences sharedPreferences = context.getSharedPreferences("ObroriaVPNStorage", Context.MODE_PRIVATE);
                if (sharedPreferences.getBoolean("special_ad_enable", false)) {
                    showPelvoZa();
                } else {
                    boolean loaded = false;
                    InterstitialAd interstitialAd = this.interstitialAd;
                    // A null or still-loading interstitial falls through to the not-loaded log and
                    // event; nothing waits for the load to finish.
                    if (interstitialAd != null) {
                        loaded = interstitialAd.isLoaded();
                        if (loaded) {
                            FirebaseAnalytics analytics = AnalyticsKt.getAnalytics(Firebase.INSTANCE);
                            Bundle bundle = new Bundle();
                            bundle.putString("log_type", "interstitial");
                            bundle.putString("log_desc", "vpn clicked and ad is showed");
                            analytics.logEvent("AdLogs", bundle);
                            InterstitialAd shownAd = this.interstitialAd;
                            if (shownAd != null) {
                                shownAd.show();
                            }
                            return;
                        }
                    }
                    Logger.debug("MainPresenter", "The interstitial wasn't loaded yet.", null, null);
                    FirebaseAnalytics analytics = AnalyticsKt.getAnalytics(Firebase.INSTANCE);
                    Bundle bundle = new Bundle();
                    bundle.putString("log_type", "interstitial");
                    bundle.putString("log_desc", "vpn clicked but ad is not loaded yet...");
                    analytics.logEvent("AdLogs", bundle);
                }
            }
        } catch (Exception e) {
            // Preference, analytics or show failures are logged and swallowed, so the caller's
            // flow continues.
            logException(this.context, "Error in showing ad after vpn connected", e);
        }
    }

    // ads stay off while the stored expiry hour lies ahead or the rate dialog was shown within the last 240 hours
    public final boolean isAdBlocked() {
        boolean rateBlocksAds;
        Context context = this.context;
        SharedPreferences sharedPreferences = context.getSharedPreferences("ObroriaVPNStorage", Context.MODE_PRIVATE);
        if (sharedPreferences.getBoolean("rate_showed", false)) {
            // Hours since the epoch; the stored rate time is subtracted as an hour count. Example:
            // shown at hour 500000, now 500240 gives 240 and still blocks, while 500241 lets ads
            // through.
            long currentHours = System.currentTimeMillis() / 1000 / 3600;
            Context rateContext = this.context;
            SharedPreferences ratePreferences = rateContext.getSharedPreferences("ObroriaVPNStorage", Context.MODE_PRIVATE);
            rateBlocksAds = currentHours - ratePreferences.getLong("rate_showed_time", 0L) <= 240;
        } else {
            rateBlocksAds = false;
        }
        long nowHours = System.currentTimeMillis() / 1000 / 3600;
        SharedPreferences expirePreferences = this.context.getSharedPreferences("ObroriaVPNStorage", Context.MODE_PRIVATE);
        // Defaulting to the current hour makes a missing expiry give a difference of 0, which does
        // not block.
        long defaultExpireHours = System.currentTimeMillis() / 1000 / 3600;
        // Example: a stored expiry of hour 500010 at hour 500000 gives -10, so ads stay blocked
        // until the hour count reaches it.
        return nowHours - expirePreferences.getLong("ad_expire_time_sec", defaultExpireHours) < 0L || rateBlocksAds;
    }

    /**
     * Creates an interstitial and starts loading it on each call, dropping any previous one; when
     * ads are blocked it does nothing and keeps the old field value.
     */
    public final void loadInterstitialAd() {
        if (!isAdBlocked()) {
            this.interstitialAd = new InterstitialAd(this.context);
            InterstitialAd newAd = this.interstitialAd;
            if (newAd != null) {
                newAd.setAdUnitId(this.context.getResources().getString(R.string.ad_interstitial_unit_id));
            }
            InterstitialAd loadingAd = this.interstitialAd;
            if (loadingAd != null) {
                AdRequest.Builder builder = new AdRequest.Builder();
                loadingAd.loadAd(builder.build());
            }
            InterstitialAd listenedAd = this.interstitialAd;
            if (listenedAd != null) {
                listenedAd.setAdListener(new AdCallback("InterstitialAd") {
                    @Override
                    public void onAdClosed() {
                        // Closing requests a new interstitial for the next showAd, which again
                        // passes through isAdBlocked, and stamps the time used to space failure
                        // retries.
                        MainPresenter.this.loadInterstitialAd();
                        MainPresenter.this.lastInterstitialTime = System.currentTimeMillis() / 1000;
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        long now = System.currentTimeMillis() / 1000;
                        MainPresenter presenter = MainPresenter.this;
                        // Same spacing as banners: more than 60 seconds since the last stamp
                        // reloads now, otherwise one reload is posted to the main thread after 70
                        // seconds. Example: stamped at 2000 with a failure at 2020 gives 20, so
                        // the retry waits.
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
     * Shows the PelvoZa fragment while its enable flag is set and its remaining count is positive,
     * spending one count per showing and turning the flag off once the count drops below 1.
     */
    public final void showPelvoZa() {
        try {
            Context context = this.context;
            SharedPreferences sharedPreferences = context.getSharedPreferences("ObroriaVPNStorage", Context.MODE_PRIVATE);
            if (sharedPreferences.getBoolean("special_ad_enable", false)) {
                int count = sharedPreferences.getInt("special_ad_count", 0);
                // These strings may be null when absent from the preferences; they reach the
                // fragment only through PelvoZaFragment's static fields, set just before it is
                // added.
                String clickUrl = sharedPreferences.getString("special_ad_click_url", null);
                String description = sharedPreferences.getString("special_ad_description", null);
                String title = sharedPreferences.getString("special_ad_title", null);
                String fullImageUrl = sharedPreferences.getString("special_ad_full_image_url", null);
                String iconImageUrl = sharedPreferences.getString("special_ad_icon_image_url", null);
                if (count > 0) {
                    this.view.onPelvoZaShown();
                    // apply writes to disk later but updates the in-memory value at once, so the
                    // recheck below sees count - 1. Example: count 1 shows the ad, stores 0, and
                    // the check then disables the flag.
                    sharedPreferences.edit().putInt("special_ad_count", count - 1).apply();
                    FragmentManager fragmentManager = this.activity.getSupportFragmentManager();
                    PelvoZaFragment.title = title;
                    PelvoZaFragment.description = description;
                    PelvoZaFragment.clickUrl = clickUrl;
                    PelvoZaFragment.iconUrl = iconImageUrl;
                    PelvoZaFragment.imageUrl = fullImageUrl;
                    // The fragment goes into the descriptionView container under the tag
                    // special_ad.
                    fragmentManager.beginTransaction().add(R.id.descriptionView, new PelvoZaFragment(), "special_ad").commit();
                }
                // This also covers an enabled flag whose count is already 0: nothing shows and the
                // flag is cleared.
                if (sharedPreferences.getInt("special_ad_count", 0) < 1) {
                    sharedPreferences.edit().putBoolean("special_ad_enable", false).apply();
                }
            }
        } catch (Exception e) {
            // Preference or fragment errors are logged and swallowed.
            logException(this.context, "on special Ad Check And Show error", e);
        }
    }
}
