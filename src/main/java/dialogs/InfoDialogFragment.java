/*
 * Shows a fixed information message, the agps_info_dialog string, in the dialog_info layout with a
 * single OK button that closes the fragment. It takes no arguments and reports to no listener.
 */
package dialogs;

import app.gpx.io.ViewColorUtils;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.rennenia.altimeter.R;

public class InfoDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = ViewColorUtils.themedDialogBuilder(getActivity());

        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_info, null);

        TextView messageView = (TextView) view.findViewById(R.id.dialog_message);
        messageView.setText(getString(R.string.agps_info_dialog));

        builder.setView(view)
                .setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Dismisses through the fragment rather than the DialogInterface, so the
                        // fragment is removed along with its dialog.
                        InfoDialogFragment.this.dismiss();
                    }
                });

        return builder.create();

    }

}
