/*
 * Handles the Email button of the import error dialog: it sends the result's details with the
 * label IMPORT to emailDatabaseFile, then dismisses the dialog.
 */
package app.altitude.map;

import android.content.DialogInterface;

class ImportEmailListener implements DialogInterface.OnClickListener {
    final ImportResultRunnable runnable;

    ImportEmailListener(ImportResultRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        runnable.settingsFragment.emailDatabaseFile(runnable.result.getDetails(), "IMPORT");
        dialog.dismiss();
    }
}
