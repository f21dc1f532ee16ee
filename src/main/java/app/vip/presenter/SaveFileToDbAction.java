/*
 * Runs on the main thread once the CSV write completes. If servers.csv exists in the cache
 * directory, it imports the file into the server table on a new thread. Otherwise it falls back to
 * reading the list the database already holds.
 */
package app.vip.presenter;

import com.obroria.vpn.model.db.AppDatabase;

import java.io.File;

import app.dao.impl.ServerDao;
import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

public final class SaveFileToDbAction implements Action {
    public final VpnListPresenter presenter;

    @Override
    public final void run() {
        File csvFile = new File(this.presenter.context.getCacheDir(), "servers.csv");
        if (csvFile.exists()) {
            this.presenter.showMessage("saving vpn list...");
            ServerDao dao = AppDatabase.Companion.getInstance(this.presenter.context).serverDao();
            // The import subscription is kept in the presenter's shared disposables; completion
            // goes to SaveCompleteAction, and errors go to SaveErrorConsumer.
            this.presenter.disposables.add(Completable.fromAction(new ServerCsvImporter(this.presenter, csvFile, dao))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.newThread())
                    .subscribe(new SaveCompleteAction(this.presenter), new SaveErrorConsumer<>(this.presenter)));
        } else {
            // Without a file there is nothing to import, so the stored list is shown instead.
            this.presenter.loadFromDb();
        }

    }

    public SaveFileToDbAction(final VpnListPresenter presenter) {
        this.presenter = presenter;
    }
}
