package com.obroria.vpn.tasks;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.RxWorker;
import androidx.work.WorkerParameters;

import app.model.ServerModel;

import app.vip.presenter.VpnListPresenter;

import io.reactivex.Single;

import java.util.List;

import o.a.a.b;

public final class UpdateDBTask extends RxWorker {

    public final Context appContext;
    public final VpnListPresenter dbListener;

    public UpdateDBTask(final Context context, WorkerParameters workerParameters) {
        super(context, workerParameters);
        appContext = context;
        // Anonymous VpnListPresenter whose callbacks only pass an event name, plus the throwable
        // for failures, on to b.c. None of them affects the worker's result.
        dbListener = new VpnListPresenter(context) {
            @Override
            public void onMakeRequestDone() {
                b.c(b.e_3, "UpdateDBTask",
                        "onMakeRequestDone", null, null, 12);
            }

            @Override
            public void onGetVpnServersFailed(Throwable throwable) {
                b.c(b.e_3, "UpdateDBTask",
                        "onGetVpnServersFailed", throwable, null, 8);
            }

            @Override
            public void onServerGettingLog(String log) {
                // DbServerLog carries the log text as an extra named field.
                b.c(b.e_3, "UpdateDBTask",
                        "onServerGettingLog", null, new DbServerLog(log), 4);
            }

            @Override
            public void onFileSavingFailed(Throwable throwable) {
                b.c(b.e_3, "UpdateDBTask",
                        "onFileSavingFailed", throwable, null, 8);
            }

            @Override
            public void onServerGetSavedSuccessfully() {
                b.c(b.e_3, "UpdateDBTask",
                        "onServerGetSavedSuccessfully", null, null, 12);
            }

            @Override
            public void onDbReadFailed(Throwable throwable) {
                b.c(b.e_3, "UpdateDBTask",
                        "onDBReadFailed", throwable, null, 8);
            }

            @Override
            public void onDbReadEmpty() {
                b.c(b.e_3, "UpdateDBTask",
                        "onDBReadEmpty", null, null, 12);
            }

            @Override
            public void onDbReadSuccessfully(List<ServerModel> list) {
                // DbListSizeLog reports only the number of servers read, not their contents.
                b.c(b.e_3, "UpdateDBTask",
                        "onDBReadSuccessfully", null, new DbListSizeLog(list), 4);
            }

            @Override
            public void onDbSavingFailed(Throwable throwable) {
                b.c(b.e_3, "UpdateDBTask",
                        "onDBSavingFailed", throwable, null, 8);
            }

            @Override
            public void onDbUpdateFailed(Throwable throwable) {
                b.c(b.e_3, "UpdateDBTask",
                        "onDBUpdateFailed", throwable, null, 8);
            }
        };
    }

    @Override
    public Single<ListenableWorker.Result> createWork() {
        b.c(b.e_3, "UpdateDBTask",
                "UpdateDBTask", null, null, 12);
        // fetchFromServer(false) is only started here. Success is returned right after the call,
        // whichever callback fires, so a failure reported through a callback never makes
        // WorkManager retry.
        dbListener.fetchFromServer(false);
        Single<ListenableWorker.Result> result = Single.just(ListenableWorker.Result.success());
        return result;
    }


}
