/*
 * Handles the OK button of the export error dialog built by ExportResultRunnable; clicking it only
 * dismisses that dialog.
 */
package app.altitude.map;

import android.content.DialogInterface;

class ExportDismissListener implements DialogInterface.OnClickListener {
    final ExportResultRunnable runnable;

    ExportDismissListener (ExportResultRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
