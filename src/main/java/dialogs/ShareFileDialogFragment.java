/*
 * Asks the user to confirm sending a file, then opens a system share chooser. The file comes from
 * the Serializable "file" argument, while the host may instead supply a content Uri through
 * setShareUri before Yes is pressed. Yes shares the Uri when one is set, otherwise the file, each
 * as an ACTION_SEND with the stream plus a fixed promotional text. The message names the file path
 * or reports that no file is ready.
 */
package dialogs;

import app.gpx.io.AppPreferences;
import app.gpx.io.ViewColorUtils;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.rennenia.altimeter.R;

import java.io.File;

public class ShareFileDialogFragment extends DialogFragment {

    /**
     * When non-null, it takes precedence over the "file" argument at the moment Yes is pressed.
     */
    private Uri shareUri = null;

    /**
     * Sends a content Uri with only a read grant added to the intent's flags; the message is the
     * results title without its first two characters, followed by the formatted app name and
     * website text.
     */
    private void shareUri(Uri shareFileUri) {

        String message = getString(R.string.resultsDialogTitle).substring(2) +
                getString(R.string.resultsTextSegments, getString(R.string.app_name), getString(R.string.website));

        Intent i = new Intent();
        i.setAction(Intent.ACTION_SEND);
        i.setType("*/*");
        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        i.putExtra(Intent.EXTRA_STREAM, shareFileUri);
        i.putExtra(Intent.EXTRA_TEXT, message);
        startActivity(Intent.createChooser(i, getString(R.string.email)));

    }

    /**
     * Shares the file through a file Uri, and setFlags replaces any existing flags with both read
     * and write grants.
     */
    private void shareFile(File file) {

        String message = getString(R.string.resultsDialogTitle).substring(2) +
                getString(R.string.resultsTextSegments, getString(R.string.app_name), getString(R.string.website));
        Intent i = new Intent();
        i.setAction(Intent.ACTION_SEND);
        i.setType("*/*");
        i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        i.putExtra(Intent.EXTRA_TEXT, message);
        startActivity(Intent.createChooser(i, getString(R.string.email)));

    }

    /**
     * May be called any time before Yes is pressed, since the choice between Uri and file happens
     * in the click.
     */
    public void setShareUri(Uri shareUri) {
        this.shareUri = shareUri;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = ViewColorUtils.themedDialogBuilder(getActivity());

        builder.setTitle(getString(R.string.email_file));

        String message;

        File shareFile = null;
        // Arguments are optional here, unlike the other dialogs; without them the file stays null
        // and the message reports the backup as not ready.
        if (getArguments() != null) {
            shareFile = (File) getArguments().getSerializable("file");
        }
        final File file = shareFile;

        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_info, null);

        TextView messageView = (TextView) view.findViewById(R.id.dialog_message);
        if (shareFile == null) {
            messageView.setText(getString(R.string.backup_file_not_ready));
        } else {
            // The message is the data_file_ready text, then the file's full path, then the
            // data_file_email text, joined with no separators.
            message = getString(R.string.data_file_ready) + shareFile.getPath() + getString(R.string.data_file_email);
            messageView.setText(message);
        }

        // Theme
        if (AppPreferences.getTheme(this.getContext()) == AppPreferences.ThemeMode.AMOLED && messageView != null) {
            // Only the AMOLED theme forces the message to white; other themes keep the layout's
            // colour.
            messageView.setTextColor(Color.WHITE);
        }

        builder.setView(view)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The dialog closes only after the chooser starts. Any exception while
                        // building or starting the share is printed, shows the backup-not-ready
                        // toast and leaves the dialog open.
                        try {
                            if (shareUri == null) {
                                shareFile(file);
                            } else {
                                shareUri(shareUri);
                            }
                            ShareFileDialogFragment.this.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), R.string.backup_file_not_ready, Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Dismisses through the DialogInterface passed in, which the
                        // DialogFragment handles when its dialog closes.
                        dialog.dismiss();
                    }
                });

        return builder.create();

    }

}
