package app.vip.presenter;

import android.os.Bundle;

import app.model.VipServerModel;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import q.m.c.h;

/**
 * Decodes the payload with k.b0.a.a, parses it with Gson as a VipServerModel array and passes the
 * list to saveVpnList.
 */
public final class VipListDecodeConsumer<T> implements n.b.d0.f_2 {
    public final VipListPresenter presenter;

    public VipListDecodeConsumer(VipListPresenter vipListPresenter) {
        this.presenter = vipListPresenter;
    }

    @Override // n.b.d0.f_2
    public void e(Object obj) {
        String str = (String) obj;
        try {
            VipListPresenter vipListPresenter = this.presenter;
            Object parsed = new f.e.e.l_2().a().b(k.b0.a.a(str), VipServerModel[].class);
            h.d(parsed, "GsonBuilder().create().f\u2026ServerModel>::class.java)");
            VipListPresenter.saveVpnList(vipListPresenter, m.a.a.j.d.t0((Object[]) parsed));
        } catch (Exception e) {
            VipListPresenter vipListPresenter = this.presenter;
            // Repeats logError's three reports with a fixed type, so keep the fields in step with
            // it.
            o.a.a.b.b(o.a.a.b.e_3, "PresenterExceptionLog", "Tag: " + vipListPresenter.logTag + " /Type: Error in decode and cast to model in vip list /Error: " + e.getLocalizedMessage(), e, null, 8);
            FirebaseAnalytics analytics = f.e.d.f.b.a.a(f.e.d.q.a.a);
            Bundle bundle = new Bundle();
            String tag = vipListPresenter.logTag;
            h.e("log_tag", "key");
            h.e(tag, "value");
            bundle.putString("log_tag", tag);
            h.e("log_type", "key");
            h.e("Error in decode and cast to model in vip list", "value");
            bundle.putString("log_type", "Error in decode and cast to model in vip list");
            String localizedMessage = e.getLocalizedMessage();
            // A missing message is stored as the text "null".
            if (localizedMessage == null) {
                localizedMessage = "null";
            }
            h.e("log_error", "key");
            h.e(localizedMessage, "value");
            bundle.putString("log_error", localizedMessage);
            analytics.a("PresenterExceptionLog", bundle);
            FirebaseCrashlytics instance = FirebaseCrashlytics.getInstance();
            instance.log("Tag: " + vipListPresenter.logTag + " /Type: Error in decode and cast to model in vip list /Error: " + e.getLocalizedMessage());
            vipListPresenter.onLoadFailed();
        }
    }
}
