package app.vip.presenter;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.List;
import java.util.Objects;

import n.b.v;

import q.m.c.h;

/**
 * Subclasses supply onLoadFailed and onStatus. The splash consumers cast instances to
 * SplashDbCallback, so other subclasses fail there.
 */
public abstract class VipListPresenter {

    public final n.b.c0.b disposables;
    public final Context context;

    public VipListPresenter(Context context) {
        h.e(context, "context");
        this.disposables = new n.b.c0.b();
        this.context = context;
    }

    /**
     * Sent as log_tag in every report from this presenter and its consumers.
     */
    public final String logTag = "VpnListUpdate";

    public abstract void onLoadFailed();

    public abstract void onStatus(String str);

    /**
     * Static so consumers can call it with their presenter. It sends the local log, analytics and
     * Crashlytics reports, tagged with logTag.
     */
    public static final void logError(VipListPresenter vipListPresenter, String str, Throwable th) {
        o.a.a.b.b(o.a.a.b.e_3, "PresenterExceptionLog", "Tag: " + vipListPresenter.logTag + " /Type: " + str + " /Error: " + th.getLocalizedMessage(), th, null, 8);
        FirebaseAnalytics analytics = f.e.d.f.b.a.a(f.e.d.q.a.a);
        Bundle bundle = new Bundle();
        String tag = vipListPresenter.logTag;
        h.e("log_tag", "key");
        h.e(tag, "value");
        bundle.putString("log_tag", tag);
        h.e("log_type", "key");
        h.e(str, "value");
        bundle.putString("log_type", str);
        String localizedMessage = th.getLocalizedMessage();
        // A missing message is stored as the text "null"; the concatenations print null too.
        if (localizedMessage == null) {
            localizedMessage = "null";
        }
        h.e("log_error", "key");
        h.e(localizedMessage, "value");
        bundle.putString("log_error", localizedMessage);
        analytics.a("PresenterExceptionLog", bundle);
        FirebaseCrashlytics instance = FirebaseCrashlytics.getInstance();
        instance.log("Tag: " + vipListPresenter.logTag + " /Type: " + str + " /Error: " + th.getLocalizedMessage());
    }

    /**
     * Reports status first, then replaces the stored list asynchronously. The subscription is held
     * in disposables.
     */
    public static final void saveVpnList(VipListPresenter vipListPresenter, List list) {
        vipListPresenter.onStatus("saving vpn list...");
        n.b.c0.b disposables = vipListPresenter.disposables;
        VipListSaveAction vipListSaveAction = new VipListSaveAction(vipListPresenter, list);
        n.b.e0.e.a.a fromAction = new n.b.e0.e.a.a(vipListSaveAction);
        h.d(fromAction, "Completable.fromAction {\u2026      }\n                }");
        h.e(fromAction, "$this$async");
        // result is delivered on the main thread, the save itself runs on a new thread
        n.b.e0.e.a.b observed = new n.b.e0.e.a.b(fromAction, n.b.b0.a.a.a());
        v newThread = n.b.h0.a.e_3;
        Objects.requireNonNull(newThread, "scheduler is null");
        n.b.b completable = new n.b.e0.e.a.c(observed, newThread);
        h.d(completable, "observeOn(AndroidSchedul\u2026n(Schedulers.newThread())");
        // Completion and errors are both handled on the main thread; the error handler sees only
        // failures not caught inside the save action.
        disposables.c(completable.c(new VipSaveCompleteAction(vipListPresenter), new VipSaveErrorConsumer<>(vipListPresenter)));
    }
}
