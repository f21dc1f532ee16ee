/*
 * Base class that drives the server list refresh. fetchFromServer downloads CSV text through
 * Retrofit, CsvWriteAction stores it in the cache file, SaveFileToDbAction and ServerCsvImporter
 * move it into the Room database, and loadFromDb reads the table back, sorted by score. Subclasses
 * learn each outcome through the abstract callbacks. Most of these arrive on the Android main
 * thread, but onNetworkError runs on the caller's thread and CsvWriteAction calls onFileError on
 * its writing thread. The helper classes read context, tag and disposables directly.
 */
package app.vip.presenter;

import android.content.Context;
import android.os.Bundle;

import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;

import com.obroria.vpn.model.db.AppDatabase;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.analytics.ktx.AnalyticsKt;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.ktx.Firebase;

import java.util.List;

import app.dao.impl.ServerListQuery;
import app.dao.impl.ServerDao;
import app.dao.impl.ServerDaoImpl;
import app.model.ServerModel;
import app.network.ApiFactory;
import app.network.VpnApi;
import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import app.logging.Logger;

import retrofit2.Retrofit;

public abstract class VpnListPresenter {
    /**
     * Supplies the cache directory, database instance, shared preferences and Retrofit setup for
     * every step.
     */
    public final Context context;
    /**
     * A fixed label attached to every error this class logs.
     */
    public final String tag;
    /**
     * Collects the subscriptions of every step, including those added by SaveFileToDbAction and
     * the download callback.
     */
    public final CompositeDisposable disposables;

    public VpnListPresenter(Context context) {
        this.context = context;
        tag = "VpnListUpdate";
        disposables = new CompositeDisposable();
    }

    /**
     * Sends one failure to three places: the app logger with its stack trace, a
     * PresenterExceptionLog analytics event and a Crashlytics log line. A null localized message
     * is written as the text null in each of them.
     */
    public static final void logError(VpnListPresenter presenter, String type, Exception ex) {
        Logger.INSTANCE.error("PresenterExceptionLog", "Tag: " + presenter.tag + " /Type: " + type + " /Error: " + ex.getLocalizedMessage(), ex);
        FirebaseAnalytics analytics = AnalyticsKt.getAnalytics(Firebase.INSTANCE);
        Bundle bundle = new Bundle();
        bundle.putString("log_tag", presenter.tag);
        bundle.putString("log_type", type);
        String localizedMessage = ex.getLocalizedMessage();
        if (localizedMessage == null) {
            localizedMessage = "null";
        }
        bundle.putString("log_error", localizedMessage);
        analytics.logEvent("PresenterExceptionLog", bundle);
        FirebaseCrashlytics.getInstance().log("Tag: " + presenter.tag + " /Type: " + type + " /Error: " + ex.getLocalizedMessage());
    }

    /**
     * Throwable overload with the same body. Callers holding a Throwable resolve here, and callers
     * holding an Exception resolve to the overload above.
     */
    public static final void logError(VpnListPresenter presenter, String type, Throwable ex) {
        Logger.INSTANCE.error("PresenterExceptionLog", "Tag: " + presenter.tag + " /Type: " + type + " /Error: " + ex.getLocalizedMessage(), ex);
        FirebaseAnalytics analytics = AnalyticsKt.getAnalytics(Firebase.INSTANCE);
        Bundle bundle = new Bundle();
        bundle.putString("log_tag", presenter.tag);
        bundle.putString("log_type", type);
        String localizedMessage = ex.getLocalizedMessage();
        if (localizedMessage == null) {
            localizedMessage = "null";
        }
        bundle.putString("log_error", localizedMessage);
        analytics.logEvent("PresenterExceptionLog", bundle);
        FirebaseCrashlytics.getInstance().log("Tag: " + presenter.tag + " /Type: " + type + " /Error: " + ex.getLocalizedMessage());
    }

    /**
     * showDownloadError chooses between reporting a failed download and silently falling back to
     * the stored list.
     */
    public final void fetchFromServer(boolean showDownloadError) {
        showMessage("getting vpn list from our server...");

        Disposable networkDisposable = null;

        // When no Retrofit instance is returned, no request is made and onNetworkError is reported
        // below.
        Retrofit retrofit = ApiFactory.createRetrofit(context, false);

        if (retrofit != null) {
            networkDisposable = retrofit.create(VpnApi.class)
                    .getIndex()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Consumer<String>() {
                        @Override
                        public void accept(String csvContent) {
                            showMessage("downloading vpn list...");
                            // The write runs on a new thread. When it completes,
                            // SaveFileToDbAction runs on the main thread to import the file.
                            disposables.add(Completable.fromAction(new CsvWriteAction(VpnListPresenter.this, csvContent))
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribeOn(Schedulers.newThread())
                                    .subscribe(new SaveFileToDbAction(VpnListPresenter.this), new FileErrorConsumer<>(VpnListPresenter.this)));
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable er) {
                            if (showDownloadError) {
                                onDownloadError(er);
                            } else {
                                // With errors suppressed, the user still gets whatever list was
                                // stored earlier.
                                loadFromDb();
                            }
                        }
                    });
        }

        if (networkDisposable != null) {
            disposables.add(networkDisposable);
            // Called as soon as the request is subscribed, not when data arrives.
            onDownloadStarted();
        } else {
            onNetworkError(new Throwable("Failed to get the network manager instance."));
        }
    }

    public final void loadFromDb() {
        showMessage("loading vpn list from your device...");
        ServerDao dao = AppDatabase.Companion.getInstance(context).serverDao();
        ServerDaoImpl daoImpl = (ServerDaoImpl) dao;
        // Orders servers by highest server_score first; the query has no bind arguments, hence 0.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("select * from server ORDER BY server_score DESC", 0);
        // The ServerListQuery callable runs when the Single is subscribed, here on the io
        // scheduler.
        Single<List<ServerModel>> servers = RxRoom.createSingle(new ServerListQuery(daoImpl, query));

        disposables.add(servers
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<List<ServerModel>>() {
                    @Override
                    public void accept(List<ServerModel> vpnList) {
                        // An empty table is reported through its own callback, separate from a
                        // read error.
                        if (!vpnList.isEmpty()) {
                            onListLoaded(vpnList);
                        } else {
                            onListEmpty();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable er) {
                        logError(VpnListPresenter.this, "error in read from db", er);
                        onDbError(er);
                    }
                }));
    }

    public abstract void showMessage(String message);

    public abstract void onDownloadStarted();

    public abstract void onListLoaded(List<ServerModel> models);

    public abstract void onListEmpty();

    public abstract void onNetworkError(Throwable er);

    public abstract void onDbError(Throwable er);

    public abstract void onDownloadError(Throwable er);

    /**
     * Reached only for throwables that escape ServerCsvImporter, since it catches every Exception
     * itself.
     */
    public abstract void onSaveError(Throwable er);

    /**
     * Also called when the import logged an error and stored nothing, because the importer
     * swallows exceptions.
     */
    public abstract void onSaveComplete();

    /**
     * Called either from CsvWriteAction on its background thread or from FileErrorConsumer on the
     * main thread.
     */
    public abstract void onFileError(Throwable er);

}
