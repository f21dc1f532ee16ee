package com.obroria.vpn.tasks;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.RxWorker;
import androidx.work.WorkerParameters;

import io.reactivex.Single;

import java.util.Map;

import app.logging.Logger;

/**
 * Task that is responsible for saving new urls into storage.
 */

public final class UpdateUrlTask extends RxWorker {

    public final Context appContext;
    public final WorkerParameters workerParams;

    public UpdateUrlTask(Context context, WorkerParameters workerParameters) {
        super(context, workerParameters);
        appContext = context;
        workerParams = workerParameters;
    }

    @Override
    public Single<ListenableWorker.Result> createWork() {
        Data inputData = this.workerParams.getInputData();
        Map keyValue = inputData.getKeyValueMap();

        try {
            // A missing key is skipped, so its saved urls stay; a present key's value is
            // stored. base_urls is written before vip_urls, each with its own apply.
            String baseUrls = String.valueOf(keyValue.get("base_urls"));
            Context context = this.appContext;
            String KEY_NAME = "base_urls";
            // This is the same "ObroriaVPNStorage" file that PelvoZaTask writes.
            SharedPreferences prefs = context.getSharedPreferences("ObroriaVPNStorage", Context.MODE_PRIVATE);
            if (keyValue.get(KEY_NAME) != null) {
            prefs.edit().putString(KEY_NAME, baseUrls).apply();
            }
            Logger.info("UpdateUrlTask", "New BaseUrls configured -> " + baseUrls, null, null);
            String vipUrls = String.valueOf(keyValue.get("vip_urls"));
            Context context2 = this.appContext;
            String KEY_NAME2 = "vip_urls";
            SharedPreferences prefs2 = context2.getSharedPreferences("ObroriaVPNStorage", Context.MODE_PRIVATE);
            if (keyValue.get(KEY_NAME2) != null) {
            prefs2.edit().putString(KEY_NAME2, vipUrls).apply();
            }
            Logger.info("UpdateUrlTask", "New VipUrls configured -> " + vipUrls, null, null);
        } catch (Exception e) {
            // Only the exception's message is passed on. The worker still returns success, so an
            // exception after base_urls is written leaves vip_urls unchanged.
            Logger.error("UpdateUrlTask", "Could not handle data", null, new UrlErrorLog(e));
        }

        return Single.just(ListenableWorker.Result.success());
    }


}
