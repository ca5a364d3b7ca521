/*
 * Shows the outcome of a database export as a dialog once SettingsFragment.showExportResult has
 * posted this runnable to the UI thread. It first closes the fragment's progress dialog and then
 * picks a dialog by status. Status 0 shows the saved file path with Share and Finish buttons.
 * Every other status shows an error with OK and Email buttons, and the listeners reach back into
 * the fragment through this runnable's fields.
 */
package app.altitude.map;

import app.gpx.io.DatabaseTransfer;
import app.gpx.io.ViewColorUtils;

import androidx.appcompat.app.AlertDialog;

import com.rennenia.altimeter.R;

class ExportResultRunnable implements Runnable {
    final SettingsFragment settingsFragment;
    final DatabaseTransfer.DbExportResult result;

    ExportResultRunnable (SettingsFragment fragment, DatabaseTransfer.DbExportResult result) {
        this.settingsFragment = fragment;
        this.result = result;
    }

    @Override
    public void run() {
        settingsFragment.dismissProgressDialog();
        // Only status 0 counts as success; any other value, positive or negative, takes the error
        // branch.
        if (result.getStatus() == 0) {
            ViewColorUtils.themedDialogBuilder(settingsFragment.getContext())
                    .setMessage(settingsFragment.getString(R.string.file_export_success, result.getFilePath()))
                    .setPositiveButton(R.string.share, new ExportShareListener(this))
                    .setNegativeButton(R.string.finish, new ExportCloseListener(this))
                    .create()
                    .show();
        }
        else {
            AlertDialog.Builder builder = ViewColorUtils.themedDialogBuilder(settingsFragment.getContext());

            builder.setPositiveButton(R.string.ok, new ExportDismissListener(this));

            // set dialog message
            builder
                    .setMessage(settingsFragment.getString(R.string.db_export_file_error));
            builder.setNegativeButton(R.string.email, new ExportEmailListener(this));
            builder.show();
        }
    }
}
