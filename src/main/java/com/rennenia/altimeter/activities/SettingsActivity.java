package com.rennenia.altimeter.activities;

import android.os.Bundle;

import com.rennenia.altimeter.R;

/**
 * The settings screen, opened from the drawer for a result.
 */
public class SettingsActivity extends BaseAltimeterActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setupContentBasic(savedInstanceState, R.layout.activity_settings, getString(R.string.settings), false, true, false, true, false, false, false, false, true);
    }
}
