/*
 * Handles the OK button of the successful import dialog built by ImportResultRunnable; it only
 * dismisses the dialog and leaves the activity open.
 */
package app.altitude.map;

import android.content.DialogInterface;

class ImportDismissListener implements DialogInterface.OnClickListener {
    final ImportResultRunnable runnable;
    ImportDismissListener(ImportResultRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
