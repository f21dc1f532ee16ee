package app.vip.presenter;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import q.m.c.h;

public abstract class BasePresenter {
    public final n.b.c0.b disposables = new n.b.c0.b();

    /**
     * Reports one exception to three sinks: the local log, a PresenterExceptionLog analytics event
     * with log_tag, log_type and log_error, and a Crashlytics log line.
     */
    public final void logException(Context context, String type, Exception e) {
        h.e(context, "context");
        h.e(type, "type");
        h.e(e, "e");
        o.a.a.b.b(o.a.a.b.e_3, "PresenterExceptionLog", "Tag: BasePresenter /Type: " + type + " /Error: " + e.getLocalizedMessage(), e, null, 8);
        FirebaseAnalytics analytics = f.e.d.f.b.a.a(f.e.d.q.a.a);
        Bundle bundle = new Bundle();
        h.e("log_tag", "key");
        h.e("BasePresenter", "value");
        bundle.putString("log_tag", "BasePresenter");
        h.e("log_type", "key");
        h.e(type, "value");
        bundle.putString("log_type", type);
        String localizedMessage = e.getLocalizedMessage();
        // With no message the bundle stores the text "null"; the string concatenations also print
        // null, so all three reports agree.
        if (localizedMessage == null) {
            localizedMessage = "null";
        }
        h.e("log_error", "key");
        h.e(localizedMessage, "value");
        bundle.putString("log_error", localizedMessage);
        analytics.a("PresenterExceptionLog", bundle);
        FirebaseCrashlytics.getInstance().log("Tag: BasePresenter /Type: " + type + " /Error: " + e.getLocalizedMessage());
    }

    /**
     * Same reporting as logException but for any Throwable, so keep the two in step so reports
     * match.
     */
    public final void logThrowable(Context context, String type, Throwable th) {
        h.e(context, "context");
        h.e(type, "type");
        h.e(th, "th");
        o.a.a.b.b(o.a.a.b.e_3, "PresenterExceptionLog", "Tag: BasePresenter /Type: " + type + " /Error: " + th.getLocalizedMessage(), th, null, 8);
        FirebaseAnalytics analytics = f.e.d.f.b.a.a(f.e.d.q.a.a);
        Bundle bundle = new Bundle();
        h.e("log_tag", "key");
        h.e("BasePresenter", "value");
        bundle.putString("log_tag", "BasePresenter");
        h.e("log_type", "key");
        h.e(type, "value");
        bundle.putString("log_type", type);
        String localizedMessage = th.getLocalizedMessage();
        if (localizedMessage == null) {
            localizedMessage = "null";
        }
        h.e("log_error", "key");
        h.e(localizedMessage, "value");
        bundle.putString("log_error", localizedMessage);
        analytics.a("PresenterExceptionLog", bundle);
        FirebaseCrashlytics.getInstance().log("Tag: BasePresenter /Type: " + type + " /Error: " + th.getLocalizedMessage());
    }

    /**
     * Dispose failures are logged, not rethrown, so teardown can continue.
     */
    public final void disposeAll() {
        try {
            this.disposables.dispose();
        } catch (Exception e) {
            o.a.a.b.b(o.a.a.b.e_3, "BasePresenter", "Couldn't close stream.", e, null, 8);
        }
    }
}
