/*
 * Builds the settings dialog: a two-row list choosing metric or imperial units, a row that opens
 * ChartScaleDialog, and checkboxes for keeping the screen on and for analytics. Each control first
 * shows its stored value from default shared preferences (or from Settings for analytics), writes
 * back as soon as it changes, and then has the host activity apply the change. The host must be
 * both a TabsActivity and an AltimeterBaseActivity, because the listeners cast getActivity() to
 * each. Every ChartScaleDialog opened here gets this dialog as its ChartScaleCallback, so a chosen
 * scale comes back through onScaleChoosen.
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
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.rennenia.altimeter.R;
import com.rennenia.altimeter.activities.AltimeterBaseActivity;
import com.rennenia.altimeter.activities.TabsActivity;
import com.rennenia.altimeter.adapters.ThemesAdapter;
import com.rennenia.altimeter.interfaces.ChartScaleCallback;
import com.rennenia.applib.logic.Settings;

import java.util.ArrayList;

public class SettingsDialog extends DialogFragment implements ChartScaleCallback {

    /**
     * Both are set in onCreateDialog. onScaleChoosen writes to chartScaleTv, so a scale callback
     * must not arrive before the dialog has been created.
     */
    private ListView themesListView;
    private TextView chartScaleTv;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);

        final View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_settings, null);
        // OK only dismisses, because every setting is already saved at the moment it changes.
        builder.setView(view).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        //checklist
        themesListView = (ListView) view.findViewById(R.id.themes_list_view);
        // init checklist
        ArrayList<String> themes = new ArrayList<>();
        themes.add(getString(R.string.metric));
        themes.add(getString(R.string.imperial));

        final ThemesAdapter listAdapter = new ThemesAdapter(getActivity(), themes);
        themesListView.setAdapter(listAdapter);
        // "units" defaults to 0, so the metric row is checked when nothing has been stored yet.
        listAdapter.setRowChecked(prefs.getInt("units", 0));

        LinearLayout chartScaleLayout = (LinearLayout) view.findViewById(R.id.chart_scale_layout);
        chartScaleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap opens a new ChartScaleDialog that reports back to onScaleChoosen. This
                // dialog never writes "chart_scale" itself.
                ChartScaleDialog dialog = new ChartScaleDialog();
                dialog.show(getActivity().getSupportFragmentManager(), "ChartScaleDialog");
                dialog.setOnChooseListener(SettingsDialog.this);

            }
        });

        chartScaleTv = (TextView) view.findViewById(R.id.settings_chart_scale_tv);
        // "chart_scale" holds a column count of 1, 3, 6 or 12 and defaults to 1. Any other stored
        // value, say 5, also shows the one-column label.
        int numberOfColumns = PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt("chart_scale", 1);

        switch (numberOfColumns) {
            case 1:
                chartScaleTv.setText(R.string.scale_1);
                break;
            case 3:
                chartScaleTv.setText(R.string.scale_3);
                break;
            case 6:
                chartScaleTv.setText(R.string.scale_6);
                break;
            case 12:
                chartScaleTv.setText(R.string.scale_12);
                break;
            default:
                chartScaleTv.setText(R.string.scale_1);
                break;
        }

        final CheckBox keepScreenOnCbx = (CheckBox) view.findViewById(R.id.dialog_keep_screen_on_cbx);
        keepScreenOnCbx.setChecked(prefs.getBoolean("keep_screen_on", false));
        keepScreenOnCbx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // commit writes the flag synchronously, before the activity's keepScreenOn or
                // removeKeepScreenOn runs.
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("keep_screen_on", isChecked);
                editor.commit();

                if (isChecked) {
                    ((TabsActivity)getActivity()).keepScreenOn();
                } else {
                    ((TabsActivity)getActivity()).removeKeepScreenOn();
                }

            }
        });

        final CheckBox analyticsCbx = view.findViewById(R.id.dialog_settings_analytics_cbx);
        analyticsCbx.setChecked(Settings.isAnalyticsOn(getActivity(), true));
        analyticsCbx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                Settings.setAnalyticsOn(getActivity(), isChecked);
            }
        });

        final AlertDialog dialog = builder.create();

        themesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row is checked first, then the choice is stored and the activity
                // converts every displayed value. For example, tapping row 1 stores units 1 and
                // calls convertAllToImperialUnits. Any position other than 0 counts as imperial.
                listAdapter.setRowChecked(position);

                SharedPreferences.Editor editor = prefs.edit();

                if (position == 0) {
                    editor.putInt("units", 0);
                    editor.commit();

                    ((AltimeterBaseActivity) getActivity()).convertAllToMetricUnits();

                } else {
                    editor.putInt("units", 1);
                    editor.commit();
                    ((AltimeterBaseActivity) getActivity()).convertAllToImperialUnits();
                }
            }
        });


        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialogInterface) {

            }
        });

        return dialog;
    }

    @Override
    public void onScaleChoosen(int scale) {
        // Uses the same mapping as onCreateDialog: 1, 3, 6 and 12 get their own labels, and
        // anything else gets the one-column label. It then calls setChartNumberOfFragments on the
        // host, which must be a TabsActivity.
        switch (scale) {
            case 1:
                chartScaleTv.setText(R.string.scale_1);
                break;
            case 3:
                chartScaleTv.setText(R.string.scale_3);
                break;
            case 6:
                chartScaleTv.setText(R.string.scale_6);
                break;
            case 12:
                chartScaleTv.setText(R.string.scale_12);
                break;
            default:
                chartScaleTv.setText(R.string.scale_1);
                break;
        }
        ((TabsActivity) getActivity()).setChartNumberOfFragments();
    }
}
