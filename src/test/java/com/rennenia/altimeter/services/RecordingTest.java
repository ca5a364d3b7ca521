package com.rennenia.altimeter.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.rennenia.altimeter.AppHost;
import com.rennenia.altimeter.activities.TabsActivity;
import com.rennenia.altimeter.helpers.AudioCuesManager;
import com.rennenia.altimeter.models.CheckpointModel;
import com.rennenia.altimeter.models.TrackerDataInfoDbModel;
import com.rennenia.altimeter.utils.AltimeterData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.List;

import altimeter.storage.AltimeterDatabase;
import analytics.AnalyticsPrefs;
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
        TabsActivity activity = AppHost.launch(TabsActivity.class);
        activity.restartTracking();
        String session = AltimeterData.getInstance().getSessionId();
        assertTrue(AltimeterData.getInstance().isMeasuringActivity());

        walk(8, 49.2);
        CalorieTracker tracker = CalorieTracker.forWeight(70);
        assertTrue(tracker.getDistance() > 130);
        assertTrue(tracker.getCalories() > 0);
        assertEquals(9.0f, tracker.getAverageSpeed().getSpeed(), 0.01f);

        activity.restartTracking();
        AltimeterDatabase db = AltimeterDatabase.getInstance(activity);
        assertTrue(AppHost.waitFor(() -> !db.getCheckpoints(session).isEmpty()));
        CheckpointModel first = (CheckpointModel) db.getCheckpoints(session).get(0);
        assertTrue(first.getTime() >= 60000);
        TrackerDataInfoDbModel summary = null;
        for (Object row : db.getTrackerData()) {
            if (session.equals(((TrackerDataInfoDbModel) row).getSessionId())) {
                summary = (TrackerDataInfoDbModel) row;
            }
        }
        assertEquals(9.0f, summary.getAvgSpeed(), 0.01f);
        assertTrue(summary.getBurnedCalories() > 0);
        assertTrue(summary.getElevationGain() > 0);
        assertTrue(AppHost.waitFor(() -> db.getRoutes().size() >= 7));
        assertTrue(db.getAltimeterPoints().size() > 0);
    }
}
