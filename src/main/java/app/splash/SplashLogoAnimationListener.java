/*
 * Links the splash logo animation to the activity's handoff to the main screen through two flags
 * on SplashActivity. Animation start makes the logo visible and clears isAnimEnd; animation end
 * sets isAnimEnd and, only when dataReadyBeforeAnimEnd is already true, hides the progress
 * indicator and starts the main activity.
 */
package app.splash;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.widget.ImageView;

import com.obroria.vpn.R;
import com.obroria.vpn.view.splash.SplashActivity;

import kotlin.jvm.internal.Intrinsics;

public final class SplashLogoAnimationListener extends AnimatorListenerAdapter {

    public final SplashActivity splashActivity;

    public SplashLogoAnimationListener(SplashActivity splashActivity) {
        this.splashActivity = splashActivity;
    }

    @Override
    public void onAnimationStart(Animator animator) {
        super.onAnimationStart(animator);
        ImageView splashLogo = (ImageView) this.splashActivity.findViewCached(R.id.splashLogo);
        Intrinsics.checkNotNullExpressionValue(splashLogo, "splashLogo");
        splashLogo.setVisibility(View.VISIBLE);
        this.splashActivity.isAnimEnd = false;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        super.onAnimationEnd(animator);
        this.splashActivity.isAnimEnd = true;
        // If the data is not ready yet, the end callback stops here and leaves isAnimEnd true for
        // other code to read.
        if (this.splashActivity.dataReadyBeforeAnimEnd) {
            this.splashActivity.hideSplashProgress();
            this.splashActivity.startMainActivity();
        }
    }
}
