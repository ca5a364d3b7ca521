/*
 * Handles the Reload button of the successful import dialog: it sets result code 5403 on the
 * hosting activity and finishes it, so the activity's caller receives that code.
 */
package app.altitude.map;

import android.content.DialogInterface;

class ImportFinishListener implements DialogInterface.OnClickListener {
    final ImportResultRunnable runnable;

    ImportFinishListener(ImportResultRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        runnable.settingsFragment.getActivity().setResult(5403);
        runnable.settingsFragment.getActivity().finish();
    }
}
