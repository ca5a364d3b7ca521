/*
 * Lists four chart time spans of 1, 3, 6 and 12 hours as radio rows, preselects the one matching
 * the saved "chart_scale" preference, and on each tap saves the span in hours and passes it to the
 * listener. The stored value is hours, not the row index, so the two switches translate between
 * list position and stored value in each direction.
 */
package dialogs;

import app.ui.adapter.RadioListAdapter;
import app.gpx.io.ViewColorUtils;
import com.rennenia.altimeter.interfaces.ChartScaleCallback;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.rennenia.altimeter.R;

import java.util.ArrayList;
import java.util.List;

public class ChartScaleDialog extends androidx.fragment.app.DialogFragment {

    private ListView listView;

    /**
     * Optional; every notify step checks it for null, so taps still save the scale without one.
     */
    private ChartScaleCallback listener;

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
                        ChartScaleDialog.this.dismiss();
                    }
                });

        final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        listView = converview.findViewById(R.id.dialog_list);

        // Row order fixes the mapping both switches use: row 0 is 1 hour, row 1 is 3, row 2 is 6
        // and row 3 is 12.
        ArrayList<String> charts = new ArrayList<>();
        charts.add(getString(R.string.active_last_hour));
        charts.add(getString(R.string.active_last_3_hours));
        charts.add(getString(R.string.active_last_6_hours));
        charts.add(getString(R.string.active_last_12_hours));

        final RadioListAdapter adapter = new RadioListAdapter(getActivity(), charts);
        listView.setAdapter(adapter);
        // This selection is replaced by the chart_scale switch below, which sets the position
        // again on every path.
        adapter.setSelectedPosition(sharedPrefs.getInt("units", 0));
        final AlertDialog dialog = builder.create();

        // Defaults to 1 hour, and so row 0, when nothing is stored; a stored 6, for example,
        // selects row 2.
        int chartScale = PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt("chart_scale", 1);

        // Stored scale is in hours; select the matching list entry
        switch (chartScale) {
            case 1:
                adapter.setSelectedPosition(0);
                break;
            case 3:
                adapter.setSelectedPosition(1);
                break;
            case 6:
                adapter.setSelectedPosition(2);
                break;
            case 12:
                adapter.setSelectedPosition(3);
                break;
            default:
                adapter.setSelectedPosition(4);
                break;
        }

        listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The radio mark moves at once, then the span is written and reported, so tapping
                // the same row again rewrites and re-reports the same value.
                adapter.setSelectedPosition(position);
                Log.d("AltimeterBrandNewNewNew", "Clicked pos: " + position);
                SharedPreferences.Editor editor = sharedPrefs.edit();
                switch (position){
                    case 0:
                        editor.putInt("chart_scale", 1);
                        // commit() writes synchronously, so the new scale is persisted before the
                        // listener is notified.
                        editor.commit();
                        if (listener!= null) {
                            listener.onScaleChoosen(1);
                        }
                        break;
                    case 1:
                        editor.putInt("chart_scale", 3);
                        editor.commit();
                        if (listener!= null) {
                            listener.onScaleChoosen(3);
                        }
                        break;
                    case 2:
                        editor.putInt("chart_scale", 6);
                        editor.commit();
                        if (listener!= null) {
                            listener.onScaleChoosen(6);
                        }
                        break;
                    case 3:
                        editor.putInt("chart_scale", 12);
                        editor.commit();
                        if (listener!= null) {
                            listener.onScaleChoosen(12);
                        }
                        break;
                    // The list has only four rows, so this branch falls back to the one-hour scale
                    // for any other position.
                    default:
                        editor.putInt("chart_scale", 1);
                        editor.commit();
                        if (listener!= null) {
                            listener.onScaleChoosen(1);
                        }
                        break;
                }
            }
        });

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
            }
        });

        return dialog;
    }

    /**
     * Set before the user taps a row; taps made while no listener is set are saved but not
     * reported.
     */
    public void setListener(ChartScaleCallback listener) {
        this.listener = listener;
    }
}
