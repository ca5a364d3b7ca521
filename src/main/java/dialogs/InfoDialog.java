/*
 * Shows a fixed message from R.string.activity_camera with a single OK button that closes the
 * dialog, coloring that button once the dialog is shown.
 */
package dialogs;

import app.gpx.io.AppPreferences;
import app.gpx.io.ViewColorUtils;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.rennenia.altimeter.R;

public class InfoDialog extends androidx.fragment.app.DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = ViewColorUtils.themedDialogBuilder(getActivity());

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        View converview = inflater.inflate(R.layout.dialog_view, null);

        // Text color is applied to the whole inflated view for every theme, and once more below
        // when the AMOLED theme is active.
        ViewColorUtils.applyTextColor(converview);

        TextView textView =  converview.findViewById(R.id.dialog_text);
        textView.setText(getString(R.string.activity_camera));
        builder.setView(converview).setPositiveButton(R.string.ok,

                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        InfoDialog.this.dismiss();
                    }
                });


        // Create the AlertDialog object and return it

        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialogInterface) {
                // The positive button can only be fetched once the dialog is shown, so its color
                // is set in this callback.
                Button b = dialog.getButton(
                        AlertDialog.BUTTON_POSITIVE);
                b.setTextColor(getResources().getColor(R.color.blue));
            }
        });

        if (AppPreferences.getTheme(converview.getContext()) == AppPreferences.ThemeMode.AMOLED) {
            ViewColorUtils.applyTextColor(converview);
        }

        return dialog;
    }
}
