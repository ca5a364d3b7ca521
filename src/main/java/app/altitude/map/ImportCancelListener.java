/*
 * Handles the OK button of the import error dialog built by ImportResultRunnable; clicking it only
 * dismisses that dialog.
 */
package app.altitude.map;

import android.content.DialogInterface;

class ImportCancelListener implements DialogInterface.OnClickListener {
    final ImportResultRunnable runnable;

    ImportCancelListener(ImportResultRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
