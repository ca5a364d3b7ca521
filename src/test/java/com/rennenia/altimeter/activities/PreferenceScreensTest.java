/*
 * Robolectric tests that drive the preferences screen and the page reorder screen through their
 * views, then read the shared preferences store from AnalyticsPrefs to check what was written.
 * Each test then launches the activity a second time to check that the stored values come back
 * from preferences. Every test starts from a reset app host via AppHost.newProcess, so values
 * saved by one test do not change the defaults seen by the next. Dialog choices go through pick,
 * which needs the dialog to be showing already under the given tag.
 */
package com.rennenia.altimeter.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.rennenia.altimeter.AppHost;
import com.rennenia.altimeter.R;
import com.rennenia.altimeter.helpers.AudioCuesManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import analytics.AnalyticsPrefs;

@RunWith(RobolectricTestRunner.class)
public class PreferenceScreensTest {

    /**
     * Runs before each test so every test sees a reset host; without it, preferences saved by an
     * earlier test would shift the expected defaults.
     */
    @Before
    public void newProcess() {
        AppHost.newProcess();
    }

    /**
     * Finds a shown dialog fragment by its tag, clicks the row at the given position in its list,
     * then idles so the click's write and view update finish. The dialog must already be on
     * screen, or the lookup returns null and getDialog throws.
     */
    private static void pick(PreferencesActivity activity, String tag, int position) {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        ListView list = dialog.getDialog().findViewById(R.id.dialog_list);
        list.performItemClick(null, position, position);
        AppHost.idle();
    }

    @Test
    public void preferencesWriteUnitsChartScaleAndAudioCuesAndShowThemAgain() {
        SharedPreferences prefs = AnalyticsPrefs.getPreferences(AppHost.app());
        PreferencesActivity activity = AppHost.launch(PreferencesActivity.class);
        // the premium views stay hidden for a free user
        assertEquals(android.view.View.GONE, activity.findViewById(R.id.layout_view_options).getVisibility());

        ((ListView) activity.findViewById(R.id.units_spinner)).performItemClick(null, 1, 1);
        // Opening the chart scale dialog is posted, so the idle lets the fragment attach before
        // pick looks it up by tag.
        activity.findViewById(R.id.layout_set_chart_scale).performClick();
        AppHost.idle();
        pick(activity, "ChartScaleDialog", 2);
        ((Spinner) activity.findViewById(R.id.audio_cues_spinner)).setSelection(1);
        AppHost.idle();
        activity.findViewById(R.id.audio_cues_amount_layout).performClick();
        AppHost.idle();
        pick(activity, "AudioCuesDistanceDialog", 1);
        ((CheckBox) activity.findViewById(R.id.keep_screen_on_checkbox)).setChecked(true);

        assertEquals(1, prefs.getInt("units", 0));
        // Row 2 of the chart scale list is stored as 6, which the reopened screen later shows as
        // "6 hours".
        assertEquals(6, prefs.getInt("chart_scale", 1));
        assertEquals(1, prefs.getInt("audio_cues", 0));
        assertEquals(1, prefs.getInt("audio_cues_distance", 0));
        assertTrue(prefs.getBoolean("keep_screen_on", false));
        // "1 mi" beeps after 1609 m, not before
        AudioCuesManager.getInstance().checkDistance(1500);
        // 1500 m is short of the 1609 m step for "1 mi", so no beep is recorded and the last beep
        // stays 0. 1700 m passes it, and the beep is recorded at the step, 1609, not at the
        // reported 1700.
        assertEquals(0, AudioCuesManager.getInstance().getLastDistanceBeep(), 0);
        AudioCuesManager.getInstance().checkDistance(1700);
        assertEquals(1609, AudioCuesManager.getInstance().getLastDistanceBeep(), 0);

        // A fresh activity can only show these values by reading them back from preferences, so
        // this checks persistence rather than the first activity's views.
        PreferencesActivity again = AppHost.launch(PreferencesActivity.class);
        assertEquals("6 hours", ((TextView) again.findViewById(R.id.text_chart_scale)).getText().toString());
        assertEquals("1 mi", ((TextView) again.findViewById(R.id.audio_cues_distance_amount_text)).getText().toString());
        assertTrue(((CheckBox) again.findViewById(R.id.keep_screen_on_checkbox)).isChecked());
    }

    @Test
    public void pageOrderAndVisibilityAreSavedAndOnePageStaysVisible() {
        SharedPreferences prefs = AnalyticsPrefs.getPreferences(AppHost.app());
        // Pages 1 to 3 start hidden, which leaves page 0 as the only visible page.
        prefs.edit().putBoolean("screen_1_visible", false).putBoolean("screen_2_visible", false)
                .putBoolean("screen_3_visible", false).commit();
        ReorderScreensActivity activity = AppHost.launch(ReorderScreensActivity.class);
        RecyclerView list = activity.findViewById(R.id.screen_list);
        // Robolectric does not lay out a RecyclerView by itself; measure and layout create the
        // child rows that getChildAt reads.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);

        CheckBox onlyVisible = list.getChildAt(0).findViewById(R.id.checkBox);
        // Unchecking the last visible page is refused: the box snaps back to checked and
        // screen_0_visible stays true.
        onlyVisible.setChecked(false);
        assertTrue(onlyVisible.isChecked());
        assertTrue(prefs.getBoolean("screen_0_visible", false));

        ((CheckBox) list.getChildAt(3).findViewById(R.id.checkBox)).setChecked(true);
        assertTrue(prefs.getBoolean("screen_3_visible", false));
        ((app.ui.adapter.ScreenOrderAdapter) list.getAdapter()).moveItem(0, 1);
        assertEquals("1023", prefs.getString("screen_order", ""));

        ReorderScreensActivity again = AppHost.launch(ReorderScreensActivity.class);
        RecyclerView reopened = again.findViewById(R.id.screen_list);
        reopened.measure(0, 0);
        reopened.layout(0, 0, 480, 800);
        // After the move the first row is page 1, shown by its title, and it is unchecked because
        // screen_1_visible was stored false above.
        assertEquals("Speed and calories", ((TextView) reopened.getChildAt(0).findViewById(R.id.titleView)).getText().toString());
        assertFalse(((CheckBox) reopened.getChildAt(0).findViewById(R.id.checkBox)).isChecked());
    }
}
