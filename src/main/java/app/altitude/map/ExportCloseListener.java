/*
 * Handles the Finish button of the successful export dialog built by ExportResultRunnable;
 * clicking it only dismisses that dialog.
 */
package app.altitude.map;

import android.content.DialogInterface;

class ExportCloseListener implements DialogInterface.OnClickListener {
    final ExportResultRunnable runnable;

    ExportCloseListener (ExportResultRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
