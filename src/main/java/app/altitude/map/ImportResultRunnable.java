/*
 * Shows the outcome of a database import as a dialog once SettingsFragment.showImportResult has
 * posted this runnable to the UI thread. It first closes the fragment's progress dialog. Status 0
 * then offers OK, which only closes the dialog, and Reload, which finishes the activity. Any other
 * status shows an error with OK and Email buttons.
 */
package app.altitude.map;

import app.gpx.io.DatabaseTransfer;
import app.gpx.io.ViewColorUtils;

import androidx.appcompat.app.AlertDialog;

import com.rennenia.altimeter.R;

class ImportResultRunnable implements Runnable {
    final SettingsFragment settingsFragment;
    final DatabaseTransfer.DbImportResult result;

    ImportResultRunnable(SettingsFragment fragment, DatabaseTransfer.DbImportResult result) {
        this.settingsFragment = fragment;
        this.result = result;
    }

    @Override
    public void run() {
        settingsFragment.dismissProgressDialog();

        // Only status 0 is treated as a successful import; every other status, whatever its sign,
        // shows the error dialog.
        if (result.getStatus() == 0) {
            ViewColorUtils.themedDialogBuilder(settingsFragment.getContext())
                    .setMessage(settingsFragment.getString(R.string.db_import_success))
                    .setPositiveButton(R.string.ok, new ImportDismissListener(this))
                    .setNegativeButton(R.string.reload, new ImportFinishListener(this))
                    .create()
                    .show();
        } else {
            AlertDialog.Builder builder = ViewColorUtils.themedDialogBuilder(settingsFragment.getContext());

            builder.setPositiveButton(R.string.ok, new ImportCancelListener(this));

            // set dialog message
            builder
                    .setMessage(settingsFragment.getString(R.string.db_import_file_error));
            builder.setNegativeButton(R.string.email, new ImportEmailListener(this));
            builder.show();
        }
    }
}
