/*
 * Offers four audio-cue distances as radio rows, labelled in kilometres or miles depending on the
 * "units" preference, and on each tap saves the row index under "audio_cues_distance" and reports
 * it to the listener.
 */
package dialogs;

import app.ui.adapter.RadioListAdapter;
import app.gpx.io.ViewColorUtils;
import com.rennenia.altimeter.interfaces.AudioCuesDistanceCallbacks;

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

public class DistanceDialog extends androidx.fragment.app.DialogFragment {

    private ListView listView;

    private AudioCuesDistanceCallbacks listener;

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
                        DistanceDialog.this.dismiss();
                    }
                });

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        listView = converview.findViewById(R.id.dialog_list);

        ArrayList<String> distances = new ArrayList<>();

        // A units value of 0 gives kilometres; any other value switches the labels to miles while
        // the indices stay the same, so stored index 2 means 5 km or 5 mi.
        if (sharedPrefs.getInt("units", 0) == 0) {
            // String.format uses the default locale, so the half unit prints as 0,5 in locales
            // with a decimal comma.
            distances.add(String.format("%.1f km", 0.5F));
            distances.add("1 km");
            distances.add("5 km");
            distances.add("10 km");
        } else {
            distances.add(String.format("%.1f mi", 0.5F));
            distances.add("1 mi");
            distances.add("5 mi");
            distances.add("10 mi");
        }
        final RadioListAdapter adapter = new RadioListAdapter(getActivity(), distances);
        listView.setAdapter(adapter);
        // With nothing stored, row 1, which is 1 km or 1 mi, is preselected.
        adapter.setSelectedPosition(sharedPrefs.getInt("audio_cues_distance", 1));

        // Create the AlertDialog object and return it

        final AlertDialog dialog = builder.create();

        listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                adapter.setSelectedPosition(position);
                SharedPreferences.Editor editor = sharedPrefs.edit();
                // The row index is stored, not a distance, so any code reading this key depends on
                // the row order above.
                editor.putInt("audio_cues_distance", position);
                editor.commit();
                // The choice is saved even when no listener is set.
                if (listener != null) {
                    listener.onCuesDistanceClicked(position);
                }
            }
        });

        return dialog;
    }

    public void setListener(AudioCuesDistanceCallbacks listener) {
        this.listener = listener;
    }
}
