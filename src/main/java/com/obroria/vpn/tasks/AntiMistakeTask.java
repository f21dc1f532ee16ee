/*
 * Background worker that reads the app_flavor value from a push message's data and stores it as a
 * boolean in the app's preferences file. The message fields come as one JSON string under "keys",
 * which Gson turns into a string map. createWork does all its work before returning and hands back
 * an already completed Single. That Single holds failure for empty input, a missing app_flavor or
 * any parse or write error, and success otherwise.
 */
package com.obroria.vpn.tasks;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.RxWorker;
import androidx.work.WorkerParameters;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Single;

import java.util.Map;

import app.logging.Logger;

/**
 * Task that stores the app_flavor switch SplashActivity reads. Triggered from flavor fcm.
 */

public final class AntiMistakeTask extends RxWorker {

    public final Context appContext;
    public final WorkerParameters workerParams;

    public AntiMistakeTask(Context context, WorkerParameters workerParameters) {
        super(context, workerParameters);
        appContext = context;
        workerParams = workerParameters;
    }

    @Override
    public Single<ListenableWorker.Result> createWork() {
        Map<String, Object> keyValueMap = this.workerParams.getInputData().getKeyValueMap();
        // With no input at all there is no "keys" entry to parse.
        if (keyValueMap.isEmpty()) {
            return Single.just(ListenableWorker.Result.failure());
        }
        try {
            // The switch arrives inside the JSON string under "keys", e.g. {"app_flavor":"true"}.
            Map<String, String> data = new Gson().fromJson(String.valueOf(keyValueMap.get("keys")), new TypeToken<Map<String, String>>() { }.getType());
            // Boolean.parseBoolean below gives true only for "true" in any letter case, so "yes"
            // or "1" store false.
            String flavor = data.get("app_flavor");
            // A message without app_flavor leaves the value already stored unchanged.
            if (flavor == null) {
                Logger.error("AntiMistakeTask", "No app_flavor in message", null, null);
                return Single.just(ListenableWorker.Result.failure());
            }
            // SplashActivity reads this boolean from the same file; true keeps startup on the splash.
            appContext.getSharedPreferences("ObroriaVPNStorage", Context.MODE_PRIVATE).edit()
                    .putBoolean("app_flavor", Boolean.parseBoolean(flavor)).apply();
            Logger.info("AntiMistakeTask", "app_flavor set to " + Boolean.parseBoolean(flavor), null, null);
        } catch (Exception e) {
            // This also covers a missing "keys" entry: String.valueOf gives "null", Gson returns a
            // null map for it, and data.get throws NullPointerException.
            Logger.error("AntiMistakeTask", "Error", e, null);
            return Single.just(ListenableWorker.Result.failure());
        }
        return Single.just(ListenableWorker.Result.success());
    }
}
