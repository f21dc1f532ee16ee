/*
 * Runs as a WorkManager RxWorker that asks a VpnListPresenter to fetch the server list and then
 * reports success. The constructor builds that presenter as an anonymous subclass whose callbacks
 * log each stage: download, file save, database read and database save. The worker's result never
 * depends on those callbacks.
 */
package com.obroria.vpn.tasks;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.RxWorker;
import androidx.work.WorkerParameters;

import app.model.ServerModel;

import app.vip.presenter.VpnListPresenter;

import io.reactivex.Single;

import java.util.List;

import app.logging.Logger;

public final class UpdateDBTask extends RxWorker {

    public final Context appContext;
    public final VpnListPresenter dbListener;

    public UpdateDBTask(final Context context, WorkerParameters workerParameters) {
        super(context, workerParameters);
        appContext = context;
        // Anonymous VpnListPresenter whose callbacks only pass an event name, plus the throwable
        // for failures, on to Logger.info. None of them affects the worker's result.
        dbListener = new VpnListPresenter(context) {
            @Override
            public void onDownloadStarted() {
                // Logged event names differ from the callback names; a download start is logged as
                // "onMakeRequestDone", so search logs by the string rather than by the method
                // name.
                Logger.infoWithDefaults(Logger.INSTANCE, "UpdateDBTask",
                        "onMakeRequestDone", null, null, 12);
            }

            @Override
            public void onNetworkError(Throwable throwable) {
                Logger.infoWithDefaults(Logger.INSTANCE, "UpdateDBTask",
                        "onGetVpnServersFailed", throwable, null, 8);
            }

            @Override
            public void showMessage(String log) {
                // DbServerLog adds the message text to the entry's fields under "log".
                Logger.infoWithDefaults(Logger.INSTANCE, "UpdateDBTask",
                        "onServerGettingLog", null, new DbServerLog(log), 4);
            }

            @Override
            public void onFileError(Throwable throwable) {
                Logger.infoWithDefaults(Logger.INSTANCE, "UpdateDBTask",
                        "onFileSavingFailed", throwable, null, 8);
            }

            @Override
            public void onSaveComplete() {
                Logger.infoWithDefaults(Logger.INSTANCE, "UpdateDBTask",
                        "onServerGetSavedSuccessfully", null, null, 12);
            }

            @Override
            public void onDbError(Throwable throwable) {
                Logger.infoWithDefaults(Logger.INSTANCE, "UpdateDBTask",
                        "onDBReadFailed", throwable, null, 8);
            }

            @Override
            public void onListEmpty() {
                Logger.infoWithDefaults(Logger.INSTANCE, "UpdateDBTask",
                        "onDBReadEmpty", null, null, 12);
            }

            @Override
            public void onListLoaded(List<ServerModel> list) {
                // DbListSizeLog adds the loaded list's size under "size", so a list of 12 servers
                // logs size "12".
                Logger.infoWithDefaults(Logger.INSTANCE, "UpdateDBTask",
                        "onDBReadSuccessfully", null, new DbListSizeLog(list), 4);
            }

            @Override
            public void onSaveError(Throwable throwable) {
                Logger.infoWithDefaults(Logger.INSTANCE, "UpdateDBTask",
                        "onDBSavingFailed", throwable, null, 8);
            }

            @Override
            public void onDownloadError(Throwable throwable) {
                Logger.infoWithDefaults(Logger.INSTANCE, "UpdateDBTask",
                        "onDBUpdateFailed", throwable, null, 8);
            }
        };
    }

    @Override
    public Single<ListenableWorker.Result> createWork() {
        // Marks the start of each run before the fetch is triggered.
        Logger.infoWithDefaults(Logger.INSTANCE, "UpdateDBTask",
                "UpdateDBTask", null, null, 12);
        // The returned Single is success whatever any later callback reports, including every
        // error callback above.
        dbListener.fetchFromServer(false);
        return Single.just(ListenableWorker.Result.success());
    }


}
