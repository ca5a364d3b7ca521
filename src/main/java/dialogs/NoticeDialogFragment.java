/*
 * Shows the fixed notice_saved_data message in the dialog_info layout with one OK button that
 * dismisses the fragment. It takes no arguments and reports to no listener. The OK text gets the
 * accent colour in a show listener, since the button is reachable only once the dialog is shown.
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

public class NoticeDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = ViewColorUtils.themedDialogBuilder(getActivity());

        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_info, null);

        TextView messageView = (TextView) view.findViewById(R.id.dialog_message);
        messageView.setText(getString(R.string.notice_saved_data));

        builder.setView(view)
                .setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        NoticeDialogFragment.this.dismiss();
                    }
                });

        // Held in a final local so the show listener can reach its buttons.
        final AlertDialog alert = builder.create();

        alert.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                alert.getButton(AlertDialog.BUTTON_POSITIVE)
                        .setTextColor(getResources().getColor(R.color.accent));
            }
        });

        return alert;

    }

}
