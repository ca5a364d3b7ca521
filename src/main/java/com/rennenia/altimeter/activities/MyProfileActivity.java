/*
 * Shows the profile settings screen inside a UserPreferencesFragment. The fragment is attached
 * only once the base class reports the layout ready, after onCreate has set up the layout and
 * system UI flags. On a back press, if the fragment reports unsaved changes, the stored gender and
 * weight are read from the default preferences. They are sent as one analytics event before normal
 * back handling continues.
 */
package com.rennenia.altimeter.activities;

import app.altitude.map.UserPreferencesFragment;

import app.gpx.io.AppPreferences;

import analytics.Analytics;

import com.rennenia.altimeter.utils.LogUtils;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.rennenia.altimeter.R;

public class MyProfileActivity extends BaseAltimeterActivity {

  // Instance variables
  private UserPreferencesFragment settingsFragment;

  // Life cycle
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.setupContentBasic(savedInstanceState, R.layout.my_profile_activity, getString(R.string.my_profile_title), false, true, true, true, false, false, false, false, false);
    addSystemUiFlags(1);
    addSystemUiFlags(16384);
    // Only the AMOLED theme mode switches the style here; any other mode keeps the default theme.
    if (AppPreferences.getTheme(this) == AppPreferences.ThemeMode.AMOLED) {
      setTheme(R.style.Theme_AppCompat_AMOLED);
    }
  }

  @Override protected void onLayoutReady() {
    super.onLayoutReady();
    setupSettingsFragment();
  }

  @Override protected void openFullVersionShop() {
    startActivity(new Intent(this, FullVersionShopActivity.class));
  }

  // Back handling
  @Override public void onBackPressed() {
    // The null check covers a back press before onLayoutReady has created the fragment.
    if (settingsFragment != null && settingsFragment.isChanged()) {
      sendWeightAnalytics();
    }

    super.onBackPressed();
  }

  /**
   * Reads the same default preferences the fragment edits, so it must run after the fragment has
   * written its changes.
   */
  private void sendWeightAnalytics() {
    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
    String genderString = sharedPreferences.getString("gender", "0");
    // 70 is the fallback weight, used both when the "weight" key is absent and when its text fails
    // to parse; a parse failure is only printed.
    float weightFloat = 70;
    try {
      weightFloat = Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(this).getString("weight", "70"));
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Gender "0" (also the default when unset) is sent as MAN; any other stored value is sent as
    // WOMAN.
    if (genderString.equals("0")) {
      // The weight is truncated to an int for the event value, e.g. 72.8 becomes 72.
      Analytics.getInstance(this).sendEvent("ui_action", "MAN", "WEIGHT", (int) weightFloat);
      LogUtils.log("Sending analtytics data for man, weight: " + weightFloat);
    } else {
      Analytics.getInstance(this).sendEvent("ui_action", "WOMAN", "WEIGHT", (int) weightFloat);
      LogUtils.log("Sending analtytics data for woman, weight: " + weightFloat);
    }
  }

  // Internal
  private void setupSettingsFragment() {
    // Looking the fragment up by the "Settings" tag reuses one the fragment manager kept across
    // recreation, so a new one is added only when none exists.
    settingsFragment = (UserPreferencesFragment) getSupportFragmentManager().findFragmentByTag("Settings");
    if (settingsFragment == null) {
      settingsFragment = UserPreferencesFragment.newInstance(null);
      getSupportFragmentManager().beginTransaction().add(R.id.settings_container, settingsFragment, "Settings").commit();
    }
    if (AppPreferences.getTheme(this) == AppPreferences.ThemeMode.AMOLED) {
      findViewById(R.id.layout_content).setBackgroundColor(Color.BLACK);
    } else {
      findViewById(R.id.layout_content).setBackgroundColor(Color.parseColor("#f2f2f2"));
    }
  }
}
