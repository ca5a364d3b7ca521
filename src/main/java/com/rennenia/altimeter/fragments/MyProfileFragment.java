/*
 * Shows the user profile preferences (gender, activity type and body weight) and keeps each
 * summary in step with the stored value. It loads one of two layouts depending on the stored
 * "units" value. It also pushes activity and weight changes into the Settings, AltimeterData and
 * TrackerDataManager singletons. Weight is kept under two keys, "weight" in kilograms and
 * "weight_imperial" in pounds: whichever one the user edits, the listener writes the converted
 * value to the other. Gender and weight changes set a flag that a host can read through
 * isSettingsChanged.
 */
package com.rennenia.altimeter.fragments;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.XpPreferenceFragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.rennenia.altimeter.R;
import com.rennenia.altimeter.utils.AltimeterData;
import com.rennenia.altimeter.utils.Settings;
import com.rennenia.altimeter.utils.UnitConverter;
import com.rennenia.altimeter.views.EditDecimalPreference;
import com.dranotia.exalocation.managers.TrackerDataManager;

public class MyProfileFragment extends XpPreferenceFragment {

    /**
     * Set to true when a gender or weight change is accepted and never cleared inside the
     * fragment; activity type changes do not set it.
     */
    private boolean settingsChanged;

    @Override
    public void onCreatePreferences2(Bundle bundle, String s) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getContext());
        // A stored units value of 0 picks the metric layout, which holds the "weight" preference;
        // any other value picks the imperial layout with "weight_imperial". initPreferences
        // repeats the same test to choose which key to look up, so the two tests must stay in
        // agreement.
        if(pref.getInt("units", 0) == 0)
            setPreferencesFromResource(R.xml.my_profile_preferences, s);
        else
            setPreferencesFromResource(R.xml.my_profile_preferences_imperial, s);
    }

    public static MyProfileFragment newInstance(String key){
        Bundle bundle = new Bundle();
        // Stores key under the argument name that PreferenceFragmentCompat reads as its root key,
        // so only the screen with that key is shown; it arrives in onCreatePreferences2 as s.
        bundle.putString("android.support.v7.preference.PreferenceFragmentCompat.PREFERENCE_ROOT", key);
        MyProfileFragment fragment = new MyProfileFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super.onViewCreated, when the list view exists, and after
        // onCreatePreferences2 has inflated the hierarchy, so findPreference in initPreferences
        // can resolve the keys.
        RecyclerView rv = getListView();
        rv.setBackgroundColor(Color.parseColor("#f2f2f2"));

        initPreferences();
    }

    public boolean isSettingsChanged() {
        return settingsChanged;
    }

    private void initPreferences() {
        final ListPreference genderPreference = (ListPreference) findPreference("gender");
        // "0" is also the default when nothing is stored, and any other stored value is shown as
        // woman.
        if (getPreferenceManager().getSharedPreferences().getString("gender", "0").equalsIgnoreCase("0")) {
            genderPreference.setSummary(getString(R.string.man));
        } else {
            genderPreference.setSummary(getString(R.string.woman));
        }

        genderPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The stored value still holds the old choice while this runs, so the summary is
                // set from newValue; returning true lets the ListPreference save it.
                if(newValue.toString().equals("0")){
                   genderPreference.setSummary(getString(R.string.man));
                }else{
                    genderPreference.setSummary(getString(R.string.woman));
                }
                settingsChanged = true;
                return true;
            }
        });

        final ListPreference activityPreference = (ListPreference) findPreference("activity_preference");
        // Only "0", "1" and "2" set a summary; any other stored value leaves the summary as it
        // was.
        if (getPreferenceManager().getSharedPreferences().getString("activity_preference", "0").equals("0")) {
            activityPreference.setSummary(getString(R.string.hike));
        } else if (getPreferenceManager().getSharedPreferences().getString("activity_preference", "0").equals("1")) {
            activityPreference.setSummary(getString(R.string.running));
        } else if (getPreferenceManager().getSharedPreferences().getString("activity_preference", "0").equals("2")) {
            activityPreference.setSummary(getString(R.string.bike));
        }

        activityPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Any value other than "0" or "1" becomes cycling. The type is written to Settings
                // and AltimeterData first because the tracker mapping below reads it back from
                // AltimeterData.
                if (newValue.toString().equals("0")) {
                    Settings.setActivityType(getContext(), Settings.ActivityType.HIKING);
                    AltimeterData.getInstance().setActivityType(Settings.ActivityType.HIKING);
                    activityPreference.setSummary(getString(R.string.hike));
                }else if (newValue.toString().equals("1")) {
                    Settings.setActivityType(getContext(), Settings.ActivityType.RUNNING);
                    AltimeterData.getInstance().setActivityType(Settings.ActivityType.RUNNING);
                    activityPreference.setSummary(getString(R.string.running));
                }else{
                    Settings.setActivityType(getContext(), Settings.ActivityType.CYCLING);
                    AltimeterData.getInstance().setActivityType(Settings.ActivityType.CYCLING);
                    activityPreference.setSummary(getString(R.string.bike));
                }

                // Falls back to 70 kg if "weight" is missing or does not parse. Commas are
                // swapped for dots, so a value like "70,5" is read as 70.5.
                float userWeightInKg = 70;

                try {
                    userWeightInKg = Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(getContext()).getString("weight", "70").replaceAll(",", "."));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // TrackerDataManager has its own ActivityType enum, so the Settings type is mapped
                // onto it one to one after the stored weight in kilograms is handed to
                // getInstance.
                TrackerDataManager trackerDataManager = TrackerDataManager.getInstance(userWeightInKg);
                if (AltimeterData.getInstance().getActivityType() == Settings.ActivityType.HIKING) {
                    trackerDataManager.setActivityType(TrackerDataManager.ActivityType.HIKING);
                }else if (AltimeterData.getInstance().getActivityType() == Settings.ActivityType.RUNNING) {
                    trackerDataManager.setActivityType(TrackerDataManager.ActivityType.RUNNING);
                }else if (AltimeterData.getInstance().getActivityType() == Settings.ActivityType.CYCLING) {
                    trackerDataManager.setActivityType(TrackerDataManager.ActivityType.CYCLING);
                }
                return true;
            }
        });

        if(PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("units", 0) == 0) {
            final EditDecimalPreference weightPreference = (EditDecimalPreference) findPreference("weight");
            // Shown with one decimal, so a stored "70" appears as 70.0 followed by the kg string.
            float weightInKg = Float.parseFloat(getPreferenceManager().getSharedPreferences().getString("weight", "70").replaceAll(",", "."));
            weightPreference.setSummary(String.format("%.1f %s", weightInKg, getString(R.string.kg)));
            weightPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Text that does not parse shows the wrong_format toast and returns false, so
                    // the preference keeps its previous value.
                    float newWeight = 0;
                    try {
                        newWeight = Float.parseFloat(newValue.toString().replaceAll(",", "."));
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getContext(), getString(R.string.wrong_format), Toast.LENGTH_LONG).show();
                        return false;
                    }

                    // Only values above 1000 are rejected; 1000 itself is accepted.
                    if(newWeight > 1000){
                        Toast.makeText(getContext(), getString(R.string.wrong_value), Toast.LENGTH_LONG).show();
                        return false;
                    }

                    weightPreference.setSummary(String.format("%.1f %s", newWeight, getString(R.string.kg)));
                    // Mirrors the accepted weight into "weight_imperial" as pounds with one
                    // decimal, so switching units shows a matching value. String.format uses the
                    // default locale and may write a comma, which is why every reader swaps commas
                    // for dots; commit writes synchronously.
                    PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putString("weight_imperial", String.format("%.1f", UnitConverter.kgToLbs(newWeight))).commit();

                    // Set user weight in TrackerDataManager
                    TrackerDataManager trackerDataManager = TrackerDataManager.getInstance(newWeight);
                    // Hands the new mass to the tracker right away instead of waiting for an
                    // activity change to read the preference again.
                    trackerDataManager.setUserMassInKg(newWeight);

                    settingsChanged = true;


                    return true;
                }
            });
        }else{
            // Imperial branch: same parsing, toasts and 1000 cap as the metric one, but the number
            // entered and the cap are in pounds.
            final EditDecimalPreference weightPreference = (EditDecimalPreference) findPreference("weight_imperial");
            float weightInLbs = Float.parseFloat(getPreferenceManager().getSharedPreferences().getString("weight_imperial", "155").replaceAll(",", "."));
            weightPreference.setSummary(String.format("%.1f %s", weightInLbs, getString(R.string.lbs)));
            weightPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    float newWeight = 0;
                    try {
                        newWeight = Float.parseFloat(newValue.toString().replaceAll(",", "."));
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getContext(), getString(R.string.wrong_format), Toast.LENGTH_LONG).show();
                        return false;
                    }

                    if(newWeight > 1000){
                        Toast.makeText(getContext(), getString(R.string.wrong_value), Toast.LENGTH_LONG).show();
                        return false;
                    }

                    weightPreference.setSummary(String.format("%.1f %s", newWeight, getString(R.string.lbs)));
                    // Stores the kilogram equivalent under "weight", the key the activity listener
                    // reads, so the tracker always receives kilograms whichever unit was edited.
                    PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putString("weight", String.format("%.1f", UnitConverter.lbsToKg(newWeight))).commit();

                    // Set user weight in TrackerDataManager
                    TrackerDataManager trackerDataManager = TrackerDataManager.getInstance(UnitConverter.lbsToKg(newWeight));
                    trackerDataManager.setUserMassInKg(UnitConverter.lbsToKg(newWeight));

                    settingsChanged = true;


                    return true;
                }
            });

        }
    }
}
