package app.altitude.map;

import app.gpx.io.DatabaseTransfer;
import app.gpx.io.ViewColorUtils;

import com.rennenia.altimeter.R;

/**
 * Runs on the UI thread via showImportResult. Status 0 offers OK and Reload; any other status
 * shows an error with OK and email.
 */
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

        if (result.getStatus() == 0) {
            ViewColorUtils.themedDialogBuilder(settingsFragment.getContext())
                    .h(settingsFragment.getString(R.string.db_import_success))
                    .q(R.string.ok, new ImportDismissListener(this))
                    .j(R.string.reload, new ImportFinishListener(this))
                    .a()
                    .show();
        } else {
            androidx.appcompat.app.c_2.a_2 builder = ViewColorUtils.themedDialogBuilder(settingsFragment.getContext());

            builder.q(R.string.ok, new ImportCancelListener(this));

            // set dialog message
            builder
                    .h(settingsFragment.getString(R.string.db_import_file_error));
            builder.j(R.string.email, new ImportEmailListener(this));
            builder.y();
        }
    }
}
