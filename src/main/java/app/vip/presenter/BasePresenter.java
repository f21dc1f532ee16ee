/*
 * Base for presenters that own a CompositeDisposable for their subscriptions and report failures
 * to three sinks: the app Logger, a Firebase Analytics "PresenterExceptionLog" event and a
 * Crashlytics log line. logException and logThrowable do the same work for an Exception or for any
 * Throwable, and disposeAll ends every tracked subscription.
 */
package app.vip.presenter;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.analytics.ktx.AnalyticsKt;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.ktx.Firebase;

import app.logging.Logger;
import io.reactivex.disposables.CompositeDisposable;

import kotlin.jvm.internal.Intrinsics;

public abstract class BasePresenter {
    /**
     * Subscriptions added here are cancelled together by disposeAll; once the set is disposed,
     * RxJava disposes anything added later at once, so it cannot track new streams.
     */
    public final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * The context is checked for null but otherwise unused, and the tag is fixed to
     * "BasePresenter": for type "load" and message "timeout" the text reads "Tag: BasePresenter
     * /Type: load /Error: timeout".
     */
    public final void logException(Context context, String type, Exception e) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(type, "type");
        Intrinsics.checkNotNullParameter(e, "e");
        Logger.error("PresenterExceptionLog", "Tag: BasePresenter /Type: " + type + " /Error: " + e.getLocalizedMessage(), e, null);
        FirebaseAnalytics analytics = AnalyticsKt.getAnalytics(Firebase.INSTANCE);
        Bundle bundle = new Bundle();
        bundle.putString("log_tag", "BasePresenter");
        bundle.putString("log_type", type);
        String localizedMessage = e.getLocalizedMessage();
        // A Throwable without a message is stored as the text "null", matching what string
        // concatenation prints in the other two sinks.
        if (localizedMessage == null) {
            localizedMessage = "null";
        }
        bundle.putString("log_error", localizedMessage);
        analytics.logEvent("PresenterExceptionLog", bundle);
        FirebaseCrashlytics.getInstance().log("Tag: BasePresenter /Type: " + type + " /Error: " + e.getLocalizedMessage());
    }

    public final void logThrowable(Context context, String type, Throwable th) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(type, "type");
        Intrinsics.checkNotNullParameter(th, "th");
        Logger.error("PresenterExceptionLog", "Tag: BasePresenter /Type: " + type + " /Error: " + th.getLocalizedMessage(), th, null);
        FirebaseAnalytics analytics = AnalyticsKt.getAnalytics(Firebase.INSTANCE);
        Bundle bundle = new Bundle();
        bundle.putString("log_tag", "BasePresenter");
        bundle.putString("log_type", type);
        String localizedMessage = th.getLocalizedMessage();
        if (localizedMessage == null) {
            localizedMessage = "null";
        }
        bundle.putString("log_error", localizedMessage);
        analytics.logEvent("PresenterExceptionLog", bundle);
        FirebaseCrashlytics.getInstance().log("Tag: BasePresenter /Type: " + type + " /Error: " + th.getLocalizedMessage());
    }

    public final void disposeAll() {
        try {
            this.disposables.dispose();
        } catch (Exception e) {
            Logger.error("BasePresenter", "Couldn't close stream.", e, null);
        }
    }
}
