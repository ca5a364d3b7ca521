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

import java.time.Duration;

import dialogs.AltitudeDialog;
import geo.AltitudeReading;

@RunWith(RobolectricTestRunner.class)
public class NetworkElevationTest {

    @Before
    public void newProcess() {
        AppHost.newProcess();
    }

    private static double networkAltitude() {
        return AltitudesManager.getInstance().getDisplayedNetworkAltitude();
    }

    private static void later() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6));
    }

    @Test
    public void locationFixesGetTheGridsElevationAndPointsOutsideItOrNoServerFail() {
        AppHost.createService();
        AppHost.launch(TabsActivity.class);

        AppHost.sendLocation(49.2, 20.0, Double.NaN);
        assertTrue(AppHost.waitFor(() -> networkAltitude() == 1660));
        later();
        AppHost.sendLocation(49.25, 20.05, Double.NaN);
        assertTrue(AppHost.waitFor(() -> Math.abs(networkAltitude() - 1427.5) < 0.01));

        later();
        AppHost.sendLocation(52.0, 21.0, Double.NaN);
        AppHost.waitFor(() -> false);
        assertEquals(1427.5, networkAltitude(), 0.01);

        AppHost.elevationServer.stop();
        later();
        AppHost.sendLocation(49.2, 20.0, Double.NaN);
        AppHost.waitFor(() -> false);
        assertEquals(1427.5, networkAltitude(), 0.01);
    }

    @Test
    public void pointDialogFetchesThePointsElevationAndShowsDifferenceAndDistance() {
        AppHost.createService();
        Activity activity = AppHost.launch(TabsActivity.class);
        AltitudeDialog dialog = new AltitudeDialog(activity, new AltitudeReading(49.2, 20.0), 1000,
                new AltitudeReading(49.25, 20.05), false, null);
        dialog.show();

        TextView height = dialog.findViewById(R.id.heightTxt);
        assertTrue(AppHost.waitFor(() -> height.getText().toString().startsWith("1428 m")));
        assertEquals("428 m", ((TextView) dialog.findViewById(R.id.heightDiffTxt)).getText().toString());
        assertTrue(((TextView) dialog.findViewById(R.id.distanceTxt)).getText().toString().startsWith("6"));
    }
}
