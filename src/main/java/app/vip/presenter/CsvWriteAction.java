/*
 * Writes downloaded CSV text into servers.csv in the app cache directory, as the body of a
 * Completable run on a new thread. Any failure is logged and passed to the presenter's onFileError
 * on that same thread rather than thrown, so the Completable still completes and
 * SaveFileToDbAction runs afterwards.
 */
package app.vip.presenter;

import io.reactivex.functions.Action;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

public final class CsvWriteAction implements Action {
    public final String csvContent;
    public final VpnListPresenter presenter;

    @Override
    public final void run() {
        try {
            File csvFile = new File(this.presenter.context.getCacheDir(), "servers.csv");
            if (!csvFile.exists()) {
                csvFile.createNewFile();
            }

            // FileWriter without the append flag truncates the file, so it holds only this
            // download.
            FileWriter fw = new FileWriter(csvFile.getAbsoluteFile());
            BufferedWriter bw = new BufferedWriter(fw);
            try {
            bw.write(this.csvContent);
            } finally {
            // Closing the buffered writer flushes it and closes the FileWriter beneath it.
            bw.close();
            }
        } catch (Exception err) {
            VpnListPresenter.logError(this.presenter, "error in save to file 1", err);
            this.presenter.onFileError(err);
        }

    }

    public CsvWriteAction(final VpnListPresenter presenter, final String csvContent) {
        this.presenter = presenter;
        this.csvContent = csvContent;
    }
}
