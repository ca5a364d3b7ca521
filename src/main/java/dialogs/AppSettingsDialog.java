/*
 * Shows a message taken from the fragment arguments, with one button that opens the system
 * app-details settings screen for this package and one that cancels. When a positive requestCode
 * is supplied, it is handed to the host TabsActivity as a pending action before the settings
 * screen starts.
 */
package dialogs;

import app.gpx.io.ViewColorUtils;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.rennenia.altimeter.R;
import com.rennenia.altimeter.activities.TabsActivity;

public class AppSettingsDialog extends androidx.fragment.app.DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // getArguments() is dereferenced directly, so the dialog must be created with a bundle
        // holding "message" and optionally "requestCode", which defaults to -1 and then records no
        // pending action.
        String message = getArguments().getString("message");
        final int requestCode = getArguments().getInt("requestCode", -1);

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = ViewColorUtils.themedDialogBuilder(getActivity());

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        View converview = inflater.inflate(R.layout.dialog_view, null);

        TextView textView =  converview.findViewById(R.id.dialog_text);
        textView.setText(message);
        builder.setView(converview).setPositiveButton(R.string.settings,

                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        try {
                            Intent intent = new Intent();
                            // The package: URI limits the settings screen to this app; NEW_TASK,
                            // NO_HISTORY and EXCLUDE_FROM_RECENTS start it in its own task,
                            // leaving no history entry or recents card.
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            intent.setData(Uri.parse("package:" + getContext().getPackageName()));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                            // The cast requires the host to be a TabsActivity whenever requestCode
                            // is above 0; zero or negative codes skip this step.
                            if (requestCode > 0) ((TabsActivity) getActivity()).setPendingAction(requestCode);
                            getActivity().startActivity(intent);
                            // Dismissal sits inside the try, so if starting the settings screen
                            // throws, the error is printed and the dialog stays open.
                            AppSettingsDialog.this.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).setNegativeButton(R.string.cancel,

                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        AppSettingsDialog.this.dismiss();
                    }
                });;

        // Create the AlertDialog object and return it

        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialogInterface) {
                // The buttons can only be fetched once the dialog is shown, so their text color is
                // set in this callback.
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

}
