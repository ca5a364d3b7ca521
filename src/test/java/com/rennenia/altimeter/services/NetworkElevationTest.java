/*
 * Tests of the network elevation source against AppHost's elevation server, with the test clock
 * driving the service. Fixes are sent, the main looper is advanced, and the network altitude is
 * read from the manager or the screen. Between requests the clock moves six minutes, so each new
 * fix may ask again. The tests cover points outside the grid, a stopped server, Wi-Fi lost and
 * back, keeping the barometer calibrated while walking, and the point dialog comparing two
 * elevations.
 */
package com.rennenia.altimeter.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.rennenia.altimeter.AppHost;
import com.rennenia.altimeter.R;
import com.rennenia.altimeter.activities.TabsActivity;
import com.rennenia.altimeter.helpers.AltitudesManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import dialogs.AltitudeDialog;
import geo.AltitudeReading;

/**
 * The service reads the wall clock; instrumenting its package lets the test's clock drive it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.rennenia.altimeter.services"})
public class NetworkElevationTest {

    @Before
    public void newProcess() {
        AppHost.newProcess();
    }

    // Every test in this class checks this one displayed value.
    private static double networkAltitude() {
        return AltitudesManager.getInstance().getDisplayedNetworkAltitude();
    }

    // Six minutes of looper time is past the five-minute limit the tests rely on, so the next fix
    // may ask the server again.
    private static void later() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6));
    }

    @Test
    public void locationFixesGetTheGridsElevationAndPointsOutsideItOrNoServerFail() {
        AppHost.createService();
        AppHost.launch(TabsActivity.class);

        // outside the grid the network has no value, whatever the GPS says; failures hold no
        // request back
        AppHost.sendLocation(52.0, 21.0, 95);
        // waitFor with a condition that never holds runs its whole wait and its result is ignored.
        // It only gives the request time to finish.
        AppHost.waitFor(() -> false);
        assertTrue(networkAltitude() < -9000);
        // past the service's minute of rest after two failures, within the API's five minutes
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // 49.2, 20.0 lies inside the grid and yields 1660 m, not the 1500 m GPS altitude sent with
        // it.
        AppHost.sendLocation(49.2, 20.0, 1500);
        assertTrue(AppHost.waitFor(() -> networkAltitude() == 1660));
        later();
        // A NaN GPS altitude still brings the grid's 1427.5 m, so the request does not depend on
        // GPS height.
        AppHost.sendLocation(49.25, 20.05, Double.NaN);
        assertTrue(AppHost.waitFor(() -> Math.abs(networkAltitude() - 1427.5) < 0.01));

        later();
        // A point outside the grid leaves the last value, 1427.5, in place rather than clearing
        // it.
        AppHost.sendLocation(52.0, 21.0, Double.NaN);
        AppHost.waitFor(() -> false);
        assertEquals(1427.5, networkAltitude(), 0.01);

        // With the server stopped, the failed request also keeps 1427.5.
        AppHost.elevationServer.stop();
        later();
        AppHost.sendLocation(49.2, 20.0, Double.NaN);
        AppHost.waitFor(() -> false);
        assertEquals(1427.5, networkAltitude(), 0.01);
    }

    @Test
    public void theNetworkValueGoesThirtySecondsAfterTheConnectionAndComesBackWithIt() {
        AppHost.createService();
        Activity activity = AppHost.launch(TabsActivity.class);
        TextView network = activity.findViewById(R.id.altitude_network_tv);
        AppHost.sendLocation(49.2, 20.0, 1500);
        assertTrue(AppHost.waitFor(() -> "1 660".contentEquals(network.getText())));

        later();
        AppHost.setWifiConnected(false);
        // Thirty-one seconds is just past the 30 s after which the text turns to no signal and the
        // status image to off.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(activity.getString(R.string.no_signal), network.getText().toString());
        assertEquals(R.drawable.status_off, shadowOf(activity.findViewById(R.id.network_status_img).getBackground()).getCreatedFromResId());
        // Reconnecting brings 1660 back without a new fix.
        AppHost.setWifiConnected(true);
        assertTrue(AppHost.waitFor(() -> "1 660".contentEquals(network.getText())));
    }

    @Test
    public void walkingKeepsTheSensorOnTheNetworkAnswersAndTheNextAnswerTakesUpADroppedCalibration() {
        AppHost.createService();
        AppHost.launch(TabsActivity.class);
        // a phone on for a while: the clock since boot is past the calibration's 30 s
        later();
        // Pressure comes before the first fix, so the first network answer has a sensor reading to
        // calibrate.
        AppHost.sendPressure(1000f);
        AppHost.sendLocation(49.2, 20.0, Double.NaN);
        assertTrue(AppHost.waitFor(() -> networkAltitude() == 1660));

        // 15 m north every 10 s: every 50 m the provider asks, and within the API's five minutes
        // nothing is asked
        double latitude = 49.2;
        // Fifty-nine steps of 15 m (15/111200 degrees, at about 111.2 km per degree of latitude),
        // 10 s apart, cover about 885 m in 590 s. Throughout, sensor and average must stay within
        // 20 m of the network altitude.
        for (int step = 1; step < 60; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            AppHost.sendPressure(1000f);
            assertEquals(networkAltitude(), AltitudesManager.getInstance().getDisplayedSensorAltitude(), 20);
            assertEquals(networkAltitude(), AltitudesManager.getInstance().getDisplayedAverageAltitude(), 20);
            latitude += 15 / 111200.0;
            AppHost.sendLocation(latitude, 20.0, Double.NaN);
        }

        // Wi-Fi lost 100 m on: 30 s later the service drops the calibration; Wi-Fi back, the first
        // answer calibrates again
        AppHost.setWifiConnected(false);
        AppHost.sendLocation(latitude + 100 / 111200.0, 20.0, Double.NaN);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        AppHost.sendPressure(1000f);
        // Once the calibration is dropped, 1000 hPa gives the uncalibrated 110.9 m again.
        assertEquals(110.9, AltitudesManager.getInstance().getDisplayedSensorAltitude(), 0.5);
        later();
        AppHost.setWifiConnected(true);
        // Pressure is resent on each poll, so the sensor value is recomputed once the first answer
        // after reconnecting calibrates it.
        assertTrue(AppHost.waitFor(() -> {
            AppHost.sendPressure(1000f);
            return Math.abs(AltitudesManager.getInstance().getDisplayedSensorAltitude() - networkAltitude()) < 1;
        }));
    }

    @Test
    public void pointDialogFetchesThePointsElevationAndShowsDifferenceAndDistance() {
        AppHost.createService();
        Activity activity = AppHost.launch(TabsActivity.class);
        // The dialog compares 1000 m at 49.2, 20.0 with the point 49.25, 20.05. The grid gives
        // 1427.5 there, shown as 1428 m, a difference of 428 m. The points are about 5.6 km apart
        // north–south and 3.6 km east–west, roughly 6.6 km in all, so the distance starts with
        // "6".
        AltitudeDialog dialog = new AltitudeDialog(activity, new AltitudeReading(49.2, 20.0), 1000,
                new AltitudeReading(49.25, 20.05), false, null);
        dialog.show();

        TextView height = dialog.findViewById(R.id.heightTxt);
        assertTrue(AppHost.waitFor(() -> height.getText().toString().startsWith("1428 m")));
        assertEquals("428 m", ((TextView) dialog.findViewById(R.id.heightDiffTxt)).getText().toString());
        assertTrue(((TextView) dialog.findViewById(R.id.distanceTxt)).getText().toString().startsWith("6"));
    }
}
