package app.vip.presenter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;

public abstract class BaseFragment extends Fragment {


    public View rootView;
    public Context hostContext;

    /**
     * Static and not final, so one value is shared by every subclass.
     */
    public static String TAG = "BaseFragment";

    /**
     * Never returns null; an unset rootView ends in an exception.
     */
    public final View getRootView() {
        View view = this.rootView;
        if (view != null) {
            return view;
        }
        q.m.c.h.k("views");
        throw null;
    }

    /**
     * Never returns null; an unset hostContext ends in an exception.
     */
    public final Context getHostContext() {
        Context context = this.hostContext;
        if (context != null) {
            return context;
        }
        q.m.c.h.k("contexts");
        throw null;
    }

    @Override
    public void Q() {
        super.Q();
        logEvent(TAG, "onDetach");

    }

    @Override
    public void T() {
        super.T();
        logEvent(TAG, "onPause");
    }

    /**
     * Logs locally first, then sends a "log" analytics event with screen_name and event. Analytics
     * errors are caught and logged, not thrown.
     */
    public final void logEvent(String screenName, String event) {
        o.a.a.b.c(o.a.a.b.e_3, "BaseActivity", "Submitting Event", null, new ScreenEventLambda(screenName, event), 4);
        try {
            //Log the event to fireBase
            Context context = this.hostContext;

            if (context != null) {
                FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);
                q.m.c.h.d(analytics, "FirebaseAnalytics.getInstance(contexts)");
                Bundle bundle = new Bundle();
                bundle.putString("screen_name", screenName);
                bundle.putString("event", event);
                analytics.a("log", bundle);
            } else {
                // A null context throws here, but the catch below turns it into a log entry.
                q.m.c.h.k("contexts");
                throw null;
            }

        } catch (Exception e) {
            o.a.a.b.b(o.a.a.b.e_3, "BaseActivity", "Error logging with fireBase", e, null, 8);
        }
    }
}
