/*
 * Shows an informational dialog about the map, reusing the error layout to display one fixed
 * string, with three buttons: close, send feedback by email, and open a store link. The host
 * registers a callback object through the setter. Close reports one event, while the two buttons
 * that hand off to another app first report an about-to-close event. Button text sizes are applied
 * once the dialog is shown.
 */
package com.rennenia.altimeter.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.appcompat.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.rennenia.altimeter.R;
import com.rennenia.altimeter.interfaces.BetaMapInfoDialogCallbacks;

public class BetaMapInfoDialog extends DialogFragment {

    /**
     * Optional listener set by the host; each button checks it for null, so without it the buttons
     * only dismiss.
     */
    private BetaMapInfoDialogCallbacks callbacks;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),R.style.MyAlertDialogStyle);
        View customView = getActivity().getLayoutInflater().inflate(R.layout.dialog_error,null);

        TextView dialogErrorTv = (TextView) customView.findViewById(R.id.dialog_error_tv);
        dialogErrorTv.setText(getString(R.string.map_back_info));

        // Close notifies onBetaMapClose only, unlike the other two buttons, which notify
        // onBetaMapAboutToClose before starting another app.
        builder.setView(customView).setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (callbacks != null){
                    callbacks.onBetaMapClose();
                }
                dismiss();
            }
        }).setNeutralButton(R.string.report_comments, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (callbacks != null){
                    callbacks.onBetaMapAboutToClose();
                }
                // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle that
                // scheme; the subject is prefilled from a string resource, and the dialog
                // dismisses right after the chooser starts.
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:feedback@mail.example")); // only email apps should handle this
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.comments));
                startActivity(Intent.createChooser(intent, getString(R.string.report_comments)));
                dismiss();
            }
        }).setNegativeButton(R.string.rate_us, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (callbacks != null){
                    callbacks.onBetaMapAboutToClose();
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The target comes from a string resource and is opened by whichever app handles
                // ACTION_VIEW for that link.
                intent.setData(Uri.parse(getString(R.string.applib_app_market_link)));
                startActivity(intent);
                dismiss();
            }
        });
        // Create the AlertDialog object and return it
        final AlertDialog dialog = builder.create();
        // An AlertDialog's buttons can be fetched only after it is shown, so sizing is deferred to
        // the show listener.
        dialog.setOnShowListener( new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface arg0) {
                Button btnPositive = dialog.getButton( AlertDialog.BUTTON_POSITIVE );
                // Unit 0 is TypedValue.COMPLEX_UNIT_PX, which matches getDimension, since that
                // call returns the resource already converted to pixels.
                btnPositive.setTextSize(0, getResources().getDimension(R.dimen.beta_map_dialog_buttons_text_size));

                Button btnNeutral = dialog.getButton( AlertDialog.BUTTON_NEUTRAL );
                btnNeutral.setTextSize(0, getResources().getDimension(R.dimen.beta_map_dialog_buttons_text_size));

                Button btnNegative = dialog.getButton( AlertDialog.BUTTON_NEGATIVE );
                btnNegative.setTextSize(0, getResources().getDimension(R.dimen.beta_map_dialog_buttons_text_size));
            }
        });
        return dialog;
    }

    /**
     * Call this before the user taps a button; a later call replaces the listener that every
     * button uses.
     */
    public void setCallbacks(BetaMapInfoDialogCallbacks callbacks) {
        this.callbacks = callbacks;
    }
}
