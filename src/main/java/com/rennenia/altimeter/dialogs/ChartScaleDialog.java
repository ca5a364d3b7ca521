/*
 * Lets the user pick a chart's time span from four fixed options and keeps the choice in default
 * shared preferences under the key chart_scale. The list rows map by index to the values 1, 3, 6
 * and 12. Opening the dialog converts the stored value back to a row to mark it, and each row
 * click writes the value and reports it to an optional listener. The OK button only dismisses,
 * because the choice is already saved on click.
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
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.rennenia.altimeter.R;
import com.rennenia.altimeter.adapters.ThemesAdapter;
import com.rennenia.altimeter.interfaces.ChartScaleCallback;

import java.util.ArrayList;

public class ChartScaleDialog extends DialogFragment {
    /**
     * Holds the list from the inflated layout; it is assigned in onCreateDialog and used only
     * there.
     */
    private ListView chartScaleListView;

    /**
     * Optional; when null, a row click still saves the value but notifies no one.
     */
    private ChartScaleCallback onChooseListener;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),R.style.MyAlertDialogStyle);
        View customView = getActivity().getLayoutInflater().inflate(R.layout.dialog_set_chart_scale,null);


        builder.setView(customView).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {

                dismiss();
            }
        });

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        chartScaleListView = (ListView) customView.findViewById(R.id.chart_scale_list_view);

        // Row order here must match both switches below: row 0 is 1, row 1 is 3, row 2 is 6 and
        // row 3 is 12.
        ArrayList<String> chartScale = new ArrayList<>();
        chartScale.add(getString(R.string.scale_1));
        chartScale.add(getString(R.string.scale_3));
        chartScale.add(getString(R.string.scale_6));
        chartScale.add(getString(R.string.scale_12));
        final ThemesAdapter listAdapter = new ThemesAdapter(getActivity(),chartScale);

        chartScaleListView.setAdapter(listAdapter);

        listAdapter.setRowChecked(prefs.getInt("units",0));

        // Create the AlertDialog object and return it
        final AlertDialog dialog = builder.create();

        // Map the stored chart scale to its row in the list
        switch (PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt("chart_scale",1)){
            // A missing key reads as 1, so on first use row 0 is marked; a stored 6, for example,
            // hits this switch's case 6 and marks row 2.
            case (1):
                listAdapter.setRowChecked(0);
                break;
            case (3):
                listAdapter.setRowChecked(1);
                break;
            case (6):
                listAdapter.setRowChecked(2);
                break;
            case (12):
                listAdapter.setRowChecked(3);
                break;
            default:
                listAdapter.setRowChecked(4);
                break;

        }


        chartScaleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id ) {
                // The checked row moves at once, and the dialog stays open, so the user can change
                // the choice again before pressing OK.
                listAdapter.setRowChecked(position);
                Log.d("AltimeterBrandNewNewNew","Clicked pos: "+position);
                SharedPreferences.Editor e = prefs.edit();
                // For example, a tap on row 3 stores 12 and passes 12 to the listener; positions
                // outside 0 to 3 fall back to storing and reporting 1.
                switch (position) {


                    case (0):
                        e.putInt("chart_scale", 1);
                        // commit writes synchronously, so the preference already holds the new
                        // value when the listener runs and reads it back.
                        e.commit();
                        if (onChooseListener != null){
                            onChooseListener.onScaleChoosen(1);
                        }
                        break;
                    case (1):
                        e.putInt("chart_scale", 3);
                        e.commit();
                        if (onChooseListener != null){
                            onChooseListener.onScaleChoosen(3);
                        }
                        break;
                    case (2):
                        e.putInt("chart_scale", 6);
                        e.commit();
                        if (onChooseListener != null){
                            onChooseListener.onScaleChoosen(6);
                        }
                        break;
                    case (3):
                        e.putInt("chart_scale", 12);
                        e.commit();
                        if (onChooseListener != null){
                            onChooseListener.onScaleChoosen(12);
                        }
                        break;
                    default:
                        e.putInt("chart_scale", 1);
                        e.commit();
                        if (onChooseListener != null){
                            onChooseListener.onScaleChoosen(1);
                        }
                        break;

                }
            }

        });
        dialog.setOnShowListener( new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface arg0) {
            }
        });
        return dialog;
    }

    /**
     * Set this before the user taps a row; the listener receives the scale value, not the row
     * index.
     */
    public void setOnChooseListener(ChartScaleCallback onChooseListener) {
        this.onChooseListener = onChooseListener;
    }
}
