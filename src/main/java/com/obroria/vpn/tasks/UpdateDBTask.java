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
                Logger.info("UpdateDBTask",
                        "onMakeRequestDone", null, null);
            }

            @Override
            public void onNetworkError(Throwable throwable) {
                Logger.info("UpdateDBTask",
                        "onGetVpnServersFailed", throwable, null);
            }

            @Override
            public void showMessage(String log) {
                // DbServerLog carries the log text as an extra named field.
                Logger.info("UpdateDBTask",
                        "onServerGettingLog", null, new DbServerLog(log));
            }

            @Override
            public void onFileError(Throwable throwable) {
                Logger.info("UpdateDBTask",
                        "onFileSavingFailed", throwable, null);
            }

            @Override
            public void onSaveComplete() {
                Logger.info("UpdateDBTask",
                        "onServerGetSavedSuccessfully", null, null);
            }

            @Override
            public void onDbError(Throwable throwable) {
                Logger.info("UpdateDBTask",
                        "onDBReadFailed", throwable, null);
            }

            @Override
            public void onListEmpty() {
                Logger.info("UpdateDBTask",
                        "onDBReadEmpty", null, null);
            }

            @Override
            public void onListLoaded(List<ServerModel> list) {
                // DbListSizeLog reports only the number of servers read, not their contents.
                Logger.info("UpdateDBTask",
                        "onDBReadSuccessfully", null, new DbListSizeLog(list));
            }

            @Override
            public void onSaveError(Throwable throwable) {
                Logger.info("UpdateDBTask",
                        "onDBSavingFailed", throwable, null);
            }

            @Override
            public void onDownloadError(Throwable throwable) {
                Logger.info("UpdateDBTask",
                        "onDBUpdateFailed", throwable, null);
            }
        };
    }

    @Override
    public Single<ListenableWorker.Result> createWork() {
        Logger.info("UpdateDBTask",
                "UpdateDBTask", null, null);
        // fetchFromServer(false) is only started here. Success is returned right after the call,
        // whichever callback fires, so a failure reported through a callback never makes
        // WorkManager retry.
        dbListener.fetchFromServer(false);
        Single<ListenableWorker.Result> result = Single.just(ListenableWorker.Result.success());
        return result;
    }


}
