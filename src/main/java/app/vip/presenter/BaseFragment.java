/*
 * Fragment base that reports lifecycle and custom events to both the app Logger and Firebase
 * Analytics. onPause and onDetach call logEvent with the static TAG, and logEvent sends a "log"
 * event carrying screen_name and event. Nothing here assigns views or mContext, so they must be
 * set before their getters or logEvent use them.
 */
package app.vip.presenter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.logging.Logger;
import kotlin.jvm.internal.Intrinsics;

public abstract class BaseFragment extends Fragment {


    public View views;
    public Context mContext;

    /**
     * Static and mutable, so one value is shared by every instance, and any reassignment changes
     * the screen name that all instances log.
     */
    public static String TAG = "BaseFragment";

    /**
     * Never returns null; an unset views field ends in an exception.
     */
    public final View getRootView() {
        View view = this.views;
        if (view != null) {
            return view;
        }
        Intrinsics.throwUninitializedPropertyAccessException("views");
        throw null;
    }

    /**
     * Never returns null; an unset mContext field ends in an exception.
     */
    public final Context getHostContext() {
        Context context = this.mContext;
        if (context != null) {
            return context;
        }
        Intrinsics.throwUninitializedPropertyAccessException("contexts");
        throw null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        logEvent(TAG, "onDetach");

    }

    @Override
    public void onPause() {
        super.onPause();
        logEvent(TAG, "onPause");
    }

    public final void logEvent(String screenName, String event) {
        // The Logger entry is written before the Firebase attempt, so it appears even when
        // mContext is unset.
        Logger.info("BaseActivity", "Submitting Event", null, new ScreenEventLambda(screenName, event));
        try {
            //Log the event to fireBase
            Context context = this.mContext;

            if (context != null) {
                FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);
                Intrinsics.checkNotNullExpressionValue(analytics, "FirebaseAnalytics.getInstance(contexts)");
                Bundle bundle = new Bundle();
                bundle.putString("screen_name", screenName);
                bundle.putString("event", event);
                analytics.logEvent("log", bundle);
            } else {
                // The uninitialized-property exception thrown here is caught below, so a fragment
                // without a context logs an error instead of crashing.
                Intrinsics.throwUninitializedPropertyAccessException("contexts");
                throw null;
            }

        } catch (Exception e) {
            Logger.error("BaseActivity", "Error logging with fireBase", e, null);
        }
    }
}
