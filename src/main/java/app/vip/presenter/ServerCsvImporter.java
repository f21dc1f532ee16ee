/*
 * Parses servers.csv with OpenCSV into ServerModel rows, then replaces the server table with them
 * inside one Room transaction and records the update time in shared preferences. It runs as the
 * Completable body started by SaveFileToDbAction, off the main thread. Every Exception is logged
 * and swallowed here, so the Completable completes normally even when nothing was stored.
 */
package app.vip.presenter;

import android.content.Context;
import android.content.SharedPreferences;

import app.dao.impl.ServerDao;
import app.dao.impl.ServerDaoImpl;
import app.model.ServerModel;

import com.opencsv.CSVReader;

import io.reactivex.functions.Action;
import kotlin.text.StringsKt;

import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

public final class ServerCsvImporter implements Action {
    public final File csvFile;
    public final ServerDao dao;
    public final VpnListPresenter presenter;

    @Override
    public final void run() {
        try {
            FileReader reader = new FileReader(this.csvFile);
            List<String[]> allRows;
            // Closing the CSV reader closes the file reader too.
            try (CSVReader csvReader = new CSVReader(reader)) {
                // readAll loads the whole file into memory, with one String array per row.
                allRows = csvReader.readAll();
            }
            ArrayList servers = new ArrayList();
            int lastRow = allRows.size() - 1;

            // The first two rows and the last row are skipped. With 10 rows, only indices 2 to 8
            // become servers.
            for (int i = 2; i < lastRow; ++i) {
                try {
                    String scoreString = allRows.get(i)[2];
                    // A score that is not a whole number yields null and is stored as 0.
                    Long score = StringsKt.toLongOrNull(scoreString);

                    // Columns map by fixed index, with column 4 placed after column 7. A row with
                    // fewer than 15 fields throws here and is skipped.
                    servers.add(new ServerModel(
                            allRows.get(i)[0],
                            allRows.get(i)[1],
                            (score != null) ? score : 0L,
                            allRows.get(i)[3],
                            allRows.get(i)[5],
                            allRows.get(i)[6],
                            allRows.get(i)[7],
                            allRows.get(i)[4],
                            allRows.get(i)[14]
                    ));
                } catch (Exception e) {
                    // A bad row drops only itself; the remaining rows are still imported.
                    VpnListPresenter.logError(this.presenter, "error in add model to array list", e);
                }
            }

            // Insert all parsed servers in one transaction.
            ServerDaoImpl daoImpl = (ServerDaoImpl) this.dao;
            daoImpl.__db.assertNotSuspendingTransaction();
            daoImpl.__db.beginTransaction();
            try {
                // The table is cleared first so it holds only this download.
                // A download with no usable row keeps the stored servers; a failed insert undoes the clearing.
                if (!servers.isEmpty())
                    this.dao.deleteAll();
                daoImpl.__insertionAdapterOfServer.insert(servers);
                // Without this mark, endTransaction rolls back both the clearing and the insert.
                daoImpl.__db.setTransactionSuccessful();
            } finally {
                daoImpl.__db.endTransaction();
            }

            SharedPreferences preferences = this.presenter.context.getSharedPreferences("ObroriaVPNStorage", Context.MODE_PRIVATE);
            // Whole hours since the epoch: 7,200,000,000 ms gives 7,200,000 s, which gives 2000
            // hours.
            long hoursSinceEpoch = System.currentTimeMillis() / 1000 / 3600;
            // This is reached only after the transaction committed, because any earlier exception
            // jumps to the catch; apply writes the value asynchronously.
            preferences.edit().putLong("last_update_2", hoursSinceEpoch).apply();
        } catch (Exception err) {
            VpnListPresenter.logError(this.presenter, "error in add model to array list", err);
        }
    }

    public ServerCsvImporter(final VpnListPresenter presenter, File csvFile, final ServerDao dao) {
        this.presenter = presenter;
        this.csvFile = csvFile;
        this.dao = dao;
    }
}
