/*
 * Shows a single-choice list of four audio-cue distances in kilometres or miles, based on the
 * stored units setting, and saves the tapped row's index under audio_cues_distance. The stored
 * index is checked when the list opens. Each tap marks that row, commits the preference and
 * reports the index to the optional callbacks, and the dialog stays open until OK is pressed.
 */
package com.rennenia.altimeter.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.rennenia.altimeter.R;
import com.rennenia.altimeter.adapters.ThemesAdapter;
import com.rennenia.altimeter.interfaces.AudioCuesDistanceCallbacks;

import java.util.ArrayList;

public class AudioCuesDistanceDialog extends DialogFragment {

    private ListView chartScaleListView;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_set_chart_scale, null);

        builder.setView(view)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        AudioCuesDistanceDialog.this.dismiss();
                    }
                });

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        chartScaleListView = (ListView) view.findViewById(R.id.chart_scale_list_view);

        ArrayList<String> themes = new ArrayList<>();
        // A units value of 0 selects kilometres and any other value selects miles. Only the suffix
        // changes, so a stored index stands for 0.5, 1, 5 or 10 of whichever unit is active.
        int units = prefs.getInt("units", 0);
        if(units == 0) {
            // %.1f follows the default locale, so 0.5 can appear with a comma as the decimal
            // separator.
            themes.add(String.format("%.1f km", 0.5F));
            themes.add("1 km");
            themes.add("5 km");
            themes.add("10 km");
        } else {
            themes.add(String.format("%.1f mi", 0.5F));
            themes.add("1 mi");
            themes.add("5 mi");
            themes.add("10 mi");
        }

        final ThemesAdapter listAdapter = new ThemesAdapter(getActivity(), themes);
        chartScaleListView.setAdapter(listAdapter);
        // When nothing is stored yet, index 1 (1 km or 1 mi) is checked.
        listAdapter.setRowChecked(prefs.getInt("audio_cues_distance", 1));

        final Dialog dialodBuilder = builder.create();

        chartScaleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // i is the row position from 0 to 3, and it is saved as is rather than converted
                // to a distance.
                listAdapter.setRowChecked(i);

                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("audio_cues_distance", i);
                // commit() writes synchronously, so the new index is persisted before the callback
                // runs.
                editor.commit();

                // The callbacks are optional; without them the choice is only saved.
                if(callbacks != null) {
                    callbacks.onCuesDistanceClicked(i);
                }
            }
        });

        return dialodBuilder;
    }

    /**
     * Set through setCallbacks; while it is null, no one is notified of a choice.
     */
    private AudioCuesDistanceCallbacks callbacks;

    public void setCallbacks(AudioCuesDistanceCallbacks callbacks) {
        this.callbacks = callbacks;
    }
}
