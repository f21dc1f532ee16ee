/*
 * Runs as a WorkManager RxWorker that turns a JSON string held under the input key "keys" into
 * special ad settings. Gson parses that string into a map of strings, and six ad fields are read
 * from it. The fields are logged through PelvoZaLogFields, then written to the "ObroriaVPNStorage"
 * preferences file that UpdateUrlTask also writes. Only an empty input map yields failure; any
 * exception in parsing or saving is logged, and the worker still reports success.
 */
package com.obroria.vpn.tasks;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.RxWorker;
import androidx.work.WorkerParameters;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Single;

import java.util.Map;

import app.logging.Logger;

/**
 * Task that is responsible for saving special ad data. Triggered from ad fcm.
 */

public final class PelvoZaTask extends RxWorker {

    public final Context appContext;
    public final WorkerParameters workerParams;

    public PelvoZaTask(Context context, WorkerParameters workerParameters) {
        super(context, workerParameters);
        appContext = context;
        workerParams = workerParameters;
    }

    @Override
    public Single<ListenableWorker.Result> createWork() {
        try {
            Data inputData = this.workerParams.getInputData();
            Map<String, Object> keyValueMap = inputData.getKeyValueMap();
            if (keyValueMap.isEmpty()) {
                return Single.just(ListenableWorker.Result.failure());
            }
            // The TypeToken makes Gson build a map of String to String, so each field below is
            // read with a plain cast; an absent field comes back null and is saved as null.
            Map data = new Gson().fromJson(String.valueOf(keyValueMap.get("keys")), new TypeToken<Map<String, String>>() { }.getType());
            String iconImageUrl = (String)data.get("icon_image_url");
            String fullImageUrl = (String)data.get("full_image_url");
            String title = (String)data.get("title");
            String description = (String)data.get("description");
            String clickUrl = (String)data.get("click_url");
            String countString = (String)data.get("count");
            int count;
            // A missing count defaults to 1 and "3" becomes 3. Text such as "3x" makes parseInt
            // throw, so the catch runs before any preference is written.
            if (countString != null) {
                count = Integer.parseInt(countString);
            } else {
                count = 1;
            }
            Logger.info("PelvoZaTask", "special ad fcm is here:", null, new PelvoZaLogFields(title, description, count, clickUrl, iconImageUrl, fullImageUrl));
            Context context = this.appContext;
            SharedPreferences prefs = context.getSharedPreferences("ObroriaVPNStorage", Context.MODE_PRIVATE);
            // Each put has its own edit and apply, so the enable flag is committed first and each
            // later field is a separate asynchronous write.
            prefs.edit().putBoolean("special_ad_enable", true).apply();
            prefs.edit().putInt("special_ad_count", count).apply();
            prefs.edit().putString("special_ad_click_url", clickUrl).apply();
            prefs.edit().putString("special_ad_description", description).apply();
            prefs.edit().putString("special_ad_title", title).apply();
            prefs.edit().putString("special_ad_full_image_url", fullImageUrl).apply();
            prefs.edit().putString("special_ad_icon_image_url", iconImageUrl).apply();
        } catch (Exception e) {
            Logger.error("PelvoZaTask", "Error", e, null);
        }

        // Reached both after the normal path and after the catch, so the empty-input check above
        // is the only path to failure.
        return Single.just(ListenableWorker.Result.success());
    }


}
