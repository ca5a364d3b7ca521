/*
 * Robolectric tests for the settings activity and its preference fragment. They change list
 * preferences by calling their change listeners directly, then check the stored preferences, the
 * broadcasts sent, the running service's checkpoint helper, the launcher's dashboard, the app
 * locale and the result code handed back to the caller. One test exports the database to a file,
 * deletes it, and imports it back through the document picker intents. Each test begins from
 * AppHost.newProcess, and the fragment helper needs the fragment added under the tag "Settings".
 */
package com.rennenia.altimeter.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;

import com.rennenia.altimeter.AppHost;
import com.rennenia.altimeter.R;
import com.rennenia.altimeter.models.CheckpointModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import altimeter.storage.AltimeterDatabase;
import analytics.AnalyticsPrefs;
import app.altitude.map.SensorPreferenceFragment;
import app.altitude.map.SettingsFragment;
import app.gpx.io.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

    @Before
    public void newProcess() {
        AppHost.newProcess();
    }

    /**
     * Looks up the settings fragment by its tag; this returns null if the activity has not added
     * it yet.
     */
    private static SettingsFragment fragment(SettingsActivity settings) {
        return (SettingsFragment) settings.getSupportFragmentManager().findFragmentByTag("Settings");
    }

    /**
     * Idles first so the confirmation dialog is showing, presses its positive button, then idles
     * again so the work the button starts runs before the test goes on.
     */
    private static void clickPositive() {
        AppHost.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idle();
    }

    @Test
    public void drawerSettingsChangeUnitsThemeAndLanguageAndTheLauncherRebuildsItself() {
        // Temporary premium is set before the service and launcher start, so both see it from the
        // start.
        AppPreferences.setTempPremiumVersion(AppHost.app(), true);
        AppHost.createService();
        TabsActivity activity = AppHost.launch(TabsActivity.class);
        // A pressure reading gives the dashboard an altitude, which is checked later in the new
        // unit.
        AppHost.sendPressure(900f);
        TabsActivityTest.drawerRow(activity, "Settings").performClick();
        // The drawer opens settings for a result; this same intent is used below to hand results
        // back to the launcher.
        Intent open = shadowOf(activity).getNextStartedActivityForResult().intent;
        SettingsActivity settings = AppHost.launch(Robolectric.buildActivity(SettingsActivity.class, open));
        SettingsFragment screen = fragment(settings);

        ListPreference units = screen.findPreference("unit_preference");
        // callChangeListener only runs the listener, so the int "units" value checked next must be
        // written by the fragment's own code.
        assertTrue(units.callChangeListener(settings.getString(R.string.miles)));
        assertEquals(1, AnalyticsPrefs.getPreferences(settings).getInt("units", 0));
        // the service hears the checkpoint mode again, to space checkpoints in miles
        assertTrue(shadowOf(AppHost.app()).getBroadcastIntents().stream().anyMatch(sent -> sent.getIntExtra("mode", 0) == 2
                && "com.dranotia.altimeter.broadcast.CHECKPOINTS_SETTINGS_CHANGED".equals(sent.getAction())));
        // a checkpoint pick reads as what the service then does: a split every 5 mi
        ListPreference checkpoints = screen.findPreference("checkpoints_preference");
        // Value "3" is the entry at index 2, and the summary is shown in the unit currently in
        // force.
        assertTrue(checkpoints.callChangeListener("3"));
        assertEquals("Every 5 mi", checkpoints.getSummary().toString());
        assertEquals(checkpoints.getEntries()[2].toString(), checkpoints.getSummary().toString());
        AppHost.idle();
        // With 1609 m to the mile, 5 mi is 5 × 1609 = 8045 m, so the helper returns no checkpoint
        // at exactly 8045 and returns one a metre further on.
        assertNull(AppHost.service.getCheckpointsHelper().checkForCheckpoint(60000, 8045));
        assertNotNull(AppHost.service.getCheckpointsHelper().checkForCheckpoint(60000, 8046));
        // back on the launcher, the dashboard shows the altitude in the new unit at once
        shadowOf(activity).receiveResult(open, Activity.RESULT_CANCELED, null);
        AppHost.idle();
        assertTrue(((android.widget.TextView) activity.findViewById(R.id.dashboard_altitude_text)).getText().toString().endsWith("ft AMSL"));
        ListPreference theme = screen.findPreference("theme_preference");
        // Theme value "3" maps to AMOLED, and the theme change sets result code 4654 on the
        // settings activity.
        assertTrue(theme.callChangeListener("3"));
        assertEquals(AppPreferences.ThemeMode.AMOLED, AppPreferences.getTheme(settings));
        assertEquals(4654, shadowOf(settings).getResultCode());
        // Choosing a language stores its code and applies it to the application's resources at
        // once.
        screen.findPreference("locale").callChangeListener("en");
        assertEquals("en", AnalyticsPrefs.getLanguageCode(settings));
        assertEquals(java.util.Locale.ENGLISH, AppHost.app().getResources().getConfiguration().getLocales().get(0));
        // the system's language again, not the one chosen before
        screen.findPreference("locale").callChangeListener("");
        // The test runtime's default locale is US English, so the empty code yields Locale.US
        // rather than the English picked just before.
        assertEquals(java.util.Locale.US, AppHost.app().getResources().getConfiguration().getLocales().get(0));

        // Handing result code 4654 back to the launcher makes it destroy itself.
        shadowOf(activity).receiveResult(open, 4654, null);
        AppHost.idle();
        assertTrue(activity.isDestroyed());
    }

    @Test
    public void anExportedDatabaseImportedIntoAFreshInstallBringsItsSessionsBack() throws Exception {
        // One checkpoint row under "session_7" gives the export something to carry and the import
        // something to bring back.
        AltimeterDatabase.getInstance(AppHost.app()).insertCheckpoint(new CheckpointModel(60000, 500, 8f, 450000), "session_7");
        SettingsActivity settings = AppHost.launch(SettingsActivity.class);
        Preference export = fragment(settings).findPreference("export_data");
        // a place that cannot be written: the user is told so and the screen is free again
        export.performClick();
        Intent refused = shadowOf(settings).getNextStartedActivityForResult().intent;
        // The cache holds no "gone" directory, so the write fails; the error toast must appear and
        // the latest dialog must no longer be showing.
        shadowOf(settings).receiveResult(refused, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(settings.getCacheDir(), "gone/backup.db"))));
        String failed = settings.getString(R.string.db_export_file_error);
        // waitFor polls, so the assertion holds even if the export reports its failure after the
        // result is delivered.
        assertTrue(AppHost.waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        export.performClick();
        Intent create = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.getAction());
        File copy = new File(settings.getCacheDir(), "backup.db");
        shadowOf(settings).receiveResult(create, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(copy)));
        // A non-empty file shows that the export copied the database to the chosen document.
        assertTrue(AppHost.waitFor(() -> copy.length() > 0));

        // Deleting the database file and resetting the process stand for a fresh install; the
        // empty query confirms that nothing survived.
        AppHost.app().deleteDatabase("Altimeter.db");
        AppHost.newProcess();
        assertTrue(AltimeterDatabase.getInstance(AppHost.app()).getCheckpoints("session_7").isEmpty());
        settings = AppHost.launch(SettingsActivity.class);
        fragment(settings).findPreference("import_data").performClick();
        // Import asks for confirmation first, and the open-document picker is started only after
        // the positive button.
        clickPositive();
        Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(copy)));
        String reload = settings.getString(R.string.reload);
        // The import counts as done once a dialog offers reload on its negative button; the
        // restored row must already be readable by then.
        assertTrue(AppHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && reload.contentEquals(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).getText())));
        assertEquals(1, AltimeterDatabase.getInstance(AppHost.app()).getCheckpoints("session_7").size());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppHost.idle();
        // Pressing reload sets result code 5403 on the settings activity for its caller.
        assertEquals(5403, shadowOf(settings).getResultCode());
    }

    @Test
    public void freeMarkersReadAsTheirSummary() {
        SettingsFragment screen = fragment(AppHost.launch(SettingsActivity.class));
        ListPreference markers = screen.findPreference("markers_preference");
        assertTrue(markers.callChangeListener("2"));
        // The summary is compared with entries[2], read from the preference itself rather than a
        // fixed string, so it holds in any language.
        assertEquals(markers.getSummary().toString(), markers.getEntries()[2].toString());
    }

    @Test
    public void withTheTrialTheAutopauseScreenOpensAndStoresTheChosenInterval() {
        // The autopause screen is opened here with the trial flag set before launch.
        AppPreferences.setTempPremiumVersion(AppHost.app(), true);
        SettingsActivity settings = AppHost.launch(SettingsActivity.class);
        fragment(settings).findPreference("autopause_prefs").performClick();
        AppHost.idle();
        SensorPreferenceFragment autopause = (SensorPreferenceFragment)
                settings.getSupportFragmentManager().findFragmentByTag("AutopauseSettings");
        // the last option, 15 min
        CheckBoxPreference last = autopause.findPreference("timedOpt6");
        // Clicking timedOpt6 stores autopause type 5 and unchecks the other options, so the boxes
        // behave as a single choice.
        last.performClick();
        assertEquals(5, AppPreferences.getCustomAutopauseType(settings));
        assertTrue(last.isChecked());
        assertFalse(((CheckBoxPreference) autopause.findPreference("timedOpt1")).isChecked());

        // Switching autopause on is refused here, and a permission request with code 436 is made
        // instead.
        assertFalse(autopause.findPreference("autopause").callChangeListener(true));
        assertEquals(436, shadowOf(settings).getLastRequestedPermission().requestCode);
    }
}
