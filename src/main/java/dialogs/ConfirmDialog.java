/*
 * Asks a yes/no question whose text comes from the "message" fragment argument and reports the
 * answer to an optional ConfirmListener before closing. Yes calls onConfirm and No calls onCancel;
 * closing the dialog any other way calls neither.
 */
package dialogs;

import app.gpx.io.ViewColorUtils;
import listeners.ConfirmListener;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.rennenia.altimeter.R;

public class ConfirmDialog extends androidx.fragment.app.DialogFragment {

    private ConfirmListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // getArguments() is used directly, so the dialog must be created with an arguments bundle
        // holding "message".
        String message = getArguments().getString("message");

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = ViewColorUtils.themedDialogBuilder(getActivity());

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        View converview = inflater.inflate(R.layout.dialog_view, null);

        TextView textView =  converview.findViewById(R.id.dialog_text);
        textView.setText(message);
        builder.setView(converview).setPositiveButton(R.string.yes,

                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // The listener runs before dismiss, while the fragment is still attached.
                        if (listener != null) {
                            listener.onConfirm();
                        }
                        ConfirmDialog.this.dismiss();
                    }
                }).setNegativeButton(R.string.no,

                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (listener != null) {
                            listener.onCancel();
                        }
                        ConfirmDialog.this.dismiss();
                    }
                });;

        // Create the AlertDialog object and return it

        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialogInterface) {
                // Both buttons can only be fetched after the dialog is shown, so their colors are
                // applied here.
                Button b = dialog.getButton(
                        AlertDialog.BUTTON_POSITIVE);
                b.setTextColor(getResources().getColor(R.color.blue));

                Button c = dialog.getButton(
                        AlertDialog.BUTTON_NEGATIVE);
                c.setTextColor(getResources().getColor(R.color.blue));
            }
        });


        return dialog;
    }

    /**
     * Optional; both buttons check it for null and still dismiss without one.
     */
    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }
}
