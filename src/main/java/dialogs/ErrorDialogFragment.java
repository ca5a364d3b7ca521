/*
 * Shows a Yes/Cancel confirmation whose text comes from the "message" argument, inflated into the
 * dialog_info layout. The host creates it, sets the arguments and calls setListener(). Each button
 * then reports to that listener and closes the dialog. The button text colours are set in a show
 * listener, because AlertDialog buttons exist only once the dialog is shown.
 */
package dialogs;

import app.gpx.io.ViewColorUtils;
import com.rennenia.altimeter.interfaces.ErrorDialogCallbacks;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.rennenia.altimeter.R;

/**
 * Confirmation dialog for a "message" argument. Yes reports onErrorDialogYesClicked and Cancel reports
 * onErrorDialogNoClicked to the listener, so a caller can always tell which button closed it.
 */
public class ErrorDialogFragment extends DialogFragment {

    /**
     * Kept only in this instance field and never put into the arguments, so each new instance
     * needs setListener(); while null, both buttons just dismiss.
     */
    private ErrorDialogCallbacks listener;

    @Override

    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The arguments must be set before showing; a null bundle here fails on the next line.
        Bundle mArgs = getArguments();

        String message = mArgs.getString("message");

        AlertDialog.Builder builder = ViewColorUtils.themedDialogBuilder(getActivity());

        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_info, null);

        ViewColorUtils.applyTextColor(view);

        TextView messageView = (TextView) view.findViewById(R.id.dialog_message);
        messageView.setText(message);

        builder
                .setView(view)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (listener != null) {
                            listener.onErrorDialogYesClicked();
                        }
                        // Only the Yes path guards dismiss(); a failure there is printed after the
                        // listener has already been told.
                        try {
                            dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (listener != null) {
                            listener.onErrorDialogNoClicked();
                        }
                        // The listener is called before dismiss(), so it runs while the dialog is
                        // still attached.
                        dismiss();
                    }
                });

        final AlertDialog dialog = builder.create();

        // getButton() has no buttons to return until the dialog is shown, so the accent colour is
        // applied here rather than after create().
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                        .setTextColor(getResources().getColor(R.color.accent));
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                        .setTextColor(getResources().getColor(R.color.accent));
            }
        });

        return dialog;

    }

    public void setListener(ErrorDialogCallbacks listener) {
        this.listener = listener;
    }
}
