/*
 * Tests of recording a session with the altitude service. Each starts a fresh process with the
 * clock moved a day on and begins a recording with AppHost.tapNewActivity. It then feeds location,
 * pressure and activity-recognition events while advancing the main looper. Results come from the
 * calorie tracker, the activity's views, the database rows saved for a session, notification
 * channels and played tones. One test fills the database directly and reads the history screen's
 * checkpoint list. Preferences that shape a recording are written before the service is created.
 */
package com.rennenia.altimeter.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.rennenia.altimeter.AppHost;
import com.rennenia.altimeter.R;
import com.rennenia.altimeter.activities.HistoryCheckpointsActivity;
import com.rennenia.altimeter.activities.SettingsActivity;
import com.rennenia.altimeter.activities.TabsActivity;
import com.rennenia.altimeter.helpers.AltitudesManager;
import com.rennenia.altimeter.helpers.AudioCuesManager;
import com.rennenia.altimeter.models.CheckpointModel;
import com.rennenia.altimeter.models.TrackerDataInfoDbModel;
import com.rennenia.altimeter.utils.AltimeterData;
import com.rennenia.altimeter.views.ExaChartView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToneGenerator;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import altimeter.storage.AltimeterDatabase;
import analytics.AnalyticsPrefs;
import app.altitude.map.SettingsFragment;
import app.gpx.io.AppPreferences;
import calories.CalorieTracker;

/**
 * The service and the route recorder read the wall clock; instrumenting their packages lets the
 * test's clock drive it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.rennenia.altimeter.services", "com.rennenia.altimeter.helpers", "location"})
public class RecordingTest {

    @Before
    public void newProcess() {
        AppHost.newProcess();
        // a day after the clock's start, as on a device that has been running
        ShadowSystemClock.advanceBy(Duration.ofDays(1));
    }

    // Sends one fix every 10 s of looper time, each 0.0002° of latitude (about 22.2 m) north of
    // the last and 10 m higher. Every fix reports 2.5 m/s, which is 9 km/h.
    private static void walk(int fixes, double startLatitude) {
        for (int i = 0; i < fixes; i++) {
            AppHost.sendLocation(startLatitude + i * 0.0002, 20.0, 1000 + i * 10, 2.5f);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        }
    }

    @Test
    public void aRecordingCountsTimeDistanceAndCaloriesAndIsSaved() {
        AnalyticsPrefs.getPreferences(AppHost.app()).edit().putString("checkpoints_preference", "5")
                .putInt("audio_cues", 2).putInt("audio_cues_time", 0).commit();
        AltitudeUpdateService service = AppHost.createService();
        ActivityController<TabsActivity> launcher = Robolectric.buildActivity(TabsActivity.class);
        AppHost.launch(launcher);
        AppHost.tapNewActivity(launcher.get());
        String session = AltimeterData.getInstance().getSessionId();
        assertTrue(AltimeterData.getInstance().isMeasuringActivity());
        // rebuilt (theme, units, language) before any speed, the tracker page still shows
        launcher.recreate();
        AppHost.idle();
        TabsActivity activity = launcher.get();
        assertEquals("0", ((TextView) activity.findViewById(R.id.checkpoints_count_text)).getText().toString());

        // Eight fixes give seven gaps of about 22.2 m, about 156 m, above the 130 m checked. 2.5
        // m/s gives the 9.0 km/h average.
        walk(8, 49.2);
        CalorieTracker tracker = CalorieTracker.forWeight(70);
        assertTrue(tracker.getDistance() > 130);
        assertTrue(tracker.getCalories() > 0);
        assertEquals(9.0f, tracker.getAverageSpeed().getSpeed(), 0.01f);
        assertTrue(((ExaChartView) activity.findViewById(R.id.altitude_chart)).getTopPoint() > 900);
        // The view checkpoints_count_text shows the calories cut to a whole number.
        assertEquals(String.valueOf((int) tracker.getCalories()), ((TextView) activity.findViewById(R.id.checkpoints_count_text)).getText().toString());

        float gain = tracker.getElevationGain();
        // the save tasks' worker is held until the next session has started
        List<Runnable> held = new ArrayList<>();
        // The executor is swapped for a list, so save tasks queued by the second tap are held.
        // They run on the serial executor only after the new session exists, and must still be
        // saved under the old session id.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        AppHost.tapNewActivity(activity);
        ShadowPausedAsyncTask.overrideExecutor(null);
        held.forEach(AsyncTask.SERIAL_EXECUTOR::execute);
        AltimeterDatabase db = AltimeterDatabase.getInstance(activity);
        assertTrue(AppHost.waitFor(() -> db.getCheckpoints(session).size() == 2));
        assertTrue(db.getCheckpoints(AltimeterData.getInstance().getSessionId()).isEmpty());
        CheckpointModel first = (CheckpointModel) db.getCheckpoints(session).get(0);
        // The first checkpoint lies at least 60 000 ms, one minute, into the walk, which spans 80
        // s.
        assertTrue(first.getTime() >= 60000);
        TrackerDataInfoDbModel summary = null;
        // Scans every summary row and keeps the last one with this session's id. With no match,
        // summary stays null and the next line fails.
        for (Object row : db.getTrackerData()) {
            if (session.equals(((TrackerDataInfoDbModel) row).getSessionId())) {
                summary = (TrackerDataInfoDbModel) row;
            }
        }
        assertEquals(9.0f, summary.getAvgSpeed(), 0.01f);
        assertTrue(summary.getBurnedCalories() > 0);
        assertEquals(gain, summary.getElevationGain(), 0.01f);
        // Eight fixes must leave at least seven route rows.
        assertTrue(AppHost.waitFor(() -> db.getRoutes().size() >= 7));
        assertTrue(db.getAltimeterPoints().size() > 0);

        // the next session starts at its first fix, and standing there adds no route point
        for (int i = 0; i < 3; i++) {
            AppHost.sendLocation(49.3, 20.0, 1000, 0f);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        }
        assertEquals(1, service.getMapManager().getRouteSegments().size());

        // GPS turned off while recording: the warning comes on a channel that alerts
        shadowOf(AppHost.app().getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        AppHost.idle();
        NotificationManager notifications = service.getSystemService(NotificationManager.class);
        String channel = shadowOf(notifications).getNotification(800).getChannelId();
        assertEquals(NotificationManager.IMPORTANCE_HIGH, notifications.getNotificationChannel(channel).getImportance());
    }

    @Test
    public void theElevationGainCountsTheClimbNotTheBarometersCalibration() {
        AppHost.createService();
        TabsActivity activity = AppHost.launch(TabsActivity.class);
        AppHost.sendPressure(900f);
        AppHost.tapNewActivity(activity);
        for (int i = 0; i < 8; i++) {
            // about 4.6 m up each step; the first fix brings the grid's 1660 m, which calibrates
            AppHost.sendPressure(900f - i * 0.5f);
            AppHost.sendLocation(49.2 + i * 0.0002, 20.0, 1000, 2.5f);
            if (i == 0) {
                assertTrue(AppHost.waitFor(() -> AltitudesManager.getInstance().getDisplayedNetworkAltitude() == 1660));
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        }
        float gain = CalorieTracker.forWeight(70).getElevationGain();
        assertTrue(String.valueOf(gain), gain > 10 && gain < 40);
    }

    @Test
    public void aSessionsCheckpointsAreListedWithTimeDistanceAndPace() {
        AltimeterDatabase db = AltimeterDatabase.getInstance(AppHost.app());
        // Two checkpoints belong to session_1, and the session_2 row must not be listed. 3 725 000
        // ms is 1 h 2 min 5 s, shown as "01:02:05". The second row, built with 0 as its last
        // argument, shows "-" in the pace view.
        db.insertCheckpoint(new CheckpointModel(3725000, 5000, 4.8f, 745000), "session_1");
        db.insertCheckpoint(new CheckpointModel(125000, 1000, 28.8f, 0), "session_1");
        db.insertCheckpoint(new CheckpointModel(60000, 100, 6f, 600000), "session_2");
        HistoryCheckpointsActivity screen = AppHost.launch(Robolectric.buildActivity(HistoryCheckpointsActivity.class,
                new Intent(AppHost.app(), HistoryCheckpointsActivity.class).putExtra("session_id", "session_1")));
        RecyclerView list = screen.findViewById(R.id.hist_checkpoints_list);
        assertTrue(AppHost.waitFor(() -> list.getAdapter() != null));
        assertEquals(2, list.getAdapter().getItemCount());
        // An explicit measure and layout make the RecyclerView create child views that can be
        // read.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        View first = list.getChildAt(0);
        assertEquals("01:02:05", ((TextView) first.findViewById(R.id.durationView)).getText().toString());
        assertEquals("-", ((TextView) list.getChildAt(1).findViewById(R.id.paceView)).getText().toString());
    }

    // Broadcasts a result of the given type at confidence 90 to the app's own package, under the
    // extra key the result travels in. It then idles so the receiver has acted.
    private static void recognize(int type) {
        Intent intent = new Intent("com.dranotia.altimeter.ACTIVITY_RECOGNITION").setPackage(AppHost.app().getPackageName());
        intent.putExtra("com.google.android.location.internal.EXTRA_ACTIVITY_RESULT", new ActivityRecognitionResult(
                new DetectedActivity(type, 90), System.currentTimeMillis(), SystemClock.elapsedRealtime()));
        AppHost.app().sendBroadcast(intent);
        AppHost.idle();
    }

    @Test
    public void aStillDevicePausesTheRecordingAndWalkingResumesIt() {
        // Permissions, premium mode and autopause are set before the service is created.
        shadowOf(AppHost.app()).grantPermissions("android.permission.ACTIVITY_RECOGNITION",
                "com.google.android.gms.permission.ACTIVITY_RECOGNITION");
        AppPreferences.setTempPremiumVersion(AppHost.app(), true);
        AnalyticsPrefs.getPreferences(AppHost.app()).edit().putBoolean("autopause", true).commit();
        AppHost.createService();
        TabsActivity activity = AppHost.launch(TabsActivity.class);
        AppHost.tapNewActivity(activity);

        // STILL pauses the recording by autopause. WALKING lifts the pause and measuring resumes.
        recognize(DetectedActivity.STILL);
        assertTrue(AltimeterData.getInstance().isPausedByAutopause());
        assertFalse(AltimeterData.getInstance().isMeasuringActivity());
        recognize(DetectedActivity.WALKING);
        assertFalse(AltimeterData.getInstance().isPausedByAutopause());
        assertTrue(AltimeterData.getInstance().isMeasuringActivity());
    }

    @Test
    public void distanceCuesSoundOncePerStepWalkedInTheUnitChosenInSettings() {
        AnalyticsPrefs.getPreferences(AppHost.app()).edit().putInt("audio_cues", 1).putInt("audio_cues_distance", 0).commit();
        AppHost.createService();
        TabsActivity activity = AppHost.launch(TabsActivity.class);
        SettingsActivity settings = AppHost.launch(SettingsActivity.class);
        ((SettingsFragment) settings.getSupportFragmentManager().findFragmentByTag("Settings"))
                .findPreference("unit_preference").callChangeListener(settings.getString(R.string.miles));
        AppHost.tapNewActivity(activity);
        // Tones are reset after the tap, so only the walk's tones are counted.
        ShadowToneGenerator.reset();

        // 1.2 km: one step of 0.5 mi
        walk(55, 49.2);
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
    }
}
