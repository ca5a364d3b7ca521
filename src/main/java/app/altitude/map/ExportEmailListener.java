/*
 * Handles the Email button of the export error dialog: it passes the result's details and the
 * label EXPORT to emailDatabaseFile, then dismisses the dialog.
 */
package app.altitude.map;

import android.content.DialogInterface;

class ExportEmailListener implements DialogInterface.OnClickListener {
    final ExportResultRunnable runnable;

    ExportEmailListener (ExportResultRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        runnable.settingsFragment.emailDatabaseFile(runnable.result.getDetails(), "EXPORT");

        dialog.dismiss();
    }
}
