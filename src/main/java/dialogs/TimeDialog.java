/*
 * Offers five audio-cue intervals from 5 to 60 minutes as radio rows and preselects the saved one.
 * On each tap it saves the row index under "audio_cues_time" and reports it to the listener.
 */
package dialogs;

import app.ui.adapter.RadioListAdapter;
import app.gpx.io.ViewColorUtils;
import com.rennenia.altimeter.interfaces.AudioCuesTimeCallbacks;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.rennenia.altimeter.R;

import java.util.ArrayList;
import java.util.List;

public class TimeDialog extends androidx.fragment.app.DialogFragment {

    private ListView listView;

    private AudioCuesTimeCallbacks listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = ViewColorUtils.themedDialogBuilder(getActivity());

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        View converview = inflater.inflate(R.layout.dialog_list, null);

        builder.setView(converview).setPositiveButton(R.string.ok,

                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        TimeDialog.this.dismiss();
                    }
                });

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        listView = converview.findViewById(R.id.dialog_list);

        // Indices map to minutes as 0 is 5, 1 is 10, 2 is 15, 3 is 30 and 4 is 60; only the index
        // is stored, so reordering these rows changes what saved values mean.
        ArrayList<String> times = new ArrayList<String>();

        times.add("5 min");
        times.add("10 min");
        times.add("15 min");
        times.add("30 min");
        times.add("60 min");

        final RadioListAdapter adapter = new RadioListAdapter(getActivity(), times);
        listView.setAdapter(adapter);
        // With nothing stored, row 1, which is 10 min, is preselected.
        adapter.setSelectedPosition(sharedPrefs.getInt("audio_cues_time", 1));

        // Create the AlertDialog object and return it

        final AlertDialog dialog = builder.create();

        listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                // Tapping "30 min" marks row 3, stores 3 and calls onCuesTimeClicked(3), with
                // commit writing the value before the listener runs.
                adapter.setSelectedPosition(position);
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putInt("audio_cues_time", position);
                editor.commit();
                // The choice is saved even when no listener is set.
                if (listener != null) {
                    listener.onCuesTimeClicked(position);
                }
            }
        });

        return dialog;
    }

    public void setListener(AudioCuesTimeCallbacks listener) {
        this.listener = listener;
    }
}
