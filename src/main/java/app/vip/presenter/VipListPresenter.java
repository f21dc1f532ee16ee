/*
 * Base for presenters that load the VIP server list and store it in the database. Decoded lists
 * reach saveVpnList, which runs VipListSaveAction on a new thread and delivers the outcome to
 * VipSaveCompleteAction or VipSaveErrorConsumer on the main thread. Failures end in the subclass
 * hook onLoadFailed, and progress text goes to onStatus. logError reports a Throwable to the app
 * Logger, Firebase Analytics and Crashlytics under logTag.
 */
package app.vip.presenter;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.analytics.ktx.AnalyticsKt;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.ktx.Firebase;

import java.util.List;
import java.util.Objects;

import app.logging.Logger;
import io.reactivex.Completable;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import kotlin.jvm.internal.Intrinsics;

public abstract class VipListPresenter {

    /**
     * Holds the save subscription that saveVpnList adds, so disposing this set stops a pending
     * result from reaching the completion and error handlers.
     */
    public final CompositeDisposable disposables;
    public final Context context;

    public VipListPresenter(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.disposables = new CompositeDisposable();
        this.context = context;
    }

    /**
     * Used as the tag in every report from logError and VipListDecodeConsumer, for example "Tag:
     * VpnListUpdate /Type: Error in read from db /Error: ...".
     */
    public final String logTag = "VpnListUpdate";

    public abstract void onLoadFailed();

    public abstract void onStatus(String log);

    /**
     * Static with an explicit presenter argument so the consumer classes can call it; a Throwable
     * without a message is stored in the bundle as the text "null".
     */
    public static final void logError(VipListPresenter vipListPresenter, String type, Throwable th) {
        Logger.error("PresenterExceptionLog", "Tag: " + vipListPresenter.logTag + " /Type: " + type + " /Error: " + th.getLocalizedMessage(), th, null);
        FirebaseAnalytics analytics = AnalyticsKt.getAnalytics(Firebase.INSTANCE);
        Bundle bundle = new Bundle();
        String tag = vipListPresenter.logTag;
        bundle.putString("log_tag", tag);
        Intrinsics.checkNotNullParameter(type, "value");
        bundle.putString("log_type", type);
        String localizedMessage = th.getLocalizedMessage();
        if (localizedMessage == null) {
            localizedMessage = "null";
        }
        bundle.putString("log_error", localizedMessage);
        analytics.logEvent("PresenterExceptionLog", bundle);
        FirebaseCrashlytics instance = FirebaseCrashlytics.getInstance();
        instance.log("Tag: " + vipListPresenter.logTag + " /Type: " + type + " /Error: " + th.getLocalizedMessage());
    }

    public static final void saveVpnList(VipListPresenter vipListPresenter, List list) {
        // Status is reported synchronously on the calling thread, before the save is scheduled.
        vipListPresenter.onStatus("saving vpn list...");
        CompositeDisposable disposables = vipListPresenter.disposables;
        VipListSaveAction vipListSaveAction = new VipListSaveAction(vipListPresenter, list);
        Completable fromAction = Completable.fromAction(vipListSaveAction);
        Intrinsics.checkNotNullExpressionValue(fromAction, "Completable.fromAction {\u2026      }\n                }");
        // result is delivered on the main thread, the save itself runs on a new thread
        Completable observed = fromAction.observeOn(AndroidSchedulers.mainThread());
        Scheduler newThread = Schedulers.newThread();
        Objects.requireNonNull(newThread, "scheduler is null");
        Completable completable = observed.subscribeOn(newThread);
        Intrinsics.checkNotNullExpressionValue(completable, "observeOn(AndroidSchedul\u2026n(Schedulers.newThread())");
        // Completion and errors are both handled on the main thread; a failed save reaches only the
        // error handler.
        disposables.add(completable.subscribe(new VipSaveCompleteAction(vipListPresenter), new VipSaveErrorConsumer<>(vipListPresenter)));
    }
}
