package app.altitude.map;

import app.gpx.io.DatabaseTransfer;
import app.gpx.io.ViewColorUtils;

import com.rennenia.altimeter.R;

/**
 * Runs on the UI thread via showExportResult. Status 0 shows the path with Share and Finish; any
 * other status shows an error with OK and an email option.
 */
class ExportResultRunnable implements Runnable {
    final SettingsFragment settingsFragment;
    final DatabaseTransfer.DbExportResult result;

    ExportResultRunnable (SettingsFragment fragment, DatabaseTransfer.DbExportResult result) {
        this.settingsFragment = fragment;
        this.result = result;
    }

    @Override
    public void run() {
        // Progress is closed before either dialog appears.
        settingsFragment.dismissProgressDialog();
        if (result.getStatus() == 0) {
            ViewColorUtils.themedDialogBuilder(settingsFragment.getContext())
                    .h(settingsFragment.getString(R.string.file_export_success, result.getFilePath()))
                    .q(R.string.share, new ExportShareListener(this))
                    .j(R.string.finish, new ExportCloseListener(this))
                    .a()
                    .show();
        }
        else {
            androidx.appcompat.app.c_2.a_2 builder = ViewColorUtils.themedDialogBuilder(settingsFragment.getContext());

            builder.q(R.string.ok, new ExportDismissListener(this));

            // set dialog message
            builder
                    .h(settingsFragment.getString(R.string.db_export_file_error));
            builder.j(R.string.email, new ExportEmailListener(this));
            builder.y();
        }
    }
}
