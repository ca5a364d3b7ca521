/*
 * Runs the user profile settings screen: gender, activity type and body weight.
 * onCreatePreferences picks the metric or imperial XML from the units setting. setupPreferences,
 * called from onViewCreated, fills the summaries and attaches listeners, repeating that units
 * check to look up the matching weight key. Weight is kept in two string preferences, kilograms
 * under weight and pounds under weight_imperial. The preference the user edits persists itself,
 * and its listener writes the converted copy to the other key. Gender and weight edits raise the
 * flag that isChanged reports; activity edits do not.
 */
package app.altitude.map;

import com.rennenia.altimeter.utils.AltimeterData;
import app.gpx.io.AppPreferences;
import app.gpx.io.UnitConverter;
import app.gpx.io.ViewColorUtils;

import calories.CalorieTracker;

import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.rennenia.altimeter.R;
import com.rennenia.altimeter.views.EditDecimalPreference;

import java.util.Locale;


public class UserPreferencesFragment extends PreferenceFragmentCompat {

    /**
     * Set to true by the gender and weight listeners and never cleared here, so the host can tell
     * whether the profile was edited on this instance.
     */
    private boolean changed;

    private void setupPreferences() {

        final ListPreference selGenderPref = (ListPreference) findPreference("gender");

        // A stored gender of 0, or none, shows as man; every other value shows as woman.
        if (getPreferenceManager().getSharedPreferences().getString("gender", "0").equalsIgnoreCase("0"))
            selGenderPref.setSummary(getString(R.string.menu_user_man));
        else
            selGenderPref.setSummary(getString(R.string.menu_user_woman));

        selGenderPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (newValue.toString().equals("0"))
                    selGenderPref.setSummary(getString(R.string.menu_user_man));
                else
                    selGenderPref.setSummary(getString(R.string.menu_user_woman));

                changed = true;
                
                return true;
            }
        });

        final ListPreference activityPreference = (ListPreference) findPreference("activity_preference");

        // Stored values 0, 1 and 2 map to hiking, running and cycling. Any other value leaves the
        // summary from the XML unchanged.
        if (getPreferenceManager().getSharedPreferences().getString("activity_preference", "0").equals("0"))
            activityPreference.setSummary(getString(R.string.text_activity_hiking));
        else if (getPreferenceManager().getSharedPreferences().getString("activity_preference", "0").equals("1"))
            activityPreference.setSummary(getString(R.string.text_activity_running));
        else if (getPreferenceManager().getSharedPreferences().getString("activity_preference", "0").equals("2"))
            activityPreference.setSummary(getString(R.string.text_activity_cycling));

        activityPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The new choice is written both to preferences and to the shared AltimeterData
                // instance. Any value other than 0 or 1 is taken as cycling.
                if (newValue.toString().equals("0")) {
                    AppPreferences.setActivityType(getContext(), AppPreferences.ActivityType.HIKING);
                    AltimeterData.getInstance().setActivityType(AppPreferences.ActivityType.HIKING);
                    activityPreference.setSummary(getString(R.string.text_activity_hiking));
                } else if (newValue.toString().equals("1")) {
                    AppPreferences.setActivityType(getContext(), AppPreferences.ActivityType.RUNNING);
                    AltimeterData.getInstance().setActivityType(AppPreferences.ActivityType.RUNNING);
                    activityPreference.setSummary(getString(R.string.text_activity_running));
                } else {
                    AppPreferences.setActivityType(getContext(), AppPreferences.ActivityType.CYCLING);
                    AltimeterData.getInstance().setActivityType(AppPreferences.ActivityType.CYCLING);
                    activityPreference.setSummary(getString(R.string.text_activity_cycling));
                }

                // Falls back to 70 when the stored weight is missing or unparsable.
                float weight = 70;

                try {
                    android.content.SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
                    String weightStr = sharedPreferences.getString("weight", "70");
                    // Commas become dots before parsing, so a stored 72,5 reads as 72.5.
                    weight = Float.parseFloat(weightStr.replaceAll(",", "."));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A tracker is built for the stored kilogram weight and given the activity kind
                // now held by AltimeterData, which the branches above have just set.
                CalorieTracker calorieTracker = CalorieTracker.forWeight(weight);

                if (AltimeterData.getInstance().getActivityType() == AppPreferences.ActivityType.HIKING)
                    calorieTracker.setActivityKind(CalorieTracker.ActivityKind.HIKING);
                else if (AltimeterData.getInstance().getActivityType() == AppPreferences.ActivityType.RUNNING)
                    calorieTracker.setActivityKind(CalorieTracker.ActivityKind.RUNNING);
                else if (AltimeterData.getInstance().getActivityType() == AppPreferences.ActivityType.CYCLING)
                    calorieTracker.setActivityKind(CalorieTracker.ActivityKind.CYCLING);
                
                return true;
            }
        });

        // units 0 means metric. The lookup below expects the key from the XML that
        // onCreatePreferences loaded for the same units value.
        if (PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("units", 0) == 0) {

            final EditDecimalPreference weightPref = (EditDecimalPreference) findPreference("weight");

            float weight = Float.parseFloat(getPreferenceManager().getSharedPreferences().getString("weight", "70").replaceAll(",", "."));

            // The summary uses the default locale, so 72.5 may show as 72,5 kg. The stored copies
            // below use Locale.US to keep a dot.
            weightPref.setSummary(String.format("%.1f %s", weight, getString(R.string.text_kilograms)));

            weightPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    float newWeight = 0;

                    try {
                        // Entries with commas are accepted. Text that still fails to parse shows a
                        // toast and refuses the change, so nothing is stored.
                        newWeight = Float.parseFloat(newValue.toString().replaceAll(",", "."));
                    } catch (Exception e) {
                        e.printStackTrace();

                        Toast.makeText(getContext(), getString(R.string.text_invalid_weight_value), Toast.LENGTH_LONG).show();

                        return false;
                    }

                    // Kilograms must lie from 10 to 1000 inclusive: 9.9 is refused, while 10 and
                    // 1000 are accepted.
                    if (newWeight < 10 || newWeight > 1000) {
                        Toast.makeText(getContext(), getString(R.string.text_invalid_weight_value_range), Toast.LENGTH_LONG).show();

                        return false;
                    }

                    weightPref.setSummary(String.format("%.1f %s", newWeight, getString(R.string.text_kilograms)));

                    android.content.SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());

                    float pounds = UnitConverter.kilogramsToPounds(newWeight);

                    // The pound copy is saved with one decimal and a dot, so 154.32 becomes
                    // "154.3" and the imperial screen shows the same weight. commit() writes it
                    // before the listener returns.
                    sharedPreferences.edit().putString("weight_imperial", String.format(Locale.US, "%.1f", pounds)).commit();

                    // The tracker is built and set with the newly entered kilograms.
                    CalorieTracker calorieTracker = CalorieTracker.forWeight(newWeight);
                    calorieTracker.setWeight(newWeight);

                    changed = true;
                    
                    // Returning true lets the preference persist the raw entered text under
                    // weight, commas included, which is why every reader replaces commas first.
                    return true;
                }
            });
        } else {

            final EditDecimalPreference weightPref = (EditDecimalPreference) findPreference("weight_imperial");

            // Pounds default to 155 when nothing is stored yet.
            float weight = Float.parseFloat(getPreferenceManager().getSharedPreferences().getString("weight_imperial", "155").replaceAll(",", "."));

            weightPref.setSummary(String.format("%.1f %s", weight, getString(R.string.text_pounds)));

            weightPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    float newWeight = 0;

                    try {
                        newWeight = Float.parseFloat(newValue.toString().replaceAll(",", "."));
                    } catch (Exception e) {
                        e.printStackTrace();

                        Toast.makeText(getContext(), getString(R.string.text_invalid_weight_value), Toast.LENGTH_LONG).show();

                        return false;
                    }

                    // In pounds the value must be above zero and at most 1000.
                    if (newWeight <= 0 || newWeight > 1000) {
                        Toast.makeText(getContext(), getString(R.string.text_invalid_weight_value_range), Toast.LENGTH_LONG).show();

                        return false;
                    }

                    weightPref.setSummary(String.format("%.1f %s", newWeight, getString(R.string.text_pounds)));

                    android.content.SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());

                    // Pounds are converted so that the weight key and the tracker receive
                    // kilograms in both branches.
                    float weight = UnitConverter.poundsToKilograms(newWeight);

                    // The kilogram copy is written with one decimal and a dot, for the metric field
                    // and the activity listener to read.
                    sharedPreferences.edit().putString("weight", String.format(Locale.US, "%.1f", weight)).commit();

                    // Uses the converted kilograms, not the entered pounds.
                    CalorieTracker calorieTracker = CalorieTracker.forWeight(weight);
                    calorieTracker.setWeight(weight);

                    changed = true;
                    
                    // As in the metric branch, true lets the preference persist the entered pounds
                    // under weight_imperial.
                    return true;
                }
            });
        }
    }
    
    /**
     * Stores rootKey under the argument key that PreferenceFragmentCompat reads, so it arrives as
     * the rootKey of onCreatePreferences and the screen opens at that subtree.
     */
    public static UserPreferencesFragment newInstance(String rootKey) {
        
        Bundle args = new Bundle();
        args.putString("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT", rootKey);
        
        UserPreferencesFragment fragment = new UserPreferencesFragment();
        fragment.setArguments(args);
        
        return fragment;
    }
    
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // The units setting chooses the XML here, and setupPreferences must make the same choice
        // for its findPreference calls to match.
        if (PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("units", 0) == 0)
            this.setPreferencesFromResource(R.xml.preferences_user, rootKey);
        else
            this.setPreferencesFromResource(R.xml.preferences_user_imperial, rootKey);
    }

    public boolean isChanged() {
        return changed;
    }
    
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        View listView = this.getListView();
        
        // Without a list view this returns before setupPreferences, leaving summaries and
        // listeners unset.
        if (listView == null)
            return;
        
        // AMOLED gets a black list with all text recolored white, and other themes get a light
        // grey background.
        if (AppPreferences.getTheme(listView.getContext()) == AppPreferences.ThemeMode.AMOLED) {
            
            listView.setBackgroundColor(Color.BLACK);
            ViewColorUtils.setTextColorRecursive(listView, Color.WHITE);
            
        } else
            listView.setBackgroundColor(Color.parseColor("#f2f2f2"));
        
        // Runs after super.onViewCreated and the theming, when the preferences loaded in
        // onCreatePreferences already exist.
        setupPreferences();
    }
}
