/*
 * Shows the splash screen while a presenter loads server data, then opens MainActivity. onCreate
 * reads a boolean from shared preferences. When it is set, onCreate shows a fixed message and
 * starts no loading. Otherwise it shows the spinner, asks the presenter to load, and runs a logo
 * fade-and-scale. The presenter answers through the SplashView callbacks: success callbacks
 * navigate only when isAnimEnd is true and otherwise set dataReadyBeforeAnimEnd, while failure
 * callbacks hide the spinner and show a retry dialog whose action reloads and shows the spinner
 * again.
 */
package com.obroria.vpn.view.splash;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obroria.vpn.R;
import com.obroria.vpn.view.base.BaseActivity;
import com.obroria.vpn.view.main.MainActivity;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.firebase.analytics.ktx.AnalyticsKt;
import com.google.firebase.ktx.Firebase;

import app.vip.presenter.BasePresenter;
import app.splash.SplashLogoAnimationListener;
import app.splash.SplashPresenter;
import app.vpn.ui.util.DialogHelper;

import java.util.HashMap;

import kotlin.Unit;
import app.logging.Logger;

public final class SplashActivity extends BaseActivity implements SplashPresenter.SplashView {
    /**
     * Created in onCreate and null before then, which is why onDestroy and every retry action
     * check it before use.
     */
    public SplashPresenter presenter;
    /**
     * Set by the three success callbacks when data arrives while isAnimEnd is still false; nothing
     * in this class clears or reads it.
     */
    public boolean dataReadyBeforeAnimEnd;
    /**
     * Read by the success callbacks to choose between navigating now and deferring; this class
     * only reads it, and its public access lets other code set it.
     */
    public boolean isAnimEnd;

    @SuppressLint("SetTextI18n")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        TextView splashVersion = (TextView) findViewCached(R.id.splashVersion);
        splashVersion.setText("v1.0.9");

        // One expression creates the presenter, stores it in the field and takes its context for
        // the preferences lookup, so every later callback sees a non-null presenter.
        Context context = (presenter = new SplashPresenter(this, this, this)).context;
        // A missing key reads as false, so a fresh install takes the normal loading path.
        SharedPreferences prefs = context.getSharedPreferences("ObroriaVPNStorage", Context.MODE_PRIVATE);
        // The same key string names both the stored preference and the analytics user property.
        String KEY = "app_flavor";
        boolean result = prefs.getBoolean(KEY, false);

        // When the stored flag is set, startup stops on the splash screen.
        if (result){
            // The flag is mirrored into analytics as text in both branches, "true" here and
            // "false" below.
            AnalyticsKt.getAnalytics(Firebase.INSTANCE).setUserProperty(KEY,"true");

            TextView splashServerLog = (TextView) findViewCached(R.id.splashServerLog);
            splashServerLog.setText("please contact with developer...");
            // No load is started in this branch, so the spinner is hidden and no callback will
            // ever navigate away.
            hideSplashProgress();
        }else{
            AnalyticsKt.getAnalytics(Firebase.INSTANCE).setUserProperty(KEY,"false");

            SpinKitView splashProgress = (SpinKitView) findViewCached(R.id.splashProgress);
            splashProgress.setVisibility(View.VISIBLE);
            // Loading starts before the logo animation is set up, so data may arrive before or
            // after the animation ends; the success callbacks handle both orders.
            presenter.loadVpnServers(false);
            ImageView splashLogo = (ImageView) findViewCached(R.id.splashLogo);
            // Starting state is hidden, fully transparent and half size; over 750 ms the animation
            // brings alpha from 0 to 1 and scale from 0.5 to 1.
            splashLogo.setVisibility(View.INVISIBLE);
            splashLogo.setAlpha(0f);
            splashLogo.setScaleX(0.5f);
            splashLogo.setScaleY(0.5f);
            splashLogo.animate()
                    .setDuration(750)
                    .alpha(1f)
                    .scaleX(1f)
                    .scaleY(1f)
                    .setListener(new SplashLogoAnimationListener(SplashActivity.this));
        }
    }

    @Override
    public void onDestroy() {
        // The presenter is null only if onCreate never reached its assignment; disposeAll runs
        // before super.onDestroy so presenter work is released while the activity still exists.
        BasePresenter basePresenter = this.presenter;
        if (basePresenter != null) {
            basePresenter.disposeAll();
        }
        super.onDestroy();
    }

    @Override
    public void showLog(String log) {
        TextView textView = (TextView) findViewCached(R.id.splashServerLog);
        textView.setText(log);
    }

    @Override
    public void showServers() {
        String str = "SplashActivity";
        Logger.infoWithDefaults(Logger.INSTANCE, str, "onDBReadSuccessfully -> isAnimEnd: " + this.isAnimEnd, null, null, 12);
        // Example: with isAnimEnd false the method only sets dataReadyBeforeAnimEnd and the
        // activity stays on the splash screen; with it true the spinner is hidden and MainActivity
        // opens.
        if (this.isAnimEnd) {
            hideSplashProgress();
            startMainActivity();
            return;
        }
        this.dataReadyBeforeAnimEnd = true;
    }

    @Override
    public void showEmptyState() {
        Logger.errorWithDefaults(Logger.INSTANCE, "SplashActivity", "onDBReadEmpty", null, null, 12);
        hideSplashProgress();
        TextView textView = (TextView) findViewCached(R.id.splashServerLog);
        textView.setText("");

        DialogHelper dialogHelper = DialogHelper.INSTANCE;
        RelativeLayout relativeLayout = (RelativeLayout) findViewCached(R.id.splashRootView);

        // Retry action for code 7 calls loadServers(true), then shows the spinner again; the
        // lambda returns Unit.INSTANCE because the callback is a Kotlin function type returning
        // Unit.
        DialogHelper.showRetryWithDefaults(dialogHelper, relativeLayout, this, "Something went wrong, try again(code 7)", null, true, () -> {
            SplashPresenter splashPresenter = presenter;
            if (splashPresenter != null) {
                splashPresenter.loadServers(true);
            }
            showSplashProgress(this);
            return Unit.INSTANCE;
        }, 8);
    }

    @Override
    public void navigateToMain() {
        String str = "SplashActivity";
        Logger.infoWithDefaults(Logger.INSTANCE, str, "onServerGetSavedSuccessfully -> isAnimEnd: " + this.isAnimEnd, null, null, 12);
        // Same defer-or-navigate rule as showServers, applied after the fetched servers have been
        // saved.
        if (this.isAnimEnd) {
            hideSplashProgress();
            startMainActivity();
            return;
        }
        this.dataReadyBeforeAnimEnd = true;
    }

    @Override
    public void showVipEmptyState() {
        Logger.errorWithDefaults(Logger.INSTANCE, "SplashActivity", "onVipDBReadEmpty", null, null, 12);
        hideSplashProgress();
        TextView textView = (TextView) findViewCached(R.id.splashServerLog);
        textView.setText("");

        DialogHelper dialogHelper = DialogHelper.INSTANCE;
        RelativeLayout relativeLayout = (RelativeLayout) findViewCached(R.id.splashRootView);

        // Retry action for code 8 calls loadVpnServers(true), unlike code 7 which calls
        // loadServers(true).
        DialogHelper.showRetryWithDefaults(dialogHelper, relativeLayout, this, "Something went wrong, try again(code 8)", null, true, () -> {
            SplashPresenter splashPresenter = presenter;
            if (splashPresenter != null) {
                splashPresenter.loadVpnServers(true);
            }
            showSplashProgress(this);
            return Unit.INSTANCE;
        }, 8);
    }

    @Override
    public void showDbReadError(Throwable th) {
        Logger.errorWithDefaults(Logger.INSTANCE, "SplashActivity", "onDBReadFailed", th, null, 8);
        hideSplashProgress();
        TextView textView = (TextView) findViewCached(R.id.splashServerLog);
        textView.setText("");

        DialogHelper dialogHelper = DialogHelper.INSTANCE;
        RelativeLayout relativeLayout = (RelativeLayout) findViewCached(R.id.splashRootView);

        // Retry action for code 5 calls loadServers(true).
        DialogHelper.showRetryWithDefaults(dialogHelper, relativeLayout, this, "Something went wrong, try again later(code 5)", null, true, () -> {
            SplashPresenter splashPresenter = presenter;
            if (splashPresenter != null) {
                splashPresenter.loadServers(true);
            }
            showSplashProgress(this);
            return Unit.INSTANCE;
        }, 8);
    }

    @Override
    public void showSaveError(Throwable th) {
        Logger.errorWithDefaults(Logger.INSTANCE, "SplashActivity", "onDBSavingFailed", th, null, 8);
        hideSplashProgress();
        TextView textView = (TextView) findViewCached(R.id.splashServerLog);
        textView.setText("");

        DialogHelper dialogHelper = DialogHelper.INSTANCE;
        RelativeLayout relativeLayout = (RelativeLayout) findViewCached(R.id.splashRootView);

        // Retry action for code 4 calls loadServers(false), so the flag passed differs from the
        // code 5 and code 7 retries.
        DialogHelper.showRetryWithDefaults(dialogHelper, relativeLayout, this, "Something went wrong, try again later(code 4)", null, true, () -> {
            SplashPresenter splashPresenter = presenter;
            if (splashPresenter != null) {
                splashPresenter.loadServers(false);
            }
            showSplashProgress(this);
            return Unit.INSTANCE;
        }, 8);
    }

    @Override
    public void showVipServers() {
        String str = "SplashActivity";
        Logger.infoWithDefaults(Logger.INSTANCE, str, "onVipDBReadSuccessfully -> isAnimEnd: " + this.isAnimEnd, null, null, 12);
        // Same defer-or-navigate rule as showServers and navigateToMain, so any of the three
        // success paths can end the splash.
        if (this.isAnimEnd) {
            hideSplashProgress();
            startMainActivity();
            return;
        }
        this.dataReadyBeforeAnimEnd = true;
    }

    @Override
    public void showVipDbReadError(Throwable th) {
        Logger.errorWithDefaults(Logger.INSTANCE, "SplashActivity", "onVipDBReadFailed", th, null, 8);
        hideSplashProgress();
        TextView textView = (TextView) findViewCached(R.id.splashServerLog);
        textView.setText("");

        DialogHelper dialogHelper = DialogHelper.INSTANCE;
        RelativeLayout relativeLayout = (RelativeLayout) findViewCached(R.id.splashRootView);

        // Retry action for code 6 calls loadVpnServers(true), matching the code 8 retry.
        DialogHelper.showRetryWithDefaults(dialogHelper, relativeLayout, this, "Something went wrong, try again later(code 6)", null, true, () -> {
            SplashPresenter splashPresenter = presenter;
            if (splashPresenter != null) {
                splashPresenter.loadVpnServers(true);
            }
            showSplashProgress(this);
            return Unit.INSTANCE;
        }, 8);
    }

    @Override
    public void showOffline() {
        Logger logger = Logger.INSTANCE;
        String str = "SplashActivity";
        String message = "userIsOffline -> isAnimEnd: " + this.isAnimEnd;
        Logger.errorWithDefaults(logger, str, message, null, null, 12);
        // Unlike the other failure handlers, splashServerLog keeps its current text here.
        hideSplashProgress();

        DialogHelper dialogHelper = DialogHelper.INSTANCE;
        RelativeLayout relativeLayout = (RelativeLayout) findViewCached(R.id.splashRootView);

        // No message string is passed, and the final argument is 12 rather than the 8 used by the
        // other dialogs; the retry calls loadVpnServers(false).
        DialogHelper.showRetryWithDefaults(dialogHelper, relativeLayout, this, null, null, true, () -> {
            SplashPresenter splashPresenter = presenter;
            if (splashPresenter != null) {
                splashPresenter.loadVpnServers(false);
            }
            showSplashProgress(this);
            return Unit.INSTANCE;
        }, 12);
    }

    @Override
    public void showVipError(Throwable th) {
        Logger.errorWithDefaults(Logger.INSTANCE, "SplashActivity", "onGetVipVpnServersFailed", th, null, 8);
        hideSplashProgress();
        TextView textView = (TextView) findViewCached(R.id.splashServerLog);
        textView.setText("");

        DialogHelper dialogHelper = DialogHelper.INSTANCE;
        RelativeLayout relativeLayout = (RelativeLayout) findViewCached(R.id.splashRootView);

        // Retry action for code 1 calls loadVpnServers(false), the same call onCreate makes at
        // startup.
        DialogHelper.showRetryWithDefaults(dialogHelper, relativeLayout, this, "Server is not available, try again later(code 1)", null, true, () -> {
            SplashPresenter splashPresenter = presenter;
            if (splashPresenter != null) {
                splashPresenter.loadVpnServers(false);
            }
            showSplashProgress(this);
            return Unit.INSTANCE;
        }, 8);
    }

    @Override
    public void showServerError(Throwable th) {
        Logger.errorWithDefaults(Logger.INSTANCE, "SplashActivity", "onGetVpnServersFailed", th, null, 8);
        hideSplashProgress();
        TextView textView = (TextView) findViewCached(R.id.splashServerLog);
        textView.setText("");

        DialogHelper dialogHelper = DialogHelper.INSTANCE;
        RelativeLayout relativeLayout = (RelativeLayout) findViewCached(R.id.splashRootView);

        // Retry action for code 2 calls loadServers(false).
        DialogHelper.showRetryWithDefaults(dialogHelper, relativeLayout, this, "Server is not available, try again later(code 2)", null, true, () -> {
            SplashPresenter splashPresenter = presenter;
            if (splashPresenter != null) {
                splashPresenter.loadServers(false);
            }
            showSplashProgress(this);
            return Unit.INSTANCE;
        }, 8);
    }

    @Override
    public void showFileError(Throwable th) {
        Logger.errorWithDefaults(Logger.INSTANCE, "SplashActivity", "onFileSavingFailed", th, null, 8);
        hideSplashProgress();
        TextView textView = (TextView) findViewCached(R.id.splashServerLog);
        textView.setText("");

        DialogHelper dialogHelper = DialogHelper.INSTANCE;
        RelativeLayout relativeLayout = (RelativeLayout) findViewCached(R.id.splashRootView);

        // Retry action for code 3 calls loadServers(false), the same retry as codes 2 and 4.
        DialogHelper.showRetryWithDefaults(dialogHelper, relativeLayout, this, "Something went wrong, try again later(code 3)", null, true, () -> {
            SplashPresenter splashPresenter = presenter;
            if (splashPresenter != null) {
                splashPresenter.loadServers(false);
            }
            showSplashProgress(this);
            return Unit.INSTANCE;
        }, 8);
    }

    /**
     * Counterpart of hideSplashProgress; the retry lambdas pass the activity in, since each retry
     * re-shows the spinner that the failure handler hid.
     */
    public static final void showSplashProgress(SplashActivity activity) {
        SpinKitView spinKitView = (SpinKitView) activity.findViewCached(R.id.splashProgress);
        spinKitView.setVisibility(View.VISIBLE);
    }

    public final void hideSplashProgress() {
        SpinKitView spinKitView = (SpinKitView) findViewCached(R.id.splashProgress);
        // GONE rather than INVISIBLE also removes the spinner from layout, so it takes no space
        // while a dialog or message is shown.
        spinKitView.setVisibility(View.GONE);
    }

    public final void startMainActivity() {
        // finish() after starting MainActivity removes the splash from the back stack, so Back
        // from the main screen does not return here.
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Maps Integer view ids to View objects; created on the first findViewCached call rather than
     * at construction.
     */
    public HashMap viewCache;

    // Looks a view up once and serves later requests from the cache.
    public View findViewCached(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        // A null result from findViewById is stored as null, and get then returns null again, so
        // an id missing from the layout is looked up afresh on every call.
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        if (view == null) {
            view = findViewById(id);
            this.viewCache.put(Integer.valueOf(id), view);
        }
        return view;
    }
}
