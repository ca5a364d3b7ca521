/*
 * Handles the Share button of the successful export dialog: it dismisses the dialog, then asks the
 * fragment to share the file at the result's reported path.
 */
package app.altitude.map;

import android.content.DialogInterface;

import java.io.File;

class ExportShareListener implements DialogInterface.OnClickListener {
    final ExportResultRunnable runnable;

    ExportShareListener (ExportResultRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        runnable.settingsFragment.shareFile(new File(runnable.result.getFilePath()));
    }
}
