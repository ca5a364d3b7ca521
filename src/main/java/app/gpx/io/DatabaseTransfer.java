/*
 * Runs each export and import as a task on one single-thread executor, so transfers queued on the
 * same object run one after another in the order asked and never overlap. Each task catches any
 * exception and turns it into a result with status 1 and the exception text in details. The
 * callback is called on the executor's thread, not on the main thread, so a callback that touches
 * views must post back to the UI itself.
 */
package app.gpx.io;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import altimeter.storage.AltimeterDatabase;

/**
 * Database backup: export writes a copy of the database into the app's external files folder,
 * import merges the sessions of such a copy into the database. Both run off the main thread and
 * report through their callback with status 0 on success.
 */
public class DatabaseTransfer {

    /**
     * One worker thread: an export and an import queued together wait for each other instead of
     * touching the database at once.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public interface ExportCallback {
        void onExportFinished(DbExportResult result);
    }

    public interface ImportCallback {
        void onImportFinished(DbImportResult result);
    }

    /**
     * Status is 0 for success and 1 for failure; filePath is the file written or read, and details
     * is the exception text, or empty on success.
     */
    public static class DbResult {
        private final int status;
        private final String filePath;
        private final String details;

        DbResult(int status, String filePath, String details) {
            this.status = status;
            this.filePath = filePath;
            this.details = details;
        }

        public int getStatus() {
            return status;
        }

        public String getFilePath() {
            return filePath;
        }

        public String getDetails() {
            return details;
        }
    }

    public static class DbExportResult extends DbResult {
        DbExportResult(int status, String filePath, String details) {
            super(status, filePath, details);
        }
    }

    public static class DbImportResult extends DbResult {
        DbImportResult(int status, String filePath, String details) {
            super(status, filePath, details);
        }
    }

    public void export(Context context, ExportCallback callback) {
        executor.execute(() -> {
            // Falls back to the internal files folder when external storage is not available and
            // getExternalFilesDir returns null.
            File folder = context.getExternalFilesDir(null) != null ? context.getExternalFilesDir(null) : context.getFilesDir();
            // The millisecond timestamp in the name, as in altimeter_db_<millis>.db, makes each
            // export a new file instead of overwriting the last one.
            File file = new File(folder, "altimeter_db_" + System.currentTimeMillis() + ".db");
            try (OutputStream out = new FileOutputStream(file)) {
                AltimeterDatabase.getInstance(context).exportDatabase(out, context);
                callback.onExportFinished(new DbExportResult(0, file.getPath(), ""));
            } catch (Exception e) {
                // Even when creating the file or writing the copy throws, the failure result still
                // carries the path that was meant to be written.
                callback.onExportFinished(new DbExportResult(1, file.getPath(), e.toString()));
            }
        });
    }

    public void importDatabase(Context context, String filePath, ImportCallback callback) {
        executor.execute(() -> {
            try {
                // The path is used as given; a missing or unreadable file comes back as status 1
                // with the exception text.
                AltimeterDatabase.getInstance(context).importFrom(new File(filePath));
                callback.onImportFinished(new DbImportResult(0, filePath, ""));
            } catch (Exception e) {
                callback.onImportFinished(new DbImportResult(1, filePath, e.toString()));
            }
        });
    }
}
