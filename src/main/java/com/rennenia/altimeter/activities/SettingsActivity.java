package com.rennenia.altimeter.activities;

import android.os.Bundle;

import com.rennenia.altimeter.AltimeterApp;
import com.rennenia.altimeter.R;

import app.altitude.map.SettingsFragment;

/**
 * The settings screen, opened from the drawer for a result: 4654 after a theme or language
 * change, 5403 after a database import.
 */
public class SettingsActivity extends BaseAltimeterActivity {

    public boolean openedActivityRecognitionSettings;
    public boolean openedExportPermissionSettings;
    public boolean openedImportPermissionSettings;

    public static void setToolbarTitle(SettingsActivity activity, CharSequence title) {
        if (activity != null && activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setTitle(title);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setupContentBasic(savedInstanceState, R.layout.activity_settings, getString(R.string.settings), false, true, false, true, false, false, false, false, true);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.main_layout, SettingsFragment.newInstance(null), "Settings").commit();
        }
    }

    public void enableBatterySave() {
        scheduleBrightnessRestore();
    }

    public void disableBatterySave() {
        cancelBrightnessRestore();
        setScreenBrightness(-1f);
    }

    public void enableKeepScreenOn() {
        keepScreenOn();
    }

    public void disableKeepScreenOn() {
        allowScreenOff();
    }

    public void applyLocale() {
        ((AltimeterApp) getApplication()).updateLocale();
    }

    /**
     * The title is read again, in the language just chosen.
     */
    public void refreshAppearance() {
        setToolbarTitle(this, getString(R.string.settings));
    }
}
