/*
 * Builds and wires the general settings screen once the base class reports the layout ready. Every
 * control reads its start value from the default SharedPreferences and writes changes straight
 * back with commit. Premium users also get view and coordinate spinners, and for them the chart
 * scale row shows only while the chart view is chosen. For audio cues, the mode spinner stores
 * "audio_cues" (0 off, 1 distance, 2 time), and the distance and time dialogs call back with an
 * index. updateAudioCuesLabel then shows the chosen value, and applyAudioCuesSettings pushes the
 * mode and interval into the shared AudioCuesManager.
 */
package com.rennenia.altimeter.activities;

import app.ui.adapter.RadioListAdapter;

import com.rennenia.altimeter.interfaces.AudioCuesDistanceCallbacks;
import com.rennenia.altimeter.interfaces.AudioCuesTimeCallbacks;
import com.rennenia.altimeter.interfaces.ChartScaleCallback;

import app.gpx.io.AppPreferences;

import com.rennenia.altimeter.helpers.AudioCuesManager;

import analytics.AnalyticsPrefs;

import dialogs.ChartScaleDialog;
import dialogs.DistanceDialog;
import dialogs.TimeDialog;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;


import com.rennenia.altimeter.R;
import com.rennenia.altimeter.views.NonScrollableListView;

import java.util.ArrayList;

public class PreferencesActivity extends BaseAltimeterActivity implements ChartScaleCallback, AudioCuesDistanceCallbacks, AudioCuesTimeCallbacks {

  // Instance variables
  private NonScrollableListView unitsListView;
  /**
   * These three stay null for non-premium users, because only the premium branch of
   * initPreferences looks them up.
   */
  private Spinner viewSpinner;
  private Spinner coordinatesSpinner;
  private LinearLayout viewOptionsLayout;
  /**
   * Indices last chosen in the distance and time dialogs, seeded from "audio_cues_distance" and
   * "audio_cues_time"; updateAudioCuesLabel formats these fields rather than the stored values.
   */
  private int audioCuesDistanceIndex;
  private int audioCuesTimeIndex;
  private TextView chartScaleText;
  private LinearLayout chartOptionsLayout;
  private TextView audioCuesValueText;
  private Spinner audioCuesSpinner;
  /**
   * Row holding the audio cue value; it is hidden while cues are off and shown by
   * updateAudioCuesLabel.
   */
  private LinearLayout audioCuesLayout;

  // Life cycle
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.setupContentBasic(savedInstanceState, R.layout.preferences_activity, getString(R.string.menu_settings), false, true, true, false, false, false, false, false, true);
  }

  @Override protected void onLayoutReady() {
    super.onLayoutReady();
    initPreferences();
  }

  // Back handling
  @Override public void onBackPressed() {
    // Every back press reports RESULT_OK to the caller and finishes directly, without the base
    // class back handling.
    setResult(Activity.RESULT_OK);
    finish();
  }

  // Internal
  private void hideAudioCuesLayout() {
    audioCuesLayout.setVisibility(View.GONE);
  }

  /**
   * Turns the stored mode and interval index into AudioCuesManager state: mode 0 switches cues
   * off, 1 selects distance and any other value selects time.
   */
  private void applyAudioCuesSettings(SharedPreferences preferences) {
    AudioCuesManager audioCueManager = AudioCuesManager.getInstance();
    if (preferences.getInt("audio_cues", 0) == 0) {
      audioCueManager.setCuesOn(false);
    } else if (preferences.getInt("audio_cues", 0) == 1) {
      audioCueManager.setCuesOn(true);
      audioCueManager.setMode(AudioCuesManager.Mode.DISTANCE);
      // Distance index 0, 1 and 2 map to 500, 1000 and 5000; index 3 or any other value gives
      // 10000, and a missing key counts as index 1.
      int audioCuesDistance = preferences.getInt("audio_cues_distance", 1);
      if (audioCuesDistance == 0) {
        audioCuesDistance = 500;
      } else if (preferences.getInt("audio_cues_distance", 1) == 1) {
        audioCuesDistance = 1000;
      } else if (preferences.getInt("audio_cues_distance", 1) == 2) {
        audioCuesDistance = 5000;
      } else {
        audioCuesDistance = 10000;
      }

      // Units value 1 is the second, imperial entry of the units list; 0 is metric.
      if (preferences.getInt("units", 0) == 1) {
        // With imperial units the index means thousandths of a mile, turned into metres and
        // truncated, e.g. 1000 becomes 1609 and 5000 becomes 8046.
        audioCuesDistance = (int) (audioCuesDistance * 1.609344);
      }

      audioCueManager.setDistanceInMetersToBeep(audioCuesDistance);
    } else {
      audioCueManager.setCuesOn(true);
      audioCueManager.setMode(AudioCuesManager.Mode.TIME);
      // Time index 0 to 3 map to 300, 600, 900 and 1800 seconds (5, 10, 15 and 30 minutes); 4 or
      // any other value gives 3600, and a missing key counts as index 1, i.e. 600.
      int audioCuesTime = preferences.getInt("audio_cues_time", 1);
      if (audioCuesTime == 0) {
        audioCuesTime = 300;
      } else if (preferences.getInt("audio_cues_time", 1) == 1) {
        audioCuesTime = 600;
      } else if (preferences.getInt("audio_cues_time", 1) == 2) {
        audioCuesTime = 900;
      } else if (preferences.getInt("audio_cues_time", 1) == 3) {
        audioCuesTime = 1800;
      } else {
        audioCuesTime = 3600;
      }
      audioCueManager.setTimeInSecondsToBeep(audioCuesTime);
    }
  }

  private void initPreferences() {
    try {
      java.util.Objects.requireNonNull(getIntent().getSerializableExtra("interface"));
    } catch (Exception e) {
      e.printStackTrace();
    }

    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

    // A final alias so the anonymous listeners below can capture the same preferences object.
    final SharedPreferences preferences = sharedPreferences;

    unitsListView = findViewById(R.id.units_spinner);
    ArrayList<String> units = new ArrayList<>();
    units.add(getString(R.string.settings_unit_metric));
    units.add(getString(R.string.settings_unit_imperial));
    final RadioListAdapter adapter = new RadioListAdapter(this, units);
    unitsListView.setAdapter(adapter);
    // The stored "units" value is used directly as the list position: 0 metric, 1 imperial.
    adapter.setSelectedPosition(preferences.getInt("units", 0));

    final LinearLayout chartLayout = findViewById(R.id.layout_chart_scale);

    LinearLayout layoutChartScale = findViewById(R.id.layout_set_chart_scale);
    layoutChartScale.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        ChartScaleDialog dialog = new ChartScaleDialog();

        dialog.show(getSupportFragmentManager(), "ChartScaleDialog");
        // The chosen scale comes back through onScaleChoosen, which only updates the label on this
        // screen.
        dialog.setListener(PreferencesActivity.this);
      }
    });

    // Only premium users get the view and coordinate spinners; for others their layout keeps the
    // visibility the XML gives it.
    if (AppPreferences.hasPremiumVersion(this)) {
      viewOptionsLayout = findViewById(R.id.layout_view_options);
      viewOptionsLayout.setVisibility(View.VISIBLE);
      viewSpinner = findViewById(R.id.view_spinner);
      ArrayList<String> viewData = new ArrayList<>();
      viewData.add(getString(R.string.graph_title));
      viewData.add(getString(R.string.analog_title));
      ArrayAdapter<String> adapter2 = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, viewData);
      adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
      viewSpinner.setAdapter(adapter2);
      // The stored "view" value is the spinner position: 0 for the chart entry, 1 for the analog
      // entry.
      viewSpinner.setSelection(preferences.getInt("view", 0));
      // Android normally calls onItemSelected once for the initial selection after layout, so the
      // stored value is written again when the screen opens.
      viewSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
        @Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
          SharedPreferences.Editor edit = preferences.edit();
          if (position == 0) {
            edit.putInt("view", 0);
            // commit writes synchronously, so the new value is stored before the chart row
            // visibility changes.
            edit.commit();
            chartLayout.setVisibility(View.VISIBLE);
          } else {
            edit.putInt("view", 1);
            edit.commit();
            chartLayout.setVisibility(View.GONE);
          }
        }

        @Override public void onNothingSelected(AdapterView<?> parent) {
        }
      });
      coordinatesSpinner = findViewById(R.id.coordinates_spinner);
      ArrayList<String> coordinatesData = new ArrayList<>();
      coordinatesData.add(getString(R.string.ac_dd));
      coordinatesData.add(getString(R.string.ac_mgrs));
      ArrayAdapter<String> adapter3 = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, coordinatesData);
      adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
      coordinatesSpinner.setAdapter(adapter3);
      // The stored "coordinates" value is the spinner position, 0 or 1, in the order the two
      // entries were added above.
      coordinatesSpinner.setSelection(preferences.getInt("coordinates", 0));
      coordinatesSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
        @Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
          SharedPreferences.Editor edit = preferences.edit();
          if (position == 0) {
            edit.putInt("coordinates", 0);
            edit.commit();
          } else {
            edit.putInt("coordinates", 1);
            edit.commit();
          }
        }

        @Override public void onNothingSelected(AdapterView<?> parent) {
        }
      });
    }

    // For premium users the chart scale row follows the stored view on opening; for others its
    // visibility is left as the layout declares it.
    if (AppPreferences.hasPremiumVersion(this)) {
      if (preferences.getInt("view", 0) == 0) {
        chartLayout.setVisibility(View.VISIBLE);
      } else {
        chartLayout.setVisibility(View.GONE);
      }
    }

    // Chart options are shown only to premium users.
    this.chartOptionsLayout = findViewById(R.id.layout_chart_options);
    if (AppPreferences.hasPremiumVersion(this)) {
      this.chartOptionsLayout.setVisibility(View.VISIBLE);
    } else {
      this.chartOptionsLayout.setVisibility(View.GONE);
    }
    chartScaleText = findViewById(R.id.text_chart_scale);
    // Stored "chart_scale" values 1, 3, 6 and 12 each select their own label, and any other value
    // falls back to the one-hour label, as in onScaleChoosen.
    int scale = PreferenceManager.getDefaultSharedPreferences(this).getInt("chart_scale", 1);
    switch (scale) {
      case 1:
        chartScaleText.setText(R.string.chart_scale_hour);
        break;
      case 3:
        chartScaleText.setText(R.string.chart_scale_three_hours);
        break;
      case 6:
        chartScaleText.setText(R.string.chart_scale_six_hours);
        break;
      case 12:
        chartScaleText.setText(R.string.chart_scale_twelve_hours);
        break;
      default:
        chartScaleText.setText(R.string.chart_scale_hour);
        break;
    }
    // Seeds the dialog indices from preferences, with a missing key counting as index 1, so the
    // label matches the stored interval before any dialog is used.
    audioCuesDistanceIndex = preferences.getInt("audio_cues_distance", 1);
    audioCuesTimeIndex = preferences.getInt("audio_cues_time", 1);
    audioCuesValueText = findViewById(R.id.audio_cues_distance_amount_text);
    audioCuesLayout = findViewById(R.id.audio_cues_amount_layout);
    // A tap opens the dialog for the current mode, distance for 1 and time for 2; with any other
    // mode no dialog opens.
    audioCuesLayout.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if (preferences.getInt("audio_cues", 0) == 1) {
          DistanceDialog dialog = new DistanceDialog();
          dialog.show(getSupportFragmentManager(), "AudioCuesDistanceDialog");
          dialog.setListener(PreferencesActivity.this);
        } else if (preferences.getInt("audio_cues", 0) == 2) {
          TimeDialog dialog = new TimeDialog();
          dialog.show(getSupportFragmentManager(), "AudioCuesTimeDialog");
          dialog.setListener(PreferencesActivity.this);
        }
      }
    });
    audioCuesSpinner = findViewById(R.id.audio_cues_spinner);
    ArrayList<String> audioCuesData = new ArrayList<>();
    audioCuesData.add(getString(R.string.audio_cues_off));
    audioCuesData.add(getString(R.string.audio_cues_distance));
    audioCuesData.add(getString(R.string.audio_cues_time));
    ArrayAdapter<String> adapter2 = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, audioCuesData);
    adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    audioCuesSpinner.setAdapter(adapter2);
    // The spinner position equals the stored mode: 0 off, 1 distance, 2 time.
    audioCuesSpinner.setSelection(preferences.getInt("audio_cues", 0));
    audioCuesSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
      @Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        SharedPreferences.Editor edit = preferences.edit();
        // Position 0 stores off and hides the value row; 1 and 2 store distance or time and show
        // the matching label.
        if (position == 0) {
          edit.putInt("audio_cues", 0);
          edit.commit();
          hideAudioCuesLayout();
        } else {
          if (position == 1) {
            edit.putInt("audio_cues", 1);
            edit.commit();
            updateAudioCuesLabel(true);
          } else {
            edit.putInt("audio_cues", 2);
            edit.commit();
            updateAudioCuesLabel(false);
          }
        }

        // Runs on every selection, including the initial one Android reports after layout, so the
        // AudioCuesManager follows the stored mode as soon as the screen opens.
        applyAudioCuesSettings(preferences);
      }

      @Override public void onNothingSelected(AdapterView<?> parent) {
      }
    });

    // Sets the value row to match the stored mode before the user touches anything; mode 0 hides
    // it.
    if (preferences.getInt("audio_cues", 0) == 0) {
      audioCuesLayout.setVisibility(View.GONE);
    } else if (preferences.getInt("audio_cues", 0) == 1) {
      updateAudioCuesLabel(true);
    } else {
      updateAudioCuesLabel(false);
    }

    // The altitude, GPS coordinates and location flags default to true when unset; battery save
    // and keep screen on further down default to false.
    CheckBox addAltitudeCheckBox = findViewById(R.id.add_altitude_checkbox);
    addAltitudeCheckBox.setChecked(preferences.getBoolean("add_altitude", true));
    addAltitudeCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
      @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        SharedPreferences.Editor shardEditor = PreferenceManager.getDefaultSharedPreferences(PreferencesActivity.this).edit();
        shardEditor.putBoolean("add_altitude", isChecked);
        shardEditor.commit();
      }
    });

    CheckBox addGpsCoordinatesCheckBox = findViewById(R.id.add_gps_coordinates_checkbox);
    addGpsCoordinatesCheckBox.setChecked(preferences.getBoolean("add_gps_coordinates", true));
    addGpsCoordinatesCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
      @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        SharedPreferences.Editor shardEditor = PreferenceManager.getDefaultSharedPreferences(PreferencesActivity.this).edit();
        shardEditor.putBoolean("add_gps_coordinates", isChecked);
        shardEditor.commit();
      }
    });

    CheckBox addLocationCheckBox = findViewById(R.id.add_location_checkbox);
    addLocationCheckBox.setChecked(preferences.getBoolean("add_location", true));
    addLocationCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
      @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        SharedPreferences.Editor shardEditor = PreferenceManager.getDefaultSharedPreferences(PreferencesActivity.this).edit();
        shardEditor.putBoolean("add_location", isChecked);
        shardEditor.commit();
      }
    });

    CheckBox batterySaveCheckBox = findViewById(R.id.battery_save_checkbox);
    batterySaveCheckBox.setChecked(preferences.getBoolean("battery_save", false));
    batterySaveCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
      @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        SharedPreferences.Editor shardEditor = PreferenceManager.getDefaultSharedPreferences(PreferencesActivity.this).edit();
        shardEditor.putBoolean("battery_save", isChecked);
        shardEditor.commit();

        // Besides storing the flag, battery save takes effect at once through the base class:
        // turning it on schedules a brightness restore and turning it off cancels it.
        setBatterySave(isChecked);
        if (isChecked) {
          scheduleBrightnessRestore();
        } else {
          cancelBrightnessRestore();
        }
      }
    });

    CheckBox keepScreenOnCheckBox = findViewById(R.id.keep_screen_on_checkbox);
    keepScreenOnCheckBox.setChecked(preferences.getBoolean("keep_screen_on", false));
    keepScreenOnCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
      @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        SharedPreferences.Editor shardEditor = PreferenceManager.getDefaultSharedPreferences(PreferencesActivity.this).edit();
        shardEditor.putBoolean("keep_screen_on", isChecked);
        shardEditor.commit();

        // The screen-on flag also takes effect immediately, not only on the next start.
        if (isChecked) {
          keepScreenOn();
        } else {
          allowScreenOff();
        }
      }
    });

    CheckBox analyticsCheckBox = findViewById(R.id.analytics_checkbox);
    // The analytics opt-in is read and written through AnalyticsPrefs, not through the preference
    // keys used by the other checkboxes.
    analyticsCheckBox.setChecked(AnalyticsPrefs.isEnabled(PreferencesActivity.this, true));
    analyticsCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
      @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        AnalyticsPrefs.setEnabled(PreferencesActivity.this, isChecked);
      }
    });

    unitsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The radio mark moves before the value is stored, so the list shows the choice even while
        // the write happens.
        adapter.setSelectedPosition(position);
        SharedPreferences.Editor edit = preferences.edit();
        if (position == 0) {
          edit.putInt("units", 0);
          edit.commit();
        } else {
          edit.putInt("units", 1);
          edit.commit();
        }
        // Only distance cues depend on units, both for the km or mi suffix and for the metre
        // conversion in applyAudioCuesSettings, so time cues are left alone.
        if (preferences.getInt("audio_cues", 0) == 1) {
          updateAudioCuesLabel(true);
          applyAudioCuesSettings(preferences);
        }
      }
    });
  }

  /**
   * Shows the value row and formats the interval chosen by the fields. Distance index 0 to 3 gives
   * 0.5, 1, 5 or 10 with km or mi chosen by "units", e.g. index 2 with units 1 shows "5 mi". Time
   * index 0 to 4 gives 5, 10, 15, 30 or 60 min. An index outside these ranges leaves the text
   * unchanged.
   */
  private void updateAudioCuesLabel(boolean isDistance) {
    audioCuesLayout.setVisibility(View.VISIBLE);
    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
    if (isDistance) {
      switch (audioCuesDistanceIndex) {
        case 0:
          if (preferences.getInt("units", 0) == 0) {
            // %.1f uses the default locale, so the half value may show with a comma as the decimal
            // separator.
            this.audioCuesValueText.setText(String.format("%.1f km", 0.5f));
            break;
          }
          this.audioCuesValueText.setText(String.format("%.1f mi", 0.5f));
          break;
        case 1:
          if (preferences.getInt("units", 0) == 0) {
            this.audioCuesValueText.setText(String.format("%d km", 1));
            break;
          }
          this.audioCuesValueText.setText(String.format("%d mi", 1));
          break;
        case 2:
          if (preferences.getInt("units", 0) == 0) {
            this.audioCuesValueText.setText(String.format("%d km", 5));
            break;
          }
          this.audioCuesValueText.setText(String.format("%d mi", 5));
          break;
        case 3:
          if (preferences.getInt("units", 0) == 0) {
            this.audioCuesValueText.setText(String.format("%d km", 10));
            break;
          }
          this.audioCuesValueText.setText(String.format("%d mi", 10));
          break;
      }
    } else {
      switch (this.audioCuesTimeIndex) {
        case 0:
          this.audioCuesValueText.setText(String.format("%d min", new Object[]{5}));
          return;
        case 1:
          this.audioCuesValueText.setText(String.format("%d min", new Object[]{10}));
          return;
        case 2:
          this.audioCuesValueText.setText(String.format("%d min", new Object[]{15}));
          return;
        case 3:
          this.audioCuesValueText.setText(String.format("%d min", new Object[]{30}));
          return;
        case 4:
          this.audioCuesValueText.setText(String.format("%d min", new Object[]{60}));
          return;
        default:
          return;
      }
    }
  }

  /**
   * Called by the time dialog with the chosen index; it updates the label and the manager, and
   * applyAudioCuesSettings reads the interval from "audio_cues_time" in preferences rather than
   * from this field.
   */
  @Override public void onCuesTimeClicked(int index) {
    this.audioCuesTimeIndex = index;
    updateAudioCuesLabel(false);
    applyAudioCuesSettings(PreferenceManager.getDefaultSharedPreferences(this));
  }

  /**
   * Called by the distance dialog; like the time callback, it refreshes the label from the field
   * while the manager gets its distance from "audio_cues_distance" in preferences.
   */
  @Override public void onCuesDistanceClicked(int index) {
    this.audioCuesDistanceIndex = index;
    updateAudioCuesLabel(true);
    applyAudioCuesSettings(PreferenceManager.getDefaultSharedPreferences(this));
  }

  /**
   * Only refreshes the label for the chosen scale, showing the one-hour label for unknown values;
   * no preference is written here.
   */
  @Override public void onScaleChoosen(int scale) {
    switch (scale) {
      case 1:
        this.chartScaleText.setText(R.string.chart_scale_hour);
        return;
      case 3:
        this.chartScaleText.setText(R.string.chart_scale_three_hours);
        return;
      case 6:
        this.chartScaleText.setText(R.string.chart_scale_six_hours);
        return;
      case 12:
        this.chartScaleText.setText(R.string.chart_scale_twelve_hours);
        return;
      default:
        this.chartScaleText.setText(R.string.chart_scale_hour);
        return;
    }
  }
}
