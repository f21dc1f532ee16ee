/*
 * Takes the encoded VIP server list from the stream and either hands it on to saveVpnList or, on
 * any failure, reports the failure and calls onLoadFailed. The Base64 output is read as UTF-8
 * text, so a payload that decodes to the JSON text [] yields an empty list and still reaches
 * saveVpnList.
 */
package app.vip.presenter;

import android.os.Bundle;
import android.util.Base64;

import app.model.VipServerModel;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.analytics.ktx.AnalyticsKt;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.ktx.Firebase;
import com.google.gson.GsonBuilder;

import java.nio.charset.StandardCharsets;

import app.logging.Logger;
import io.reactivex.functions.Consumer;
import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * Decodes the payload from Base64, parses it with Gson as a VipServerModel array and passes the
 * list to saveVpnList.
 */
public final class VipListDecodeConsumer implements Consumer<Object> {
    public final VipListPresenter presenter;

    public VipListDecodeConsumer(VipListPresenter vipListPresenter) {
        this.presenter = vipListPresenter;
    }

    @Override // Consumer
    public void accept(Object obj) {
        String encoded = (String) obj;
        try {
            VipListPresenter vipListPresenter = this.presenter;
            // Bad Base64, malformed JSON, or empty text that makes fromJson return null (which the
            // check on the next line rejects) all end in the catch block.
            Object parsed = new GsonBuilder().create().fromJson(new String(Base64.decode(encoded, Base64.DEFAULT), StandardCharsets.UTF_8), VipServerModel[].class);
            Intrinsics.checkNotNullExpressionValue(parsed, "GsonBuilder().create().f\u2026ServerModel>::class.java)");
            // saveVpnList sits inside the try, so an exception from its synchronous part, such as
            // onStatus or setting up the subscription, also takes the failure path.
            VipListPresenter.saveVpnList(vipListPresenter, ArraysKt.toList((Object[]) parsed));
        } catch (Exception e) {
            VipListPresenter vipListPresenter = this.presenter;
            // Reports to the same three sinks as VipListPresenter.logError, but for an Exception,
            // under the presenter's logTag and a fixed type string.
            Logger.error("PresenterExceptionLog", "Tag: " + vipListPresenter.logTag + " /Type: Error in decode and cast to model in vip list /Error: " + e.getLocalizedMessage(), e, null);
            FirebaseAnalytics analytics = AnalyticsKt.getAnalytics(Firebase.INSTANCE);
            Bundle bundle = new Bundle();
            String tag = vipListPresenter.logTag;
            bundle.putString("log_tag", tag);
            bundle.putString("log_type", "Error in decode and cast to model in vip list");
            String localizedMessage = e.getLocalizedMessage();
            if (localizedMessage == null) {
                localizedMessage = "null";
            }
            bundle.putString("log_error", localizedMessage);
            analytics.logEvent("PresenterExceptionLog", bundle);
            FirebaseCrashlytics instance = FirebaseCrashlytics.getInstance();
            instance.log("Tag: " + vipListPresenter.logTag + " /Type: Error in decode and cast to model in vip list /Error: " + e.getLocalizedMessage());
            // The fallback runs last, after the failure has been reported.
            vipListPresenter.onLoadFailed();
        }
    }
}
