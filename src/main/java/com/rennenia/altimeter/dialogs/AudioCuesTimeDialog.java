/*
 * Shows a single-choice list of five audio-cue intervals, checks the stored choice and saves the
 * tapped row's index under audio_cues_time. Each tap marks that row, commits the preference and
 * passes the index to the optional callbacks, and the dialog stays open until OK is pressed.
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
import com.rennenia.altimeter.interfaces.AudioCuesTimeCallbacks;

import java.util.ArrayList;

public class AudioCuesTimeDialog extends DialogFragment {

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
                        AudioCuesTimeDialog.this.dismiss();
                    }
                });

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        chartScaleListView = (ListView) view.findViewById(R.id.chart_scale_list_view);

        // Row positions 0 to 4 stand for 5, 10, 15, 30 and 60 minutes, so code that reads
        // audio_cues_time gets the position, not the minutes.
        ArrayList<String> themes = new ArrayList<>();
        themes.add("5 min");
        themes.add("10 min");
        themes.add("15 min");
        themes.add("30 min");
        themes.add("60 min");

        final ThemesAdapter listAdapter = new ThemesAdapter(getActivity(), themes);
        chartScaleListView.setAdapter(listAdapter);
        // When nothing is stored yet, index 1 (10 minutes) is checked.
        listAdapter.setRowChecked(prefs.getInt("audio_cues_time", 1));

        final Dialog dialodBuilder = builder.create();

        chartScaleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                listAdapter.setRowChecked(i);

                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("audio_cues_time", i);
                // commit() is synchronous, so the new index is saved before the callbacks hear
                // about it.
                editor.commit();

                // callbacks is null if setCallbacks was never called, and the choice is still
                // saved in that case.
                if(callbacks != null) {
                    callbacks.onCuesTimeClicked(i);
                }
            }
        });

        return dialodBuilder;
    }

    private AudioCuesTimeCallbacks callbacks;

    public void setCallbacks(AudioCuesTimeCallbacks callbacks) {
        this.callbacks = callbacks;
    }

}
