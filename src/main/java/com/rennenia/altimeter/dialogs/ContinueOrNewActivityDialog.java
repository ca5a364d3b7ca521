/*
 * Asks the user whether to start a new activity or continue the current one, showing a message
 * supplied by the caller in the error layout. The choice goes to the host through an optional
 * callback interface, and each button dismisses the dialog afterwards. Both button labels are
 * tinted with the accent color once the dialog is shown.
 */
package com.rennenia.altimeter.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.rennenia.altimeter.R;
import com.rennenia.altimeter.interfaces.ContinueOrNewActivityDialogCallbacks;

public class ContinueOrNewActivityDialog extends DialogFragment {
    /**
     * Optional; with no callbacks set, both buttons only dismiss.
     */
    private ContinueOrNewActivityDialogCallbacks callbacks;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The caller must set an arguments bundle before showing the dialog; without one,
        // getArguments returns null and this line throws, while a missing key yields a null
        // message.
        String message = getArguments().getString("message");


        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),R.style.MyAlertDialogStyle);
        View customView = getActivity().getLayoutInflater().inflate(R.layout.dialog_error,null);

        TextView dialogErrorTv = (TextView) customView.findViewById(R.id.dialog_error_tv);
        dialogErrorTv.setText(message);
        builder.setView(customView).setPositiveButton(R.string.start_new_actvity, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (callbacks != null){
                    callbacks.onStartNewActvitiyClicked();
                }
                dismiss();
            }
        }).setNegativeButton(R.string.continue_activity, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (callbacks != null){
                    callbacks.onContinuneActivityClicked();
                }
                dismiss();
            }
        });
        // The dialog is kept in a final local so the show listener can reach its buttons, which
        // exist only after the dialog is shown.
        final AlertDialog dialog = builder.create();

        dialog.setOnShowListener( new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface arg0) {
                Button btnPositive = dialog.getButton( AlertDialog.BUTTON_POSITIVE);
                // Both buttons get the same accent color resource so their labels match.
                btnPositive.setTextColor(getResources().getColor(R.color.ColorAccent));
                Button btnNegative = dialog.getButton( AlertDialog.BUTTON_NEGATIVE);
                btnNegative.setTextColor(getResources().getColor(R.color.ColorAccent));
            }
        });
        return dialog;
    }

    /**
     * A later call replaces the listener for both buttons.
     */
    public void setCallbacks(ContinueOrNewActivityDialogCallbacks callbacks) {
        this.callbacks = callbacks;
    }
}
