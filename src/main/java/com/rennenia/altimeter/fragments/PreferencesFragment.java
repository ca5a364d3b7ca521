/*
 * Builds the app's settings screen from one of two preference XML resources and keeps each
 * preference's summary, visibility and stored value in step with the rest of the app. When the
 * view is created, initPreferences reads the default SharedPreferences, writes an initial summary
 * for each list preference, and attaches change listeners. Those listeners write integer or
 * boolean keys to the same SharedPreferences. They then either send an intent broadcast, update
 * the AudioCuesManager and ChartManager singletons, or call methods on the host SettingsActivity.
 * Many preference keys exist only in the full-version XML, so every lookup of such a key is
 * guarded by Settings.isFullVersion. The themePreference field links setup to onViewCreated, which
 * can open the theme picker automatically when setShowTheme(true) was called before the view
 * appeared.
 */
package com.rennenia.altimeter.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceCategory;
import android.support.v7.preference.XpPreferenceFragment;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rennenia.altimeter.R;
import com.rennenia.altimeter.activities.SettingsActivity;
import com.rennenia.altimeter.helpers.AudioCuesManager;
import com.rennenia.altimeter.helpers.ChartManager;
import com.rennenia.altimeter.utils.LogUtils;
import com.rennenia.altimeter.utils.Settings;

import net.xpece.android.support.preference.CheckBoxPreference;

/**
 * Settings screen fragment whose work happens mostly in initPreferences. Summaries are set by hand
 * from stored integer codes rather than from the list preferences' own persisted strings.
 */
public class PreferencesFragment extends XpPreferenceFragment{

    /**
     * Set by setShowTheme before the view is created; onViewCreated checks it to decide whether to
     * open the theme list by itself.
     */
    private boolean showTheme;
    /**
     * Kept as a field because initPreferences assigns it during onCreateView, and onViewCreated,
     * which runs afterwards, clicks it.
     */
    private ListPreference themePreference;

    @Override
    public void onCreatePreferences2(Bundle savedInstanceState, String rootKey) {
        // The full and free builds inflate different XML trees, so the set of keys findPreference
        // can resolve depends on this same check, which initPreferences repeats before touching
        // full-only keys.
        if (Settings.isFullVersion(getContext())) {
            setPreferencesFromResource(R.xml.preferences, rootKey);
        } else {
            setPreferencesFromResource(R.xml.preferences_free, rootKey);
        }
    }

    public static PreferencesFragment newInstance(String root) {
        Bundle args = new Bundle();
        // This string is the argument key under which the support preference fragment looks up its
        // root screen key, so the value passed here reaches onCreatePreferences2 as rootKey.
        args.putString("android.support.v7.preference.PreferenceFragmentCompat.PREFERENCE_ROOT", root);
        PreferencesFragment fragment = new PreferencesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Calls super first so the preference hierarchy and list view exist before initPreferences
        // looks up preferences and sets summaries and listeners. Because this runs on each view
        // creation, the listeners are attached again every time.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        initPreferences();
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView v = getListView();
        // Hard-coded light grey list background, applied after the base class has created the
        // RecyclerView.
        v.setBackgroundColor(Color.parseColor("#f2f2f2"));
        // Sets canceled as the host activity's default result each time this view is created.
        getActivity().setResult(Activity.RESULT_CANCELED);
        // themePreference was assigned during onCreateView, which always runs before this method.
        // The null check covers a lookup that found no theme preference.
        if (showTheme && themePreference != null) {
            // A Handler built with no arguments uses the current thread's looper, which is the
            // main thread in this callback. Posting delays the click until the current layout pass
            // is done, so the theme list dialog opens over a finished screen.
            Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    themePreference.performClick();
                }
            });
        }
    }

    /**
     * Must be called before the view is created to take effect, because onViewCreated reads
     * showTheme only once.
     */
    public void setShowTheme(boolean show) {
        showTheme = show;
    }

    private void initPreferences() {
        // Every listener below captures this one SharedPreferences instance. Several of them read
        // back values they have just committed, so they depend on commit being synchronous.
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());

        final PreferenceCategory audioCategory = (PreferenceCategory) findPreference("audio_category");
        final ListPreference audioCuesPreference = (ListPreference) findPreference("audio_cues_preference");
        final ListPreference audioCuesDistancePreference = (ListPreference) findPreference("audio_cues_distance_frequency_preference");
        final ListPreference audioCuesTimePreference = (ListPreference) findPreference("audio_cues_time_frequency_preference");
        final ListPreference unitPreference = (ListPreference) findPreference("unit_preference");

        // The integer key "units" is 0 for metric and any other value for imperial. Example:
        // units=1 gives the summary R.string.imperial.
        if (prefs.getInt("units", 0) == 0) {
            unitPreference.setSummary(getString(R.string.metric));
        } else {
            unitPreference.setSummary(getString(R.string.imperial));
        }
        unitPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The list values must be the same localized strings shown to the user, because
                // the new value is compared with getString(R.string.metric) and is also used
                // directly as the summary.
                unitPreference.setSummary(newValue.toString());
                SharedPreferences.Editor editor = prefs.edit();
                if (newValue.toString().equals(getString(R.string.metric))) {
                    editor.putInt("units", 0);


                    // audio_cues_distance stores an index from 0 to 3, not a distance. Example:
                    // the default 1 becomes "1 km". An index outside 0–3 leaves the summary
                    // unchanged.
                    switch (prefs.getInt("audio_cues_distance", 1)) {
                        case 0:
                            audioCuesDistancePreference.setSummary("0.5 km");
                            break;
                        case 1:
                            audioCuesDistancePreference.setSummary("1 km");
                            break;
                        case 2:
                            audioCuesDistancePreference.setSummary("5 km");
                            break;
                        case 3:
                            audioCuesDistancePreference.setSummary("10 km");
                            break;
                    }
                    // Only the display entries change with units. The stored index stays the same,
                    // so the same index means 0.5/1/5/10 in whichever unit is active.
                    audioCuesDistancePreference.setEntries(getResources().getStringArray(R.array.audio_cues_distance_metric_entries_array));

                    if (Settings.isFullVersion(getContext())) {
                        // Looked up again here rather than captured, because the outer checkpoint
                        // preference is declared later in initPreferences.
                        ListPreference checkpointsPreference = (ListPreference) findPreference("checkpoints_preference");


                        int val = -1;

                        // Turns the stored string "1"–"7" into the index 0–6 used by the next
                        // switch. Example: the default "2" gives val 1, which selects
                        // checkpoints_array_2. Any other string leaves val at -1, so no summary is
                        // set.
                        switch (prefs.getString("checkpoints_preference", "2")) {
                            case "1":
                                val = 0;
                                break;
                            case "2":
                                val = 1;
                                break;
                            case "3":
                                val = 2;
                                break;
                            case "4":
                                val = 3;
                                break;
                            case "5":
                                val = 4;
                                break;
                            case "6":
                                val = 5;
                                break;
                            case "7":
                                val = 6;
                                break;
                        }

                        switch(val) {
                            case 0:
                                checkpointsPreference.setSummary(getString(R.string.checkpoints_array_1));
                                break;
                            case 1:
                                checkpointsPreference.setSummary(getString(R.string.checkpoints_array_2));
                                break;
                            case 2:
                                checkpointsPreference.setSummary(getString(R.string.checkpoints_array_3));
                                break;
                            case 3:
                                checkpointsPreference.setSummary(getString(R.string.checkpoints_array_4));
                                break;
                            case 4:
                                checkpointsPreference.setSummary(getString(R.string.checkpoints_array_5));
                                break;
                            case 5:
                                checkpointsPreference.setSummary(getString(R.string.checkpoints_array_6));
                                break;
                            case 6:
                                checkpointsPreference.setSummary(getString(R.string.checkpoints_array_7));
                                break;
                        }
                        // Swaps the checkpoint list entries to the metric wording so they match
                        // the new units.
                        checkpointsPreference.setEntries(getResources().getStringArray(R.array.checkpoints_array));
                        try {
                            Intent intent = new Intent();
                            intent.setAction("com.dranotia.altimeter.broadcast.CHECKPOINTS_SETTINGS_CHANGED");
                            // Sends the stored checkpoint mode as an int. A non-numeric stored
                            // string makes parseInt throw, and the catch stops this from aborting
                            // the units change.
                            intent.putExtra("mode", Integer.parseInt(prefs.getString("checkpoints_preference", "2")));
                            getContext().sendBroadcast(intent);
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // Imperial branch: the same steps as metric, but with mile labels and the
                    // arrays ending in _mi.
                    editor.putInt("units", 1);
                    switch (prefs.getInt("audio_cues_distance", 1)) {
                        case 0:
                            audioCuesDistancePreference.setSummary("0.5 mi");
                            break;
                        case 1:
                            audioCuesDistancePreference.setSummary("1 mi");
                            break;
                        case 2:
                            audioCuesDistancePreference.setSummary("5 mi");
                            break;
                        case 3:
                            audioCuesDistancePreference.setSummary("10 mi");
                            break;
                    }
                    // Imperial entries for the same four distance indexes, so index 2 now reads as
                    // five miles instead of five kilometres.
                    audioCuesDistancePreference.setEntries(getResources().getStringArray(R.array.audio_cues_distance_imperial_entries_array));

                    if (Settings.isFullVersion(getContext())) {
                        ListPreference checkpointsPreference = (ListPreference) findPreference("checkpoints_preference");

                        int val = -1;


                        // The same "1"–"7" to 0–6 mapping as the metric branch, used to select the
                        // _mi summary strings.
                        switch (prefs.getString("checkpoints_preference", "2")) {
                            case "1":
                                val = 0;
                                break;
                            case "2":
                                val = 1;
                                break;
                            case "3":
                                val = 2;
                                break;
                            case "4":
                                val = 3;
                                break;
                            case "5":
                                val = 4;
                                break;
                            case "6":
                                val = 5;
                                break;
                            case "7":
                                val = 6;
                                break;
                        }

                        switch(val) {
                            case 0:
                                checkpointsPreference.setSummary(getString(R.string.checkpoints_array_1_mi));
                                break;
                            case 1:
                                checkpointsPreference.setSummary(getString(R.string.checkpoints_array_2_mi));
                                break;
                            case 2:
                                checkpointsPreference.setSummary(getString(R.string.checkpoints_array_3_mi));
                                break;
                            case 3:
                                checkpointsPreference.setSummary(getString(R.string.checkpoints_array_4_mi));
                                break;
                            case 4:
                                checkpointsPreference.setSummary(getString(R.string.checkpoints_array_5_mi));
                                break;
                            case 5:
                                checkpointsPreference.setSummary(getString(R.string.checkpoints_array_6_mi));
                                break;
                            case 6:
                                checkpointsPreference.setSummary(getString(R.string.checkpoints_array_7_mi));
                                break;
                        }
                        // Swaps the checkpoint list entries to the mile wording.
                        checkpointsPreference.setEntries(getResources().getStringArray(R.array.checkpoints_array_mi));
                        try {
                            Intent intent = new Intent();
                            intent.setAction("com.dranotia.altimeter.broadcast.CHECKPOINTS_SETTINGS_CHANGED");
                            intent.putExtra("mode", Integer.parseInt(prefs.getString("checkpoints_preference", "2")));
                            getContext().sendBroadcast(intent);
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
                // Commits synchronously before the units broadcast, so receivers that read "units"
                // from SharedPreferences see the new value.
                editor.commit();
                try {
                    Intent intent = new Intent();
                    intent.setAction("com.dranotia.altimeter.broadcast.UNITS_SETTINGS_CHANGED");
                    getContext().sendBroadcast(intent);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                Log.d("Prefs", "New val: " + newValue.toString());
                // Returning true also lets the ListPreference persist newValue under its own key,
                // alongside the integer "units" key written above.
                return true;
            }
        });

        // Exists in both XML variants, unlike the full-only lookups inside the next block.
        final ListPreference chartScalePreference = (ListPreference) findPreference("chart_scale_preference");

        // Keys looked up inside this block are used only when the full-version XML was inflated.
        if (Settings.isFullVersion(getContext())) {
            final CheckBoxPreference autopausePreference = (CheckBoxPreference) findPreference("autopause");


            autopausePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // A CheckBoxPreference passes its new state as a Boolean. Each branch
                    // broadcasts that state in the "autopause" extra, and the try stops a failed
                    // send from blocking the change.
                    if ((Boolean)newValue) {
                        LogUtils.log("AUTOPAUSE TUNED ON");
                        try {
                            Intent intent = new Intent();
                            intent.setAction("com.dranotia.altimeter.broadcast.CHECKPOINTS_AUTOPAUSE_CHANGED");
                            intent.putExtra("autopause", true);
                            getContext().sendBroadcast(intent);
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    else {
                        LogUtils.log("AUTOPAUSE TUNED OFF");
                        try {
                            Intent intent = new Intent();
                            intent.setAction("com.dranotia.altimeter.broadcast.CHECKPOINTS_AUTOPAUSE_CHANGED");
                            intent.putExtra("autopause", false);
                            getContext().sendBroadcast(intent);
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return true;
                }
            });


            final ListPreference bottomViewPreference = (ListPreference) findPreference("bottom_view_preference");

            // "coordinates" is 0 to show coordinates and any other value to show sunrise/sunset,
            // matching the two summaries below.
            if (prefs.getInt("coordinates", 0) == 0) {
                bottomViewPreference.setSummary(getString(R.string.coordinates));
            } else {
                bottomViewPreference.setSummary(getString(R.string.sunrise_sunset));
            }
            bottomViewPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // As with units, the list values are the localized display strings, so
                    // newValue serves as both the summary and the comparison key.
                    bottomViewPreference.setSummary(newValue.toString());
                    SharedPreferences.Editor editor = prefs.edit();
                    if (newValue.toString().equals(getString(R.string.coordinates))) {
                        editor.putInt("coordinates", 0);
                    } else {
                        editor.putInt("coordinates", 1);
                    }
                    // Commits the integer code. Returning true lets the list preference persist
                    // its own string as well.
                    editor.commit();
                    Log.d("Prefs", "New val: " + newValue.toString());
                    return true;
                }
            });
        }
        // chart_scale stores the scale itself (1, 3, 6 or 12), not an index. The default 1 shows
        // scale_1, and any other stored number leaves the summary unset.
        switch (prefs.getInt("chart_scale", 1)) {
            case 1:
                chartScalePreference.setSummary(getString(R.string.scale_1));
                break;
            case 3:
                chartScalePreference.setSummary(getString(R.string.scale_3));
                break;
            case 6:
                chartScalePreference.setSummary(getString(R.string.scale_6));
                break;
            case 12:
                chartScalePreference.setSummary(getString(R.string.scale_12));
                break;
        }

        chartScalePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                chartScalePreference.setSummary(newValue.toString());
                SharedPreferences.Editor editor = prefs.edit();
                // A value that matches none of the four strings writes nothing, so the commit
                // below leaves chart_scale as it was.
                if (newValue.toString().equals(getString(R.string.scale_1))) {
                    editor.putInt("chart_scale", 1);
                }
                else if (newValue.toString().equals(getString(R.string.scale_3))) {
                    editor.putInt("chart_scale", 3);
                }
                else if (newValue.toString().equals(getString(R.string.scale_6))) {
                    editor.putInt("chart_scale", 6);
                }
                else if (newValue.toString().equals(getString(R.string.scale_12))) {
                    editor.putInt("chart_scale", 12);
                }
                editor.commit();
                Log.d("Prefs", "New val: " + newValue.toString());
                return true;
            }
        });

        themePreference = (ListPreference) findPreference("theme_preference");

        // Any theme other than BLACK and LIGHT falls to the last branch and shows the dark_old
        // summary.
        if (Settings.getTheme(getContext()) == Settings.Theme.BLACK) {
            themePreference.setSummary(getString(R.string.dark));
        }
        else if (Settings.getTheme(getContext()) == Settings.Theme.LIGHT) {
            themePreference.setSummary(getString(R.string.light));
        }
        else {
            themePreference.setSummary(getString(R.string.dark_old));
        }
        themePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Unlike the other lists, theme values are fixed codes rather than localized
                // strings: "0" is light, "1" is black, and any other value is BLACK_OLD.
                if (newValue.toString().equals("0")) {
                    Settings.setTheme(getContext(), Settings.Theme.LIGHT);
                    themePreference.setSummary(getString(R.string.light));
                    // The cast to SettingsActivity sits inside a try with an empty catch, so the
                    // stored theme and summary still change even if the host is not a
                    // SettingsActivity or the call throws.
                    try {
                        ((SettingsActivity)getActivity()).setLightTheme();
                    }
                    catch (Exception e) {

                    }
                }
                else if (newValue.toString().equals("1")) {
                    Settings.setTheme(getContext(), Settings.Theme.BLACK);
                    themePreference.setSummary(getString(R.string.dark));
                    // Same guarded call as the light branch, switching the host to the black
                    // theme.
                    try {
                        ((SettingsActivity)getActivity()).setBlackTheme();
                    }
                    catch (Exception e) {

                    }
                }
                else {
                    Settings.setTheme(getContext(), Settings.Theme.BLACK_OLD);
                    themePreference.setSummary(getString(R.string.dark_old));
                    // Same guarded call, switching the host to the old dark theme.
                    try {
                        ((SettingsActivity)getActivity()).setBlackOldTheme();
                    }
                    catch (Exception e) {

                    }
                }
                return true;
            }
        });

        if (Settings.isFullVersion(getContext())) {
            // Declared final so its change listener below can update its summary.
            final ListPreference checkpointsPreference = (ListPreference) findPreference("checkpoints_preference");
            // Chooses metric or mile summaries and entries from "units", matching what the units
            // listener sets on a later change. Example: units 0 with stored "3" gives
            // checkpoints_array_3.
            if (prefs.getInt("units", 0) == 0) {
                switch (prefs.getString("checkpoints_preference", "2")) {
                    case "1":
                        checkpointsPreference.setSummary(getString(R.string.checkpoints_array_1));
                        break;
                    case "2":
                        checkpointsPreference.setSummary(getString(R.string.checkpoints_array_2));
                        break;
                    case "3":
                        checkpointsPreference.setSummary(getString(R.string.checkpoints_array_3));
                        break;
                    case "4":
                        checkpointsPreference.setSummary(getString(R.string.checkpoints_array_4));
                        break;
                    case "5":
                        checkpointsPreference.setSummary(getString(R.string.checkpoints_array_5));
                        break;
                    case "6":
                        checkpointsPreference.setSummary(getString(R.string.checkpoints_array_6));
                        break;
                    case "7":
                        checkpointsPreference.setSummary(getString(R.string.checkpoints_array_7));
                        break;
                }
                checkpointsPreference.setEntries(getResources().getStringArray(R.array.checkpoints_array));

            } else {
                // Imperial units: the same "1"–"7" keys, mapped to the _mi summary strings.
                switch (prefs.getString("checkpoints_preference", "2")) {
                    case "1":
                        checkpointsPreference.setSummary(getString(R.string.checkpoints_array_1_mi));
                        break;
                    case "2":
                        checkpointsPreference.setSummary(getString(R.string.checkpoints_array_2_mi));
                        break;
                    case "3":
                        checkpointsPreference.setSummary(getString(R.string.checkpoints_array_3_mi));
                        break;
                    case "4":
                        checkpointsPreference.setSummary(getString(R.string.checkpoints_array_4_mi));
                        break;
                    case "5":
                        checkpointsPreference.setSummary(getString(R.string.checkpoints_array_5_mi));
                        break;
                    case "6":
                        checkpointsPreference.setSummary(getString(R.string.checkpoints_array_6_mi));
                        break;
                    case "7":
                        checkpointsPreference.setSummary(getString(R.string.checkpoints_array_7_mi));
                        break;
                }
                // Mile wording for the entries, so the list matches the summary chosen above.
                checkpointsPreference.setEntries(getResources().getStringArray(R.array.checkpoints_array_mi));
            }

            checkpointsPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    LogUtils.log("new val: "+newValue.toString());
                    // newValue is the checkpoint code "1"–"7". The units check is made at change
                    // time, so a units switch made earlier on this screen is taken into account.
                    switch(newValue.toString()) {
                        case "1":
                            checkpointsPreference.setSummary(getString(prefs.getInt("units", 0) == 0 ? R.string.checkpoints_array_1 : R.string.checkpoints_array_1_mi));
                            break;
                        case "2":
                            checkpointsPreference.setSummary(getString(prefs.getInt("units", 0) == 0 ? R.string.checkpoints_array_2 : R.string.checkpoints_array_2_mi));
                            break;
                        case "3":
                            checkpointsPreference.setSummary(getString(prefs.getInt("units", 0) == 0 ? R.string.checkpoints_array_3 : R.string.checkpoints_array_3_mi));
                            break;
                        case "4":
                            checkpointsPreference.setSummary(getString(prefs.getInt("units", 0) == 0 ? R.string.checkpoints_array_4 : R.string.checkpoints_array_4_mi));
                            break;
                        case "5":
                            checkpointsPreference.setSummary(getString(prefs.getInt("units", 0) == 0 ? R.string.checkpoints_array_5 : R.string.checkpoints_array_5_mi));
                            break;
                        case "6":
                            checkpointsPreference.setSummary(getString(prefs.getInt("units", 0) == 0 ? R.string.checkpoints_array_6 : R.string.checkpoints_array_6_mi));
                            break;
                        case "7":
                            checkpointsPreference.setSummary(getString(prefs.getInt("units", 0) == 0 ? R.string.checkpoints_array_7 : R.string.checkpoints_array_7_mi));
                            break;
                    }
                    try {
                        Intent intent = new Intent();
                        intent.setAction("com.dranotia.altimeter.broadcast.CHECKPOINTS_SETTINGS_CHANGED");
                        // Sends the newly chosen mode, not the stored one: the list preference
                        // persists newValue only after this listener returns true.
                        intent.putExtra("mode", Integer.parseInt(newValue.toString()));
                        getContext().sendBroadcast(intent);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
            });


            final CheckBoxPreference addAltitudePreference = (CheckBoxPreference) findPreference("add_altitude");
            // The checkbox state is set from the stored boolean, defaulting to true. The listener
            // only accepts the change, so the checkbox saves its own value under the same key.
            addAltitudePreference.setChecked(prefs.getBoolean("add_altitude", true));
            addAltitudePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    return true;
                }
            });


            final CheckBoxPreference addCoordinatesPreference = (CheckBoxPreference) findPreference("add_gps_coordinates");
            // Same pattern as add_altitude: the default is true and the preference saves its own
            // value.
            addCoordinatesPreference.setChecked(prefs.getBoolean("add_gps_coordinates", true));
            addCoordinatesPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    return true;
                }
            });

            final CheckBoxPreference addLocationPreference = (CheckBoxPreference) findPreference("add_location");
            // Same pattern: shown checked by default and saved by the preference itself.
            addLocationPreference.setChecked(prefs.getBoolean("add_location", true));
            addLocationPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    return true;
                }
            });

            final CheckBoxPreference addDateAndTimePreference = (CheckBoxPreference) findPreference("add_date_and_time");
            // The only one of these four that defaults to unchecked (false).
            addDateAndTimePreference.setChecked(prefs.getBoolean("add_date_and_time", false));
            addDateAndTimePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    return true;
                }
            });
        }

        // Initial distance summary, using the same index-to-label tables as the units listener.
        // Example: units 1 and index 3 gives "10 mi".
        if (prefs.getInt("units", 0) == 0) {
            switch (prefs.getInt("audio_cues_distance", 1)) {
                case 0:
                    audioCuesDistancePreference.setSummary("0.5 km");
                    break;
                case 1:
                    audioCuesDistancePreference.setSummary("1 km");
                    break;
                case 2:
                    audioCuesDistancePreference.setSummary("5 km");
                    break;
                case 3:
                    audioCuesDistancePreference.setSummary("10 km");
                    break;
            }
        } else {
            switch (prefs.getInt("audio_cues_distance", 1)) {
                case 0:
                    audioCuesDistancePreference.setSummary("0.5 mi");
                    break;
                case 1:
                    audioCuesDistancePreference.setSummary("1 mi");
                    break;
                case 2:
                    audioCuesDistancePreference.setSummary("5 mi");
                    break;
                case 3:
                    audioCuesDistancePreference.setSummary("10 mi");
                    break;
            }
        }
        // audio_cues_time is an index from 0 to 4 into 5, 10, 15, 30 and 60 minutes. The default 1
        // shows "10 min", and any other value leaves the summary unset.
        switch (prefs.getInt("audio_cues_time", 1)) {
            case 0:
                audioCuesTimePreference.setSummary("5 min");
                break;
            case 1:
                audioCuesTimePreference.setSummary("10 min");
                break;
            case 2:
                audioCuesTimePreference.setSummary("15 min");
                break;
            case 3:
                audioCuesTimePreference.setSummary("30 min");
                break;
            case 4:
                audioCuesTimePreference.setSummary("60 min");
                break;
        }

        // Entries follow the current units, so the distance list matches the summary set above.
        if (prefs.getInt("units", 0) == 0) {
            audioCuesDistancePreference.setEntries(getResources().getStringArray(R.array.audio_cues_distance_metric_entries_array));
        } else {
            audioCuesDistancePreference.setEntries(getResources().getStringArray(R.array.audio_cues_distance_imperial_entries_array));
        }


        // "audio_cues" is 0 for none, 1 for distance and any other value for time. Only the
        // sub-preference for the active mode is left in the category. The two sub-preferences are
        // held in locals so they can be added back after removal.
        if (prefs.getInt("audio_cues", 0) == 0) {
            audioCuesPreference.setSummary(getString(R.string.none));
            audioCategory.removePreference(audioCuesDistancePreference);
            audioCategory.removePreference(audioCuesTimePreference);
        }
        else if (prefs.getInt("audio_cues", 0) == 1) {
            audioCuesPreference.setSummary(getString(R.string.distance));
            audioCategory.addPreference(audioCuesDistancePreference);
            audioCategory.removePreference(audioCuesTimePreference);
        }
        else {
            audioCuesPreference.setSummary(getString(R.string.time));
            audioCategory.addPreference(audioCuesTimePreference);
            audioCategory.removePreference(audioCuesDistancePreference);
        }

        audioCuesDistancePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                SharedPreferences.Editor editor = prefs.edit();
                // newValue is the bare number string from the entry values, such as "5", and the
                // unit suffix comes from "units". Example: "5" with units 1 shows "5 mi" and
                // stores index 2.
                audioCuesDistancePreference.setSummary(newValue.toString() + (prefs.getInt("units", 0) == 0 ? " km" : " mi"));
                switch (newValue.toString()) {
                    case "0.5":
                        editor.putInt("audio_cues_distance", 0);
                        break;
                    case "1":
                        editor.putInt("audio_cues_distance", 1);
                        break;
                    case "5":
                        editor.putInt("audio_cues_distance", 2);
                        break;
                    case "10":
                        editor.putInt("audio_cues_distance", 3);
                        break;
                }
                // Committed before the chain below reads the index back. An unrecognised value
                // writes nothing, so the previous index is used.
                editor.commit();

                // Turns the index into meters, treating the numbers as kilometres first: 0→500,
                // 1→1000, 2→5000, and 3 or anything else→10000.
                int distanceInMeters;
                if (prefs.getInt("audio_cues_distance", 1) == 0) {
                    distanceInMeters = 500;
                }
                else if (prefs.getInt("audio_cues_distance", 1) == 1) {
                    distanceInMeters = 1000;
                }
                else if (prefs.getInt("audio_cues_distance", 1) == 2) {
                    distanceInMeters = 5000;
                }
                else {
                    distanceInMeters = 10000;
                }
                if (prefs.getInt("units", 0) == 1) {
                    // With units 1, the value is in miles, so it is divided by 0.621371192 and
                    // truncated. For example, 1000 becomes 1609 and 500 becomes 804.
                    distanceInMeters = (int)(distanceInMeters / 0.621371192);
                }
                // AudioCuesManager is a shared singleton, so the new spacing takes effect wherever
                // cues are being counted, not only on this screen.
                AudioCuesManager audioCuesManager = AudioCuesManager.getInstance();
                audioCuesManager.setDistanceInMetersToBeep(distanceInMeters);
                return true;
            }
        });

        audioCuesTimePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                SharedPreferences.Editor editor = prefs.edit();
                // Time values are full labels such as "15 min". They are used directly as the
                // summary and matched exactly in the switch.
                audioCuesTimePreference.setSummary(newValue.toString());
                switch (newValue.toString()) {
                    case "5 min":
                        editor.putInt("audio_cues_time", 0);
                        break;
                    case "10 min":
                        editor.putInt("audio_cues_time", 1);
                        break;
                    case "15 min":
                        editor.putInt("audio_cues_time", 2);
                        break;
                    case "30 min":
                        editor.putInt("audio_cues_time", 3);
                        break;
                    case "60 min":
                        editor.putInt("audio_cues_time", 4);
                        break;
                }
                // Committed before being read back. An unmatched label keeps the old index.
                editor.commit();

                // Index to seconds: 0→300, 1→600, 2→900, 3→1800, and 4 or anything else→3600.
                // Example: "15 min" stores 2 and sets 900.
                int timeInSeconds;
                if (prefs.getInt("audio_cues_time", 1) == 0) {
                    timeInSeconds = 300;
                }
                else if (prefs.getInt("audio_cues_time", 1) == 1) {
                    timeInSeconds = 600;
                }
                else if (prefs.getInt("audio_cues_time", 1) == 2) {
                    timeInSeconds = 900;
                }
                else if (prefs.getInt("audio_cues_time", 1) == 3) {
                    timeInSeconds = 1800;
                }
                else {
                    timeInSeconds = 3600;
                }
                AudioCuesManager audioCuesManager = AudioCuesManager.getInstance();
                audioCuesManager.setTimeInSecondsToBeep(timeInSeconds);
                return true;
            }
        });

        // Switching cue mode updates the stored code, which sub-preference is visible, and the
        // AudioCuesManager state. Distance and time lengths come from their own stored indexes.
        audioCuesPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                AudioCuesManager audioCuesManager = AudioCuesManager.getInstance();

                audioCuesPreference.setSummary(newValue.toString());
                SharedPreferences.Editor editor = prefs.edit();
                // Compared with localized strings, like the units and coordinates lists. Any value
                // that is neither none nor distance is treated as time.
                if (newValue.toString().equals(getString(R.string.none))) {
                    editor.putInt("audio_cues", 0);
                    audioCategory.removePreference(audioCuesDistancePreference);
                    audioCategory.removePreference(audioCuesTimePreference);
                    // Turns cues off but leaves the manager's mode and intervals as they were.
                    audioCuesManager.setCuesOn(false);
                }
                else if (newValue.toString().equals(getString(R.string.distance))) {
                    editor.putInt("audio_cues", 1);
                    audioCategory.addPreference(audioCuesDistancePreference);
                    audioCategory.removePreference(audioCuesTimePreference);

                    audioCuesManager.setCuesOn(true);
                    // The mode is set before the distance, so the manager is in distance mode when
                    // it receives the new spacing.
                    audioCuesManager.setMode(AudioCuesManager.Mode.DISTANCE);

                    // Same index-to-meters table as the distance listener above.
                    int distanceInMeters;
                    if (prefs.getInt("audio_cues_distance", 1) == 0) {
                        distanceInMeters = 500;
                    }
                    else if (prefs.getInt("audio_cues_distance", 1) == 1) {
                        distanceInMeters = 1000;
                    }
                    else if (prefs.getInt("audio_cues_distance", 1) == 2) {
                        distanceInMeters = 5000;
                    }
                    else {
                        distanceInMeters = 10000;
                    }
                    if (prefs.getInt("units", 0) == 1) {
                        // Miles to meters as in the distance listener. For example, 5000 becomes
                        // 8046 and 10000 becomes 16093 after truncation.
                        distanceInMeters = (int)(distanceInMeters / 0.621371192);
                    }
                    audioCuesManager.setDistanceInMetersToBeep(distanceInMeters);
                }
                else {
                    editor.putInt("audio_cues", 2);
                    audioCategory.addPreference(audioCuesTimePreference);
                    audioCategory.removePreference(audioCuesDistancePreference);

                    audioCuesManager.setCuesOn(true);
                    audioCuesManager.setMode(AudioCuesManager.Mode.TIME);

                    int timeInSeconds;
                    if (prefs.getInt("audio_cues_time", 1) == 0) {
                        timeInSeconds = 300;
                    }
                    else if (prefs.getInt("audio_cues_time", 1) == 1) {
                        timeInSeconds = 600;
                    }
                    else if (prefs.getInt("audio_cues_time", 1) == 2) {
                        timeInSeconds = 900;
                    }
                    else if (prefs.getInt("audio_cues_time", 1) == 3) {
                        timeInSeconds = 1800;
                    }
                    else {
                        timeInSeconds = 3600;
                    }

                    // Align the last beep to the most recent full interval of activity time
                    long lastTimeToSet = (int)(ChartManager.getInstance().getActivityTime() / (1000 * timeInSeconds)) * (1000 * timeInSeconds);
                    // Example: with 600 s intervals, an activity time of 1,250,000 ms divided by
                    // 600,000 truncates to 2, giving 1,200,000. The next beep then falls on the
                    // next full interval instead of right away.
                    audioCuesManager.setLastTimeBeep(lastTimeToSet);
                    audioCuesManager.setTimeInSecondsToBeep(timeInSeconds);
                }
                // Committed after the manager is updated. The reads above use the distance and
                // time keys, not "audio_cues", so this order does not affect them.
                editor.commit();
                Log.d("Prefs", "New val: " + newValue.toString());
                return true;
            }
        });

        final CheckBoxPreference batterySavePreference = (CheckBoxPreference) findPreference("battery_save");
        // Defaults to off. The listener saves the boolean itself and then forwards it to the host
        // activity.
        batterySavePreference.setChecked(prefs.getBoolean("battery_save", false));
        batterySavePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("battery_save", (boolean)newValue);
                editor.commit();
                ((SettingsActivity)getActivity()).setBatterySave((boolean)newValue);
                // Turning on starts the dim timer and dims right away with .05f. Turning off only
                // cancels the timer. These casts assume the host is a SettingsActivity.
                if ((boolean)newValue) {
                    ((SettingsActivity)getActivity()).initScreenDimTimer();
                    ((SettingsActivity)getActivity()).dimScreen(.05f);
                }
                else {
                    ((SettingsActivity)getActivity()).cancelScreenDimTimer();
                }
                return true;
            }
        });

        final CheckBoxPreference keepScreenOnPreference = (CheckBoxPreference) findPreference("keep_screen_on");
        // Defaults to off. The value is saved first, and then the host keeps the screen on or
        // stops keeping it on.
        keepScreenOnPreference.setChecked(prefs.getBoolean("keep_screen_on", false));
        keepScreenOnPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("keep_screen_on", (boolean)newValue);
                editor.commit();
                if ((boolean)newValue) {
                    ((SettingsActivity)getActivity()).keepScreenOn();
                }
                else {
                    ((SettingsActivity)getActivity()).removeKeepScreenOn();
                }
                return true;
            }
        });

        final CheckBoxPreference sendStatsPreference = (CheckBoxPreference) findPreference("googleanalytics");
        // This checkbox is read from and written to the applib Settings class, not to the
        // SharedPreferences used above. It defaults to on.
        sendStatsPreference.setChecked(com.rennenia.applib.logic.Settings.isAnalyticsOn(getContext(), true));
        sendStatsPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                com.rennenia.applib.logic.Settings.setAnalyticsOn(getContext(), (Boolean)newValue);
                return true;
            }
        });
        Log.d("AltimeterHistory", ":OOOOOOOOOOOOOOO");
    }
}
