/*
 * Drives the sensor settings screen: an auto-pause checkbox that needs the activity recognition
 * permission, and a custom auto-pause checkbox with six radio options. The custom box and radios
 * all read and write one integer through AppPreferences. Neither the radios nor the custom box
 * persist their own state: their listeners write the integer, and updateRadioSelection redraws
 * every checked mark from it. A positive stored value means custom auto-pause is on with that
 * option index, a negative one keeps the index while off, and zero counts as off.
 */
package app.altitude.map;

import app.gpx.io.AppPreferences;
import app.gpx.io.ViewColorUtils;


import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.rennenia.altimeter.R;
import com.rennenia.altimeter.views.CustomRadioPreference;
import com.rennenia.altimeter.views.IconCheckBoxPreference;

public class SensorPreferenceFragment extends PreferenceFragmentCompat {

    IconCheckBoxPreference autoPausePreference;
    /**
     * Holds the radios keyed timedOpt1 to timedOpt6, with array index i matching stored type i.
     */
    private final CustomRadioPreference[] timedOptionPreferences = new CustomRadioPreference[6];
    IconCheckBoxPreference customAutoPausePreference;
    
    /**
     * Reports no permission while the fragment is detached.
     */
    private boolean hasActivityPermission() {
        if (getContext() == null)
            return false;
        
        return AppPreferences.hasActivityRecognitionPermission(getContext());
    }
    
    @Override
    public void onCreatePreferences(@Nullable Bundle bundle, @Nullable String s) {
        addPreferencesFromResource(R.xml.sensor_preferences);
        this.autoPausePreference = (IconCheckBoxPreference) findPreference("autopause");
        this.autoPausePreference.setTitle(getString(R.string.widget_auto_pause));

        autoPausePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (getActivity() == null)
                    return false;

                // Only switching on needs the permission. When it is missing, the request goes out
                // under code 436 and the change is refused, so the box stays unchecked;
                // checkAutoPause can check it later.
                if((Boolean) newValue) {
                    
                    if (!hasActivityPermission()) {
                        ActivityCompat.requestPermissions(getActivity(), new String[]{"android.permission.ACTIVITY_RECOGNITION"}, 436);
                        return false;
                    }
                }

                return true;
            }
        });

        if(getActivity() != null) {

            // If auto-pause is already stored as on but the permission is missing, opening the
            // screen sends the same request.
            if (AppPreferences.isAutopauseEnabled(getActivity()) && !hasActivityPermission())
                ActivityCompat.requestPermissions(getActivity(), new String[]{"android.permission.ACTIVITY_RECOGNITION"}, 436);
        }
        
        this.customAutoPausePreference = (IconCheckBoxPreference) this.findPreference("customAutopause");
        this.customAutoPausePreference.setOnPreferenceChangeListener((preference, newValue) -> this.onCustomAutoPauseChanged(preference, newValue));
        this.customAutoPausePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                return true;
            }
        });
        
        boolean amoled = AppPreferences.getTheme(getContext()) == AppPreferences.ThemeMode.AMOLED;
        
        for (int idx = 0; idx < 6; ++idx) {
            this.timedOptionPreferences[idx] = (CustomRadioPreference) this.findPreference("timedOpt" + (idx + 1));
            // Radios refuse every direct change. Their checked state comes only from
            // updateRadioSelection, after the click handler has stored the new type.
            this.timedOptionPreferences[idx].setOnPreferenceChangeListener((preference, value) -> rejectChange(preference, value));
            this.timedOptionPreferences[idx].setOnPreferenceClickListener((preference) -> this.onTimedOptionClicked(preference));
            
            if (amoled)
                this.timedOptionPreferences[idx].addPreference(androidx.core.content.ContextCompat.getColor(getContext(), R.color.amoledDarkColor));
        }
        
        this.updateRadioSelection();
    }
    
    /**
     * Toggles custom auto-pause by flipping the sign of the stored type, so the chosen option
     * survives while it is off: stored 2 becomes -2 on uncheck and 2 again on check. A stored 0
     * turns on as 3. Returns false so the checkbox does not persist its own value;
     * updateRadioSelection sets it instead.
     */
    private boolean onCustomAutoPauseChanged(Preference pref, Object newVal) {
        
        int value = Math.abs(AppPreferences.getCustomAutopauseTypeOrDefault(this.getContext(), 3));
        
        if (value == 0 && (Boolean) newVal)
            value = 3;
        
        value = (Boolean) newVal ? value : -value;
        
        AppPreferences.setCustomAutopauseType(this.getContext(), value);
        
        this.updateRadioSelection();
        
        return false;
    }
    
    private static boolean rejectChange(Preference pref, Object newVal) {
        return false;
    }
    
    /**
     * Turns the key into a zero-based index, so timedOpt4 stores 3, and an unparsable suffix
     * stores 0. A positive index also turns custom auto-pause on, while timedOpt1 stores 0, which
     * counts as off.
     */
    private boolean onTimedOptionClicked(Preference preference) {
        
        String key = preference.getKey();
        
        if (key.startsWith("timedOpt")) {
            
            int newValue = 0;
            
            try {
                newValue = Integer.parseInt(preference.getKey().replace("timedOpt", "")) - 1;
            } catch (Exception e) {
                // ignore
            }
            AppPreferences.setCustomAutopauseType(this.getContext(), newValue);
            this.updateRadioSelection();
        }
        
        return true;
    }
    
    /**
     * Checks the radio whose index equals the stored type, so a negative value checks none in the
     * loop. A nonzero value inside the autopause_intervals range checks the custom box. A value
     * outside that range, negatives included, unchecks the box and marks the first radio instead:
     * -2 leaves custom off with timedOpt1 marked. Zero leaves custom off, with timedOpt1 already
     * checked by the loop.
     */
    private void updateRadioSelection() {
        int value = AppPreferences.getCustomAutopauseType(this.getContext());
        
        for (int idx = 0; idx < this.timedOptionPreferences.length; ++idx) {
            this.timedOptionPreferences[idx].setChecked(idx == value);
        }
        
        if (value != 0 && this.getContext() != null) {
            
            String[] intervals = this.getContext().getResources().getStringArray(R.array.autopause_intervals);
            
            if (value >= 0 && value < intervals.length)
                this.customAutoPausePreference.setChecked(true);
            else {
                this.customAutoPausePreference.setChecked(false);
                this.timedOptionPreferences[0].setChecked(true);
            }
        } else
            this.customAutoPausePreference.setChecked(false);
    }

    /**
     * Checks the auto-pause box from outside. Does nothing before onCreatePreferences has run or
     * while the fragment is detached.
     */
    public void checkAutoPause() {
        if (autoPausePreference == null)
            return;

        if (!isAdded())
            return;

        autoPausePreference.setChecked(true);
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        
        RecyclerView listView = this.getListView();
        
        if (listView == null)
            return;
        
        // AMOLED gets a black list with recolored text, and other themes get a light grey
        // background. Dividers are removed for every theme before the superclass runs.
        if (AppPreferences.getTheme(listView.getContext()) == AppPreferences.ThemeMode.AMOLED) {
            
            listView.setBackgroundColor(Color.BLACK);
            ViewColorUtils.applyTextColor(view);
            
        } else
            listView.setBackgroundColor(Color.parseColor("#f2f2f2"));
        
        this.setDivider(null);
        
        super.onViewCreated(view, savedInstanceState);
    }
}
