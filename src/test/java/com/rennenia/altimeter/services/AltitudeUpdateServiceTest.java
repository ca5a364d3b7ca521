/*
 * Tests of the altitude service's outputs. Pressure and location events sent through AppHost must
 * reach the altitude manager, the shared data object, the activity's text, the foreground
 * notification and the home-screen widget. Other tests check four things: a disabled source stops
 * giving the altitude, the close dialog stops the service, boot marks the widget inactive, and the
 * network receiver reports connectivity to its listener.
 */
package com.rennenia.altimeter.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.rennenia.altimeter.AppHost;
import com.rennenia.altimeter.R;
import com.rennenia.altimeter.activities.CloseApplicationDialogActivity;
import com.rennenia.altimeter.activities.TabsActivity;
import com.rennenia.altimeter.helpers.AltitudesManager;
import com.rennenia.altimeter.receivers.AltimeterWidgetProvider;
import com.rennenia.altimeter.receivers.BootReceiver;
import com.rennenia.altimeter.receivers.NetworkStateReceiver;
import com.rennenia.altimeter.utils.AltimeterData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.Locale;

import app.gpx.io.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class AltitudeUpdateServiceTest {

    @Before
    public void newProcess() {
        AppHost.newProcess();
    }

    @Test
    public void pressureReadingsGiveTheAltitudeShownAndItsExtremes() {
        AppHost.createService();
        TabsActivity activity = AppHost.launch(TabsActivity.class);

        // 1000 hPa gives about 110.9 m, the standard-atmosphere height for that pressure, which is
        // 0.1 km at one decimal.
        AppHost.sendPressure(1000f);
        float low = AltitudesManager.getInstance().getDisplayedAverageAltitude();
        assertEquals(110.9f, low, 0.5f);
        assertEquals("0.1 km", ((TextView) activity.findViewById(R.id.altitude_text)).getText().toString());

        // 900 hPa gives about 988.5 m, which becomes the highest reading, while the first reading
        // stays the lowest.
        AppHost.sendPressure(900f);
        assertEquals(988.5f, AltitudesManager.getInstance().getDisplayedHighestAltitude(), 0.5);
        assertEquals(low, AltitudesManager.getInstance().getDisplayedLowestAltitude(), 0.01);
    }

    @Test
    public void gpsFixGivesGpsAltitudeCoordinatesAndLocality() {
        AltitudeUpdateService service = AppHost.createService();
        AppHost.launch(TabsActivity.class);
        Address address = new Address(Locale.US);
        address.setLocality("Zakopane");
        // The geocoder is read from the GPS manager's private field by reflection. Its shadow then
        // answers every lookup with this one address.
        shadowOf((Geocoder) ReflectionHelpers.getField(service.getGpsManager(), "geocoder"))
                .setFromLocation(Collections.singletonList(address));

        AppHost.sendLocation(49.3, 19.95, 1234);
        assertEquals(1234, AltitudesManager.getInstance().getDisplayedGpsAltitude(), 0.01);
        assertEquals(49.3, AltimeterData.getInstance().getDisplayedCoordinates()[0], 1e-9);
        // The locality arrives after the fix, not with it, so the test polls for it.
        assertTrue(AppHost.waitFor(() -> "Zakopane".equals(AltimeterData.getInstance().getDisplayedAddress())));
    }

    @Test
    public void aSourceSwitchedOffNoLongerGivesTheAltitude() {
        AltitudeUpdateService service = AppHost.createService();
        AppHost.launch(TabsActivity.class);
        // Changing the preference alone is not enough. updateElevationSources makes the service
        // take up the new set of sources.
        AppPreferences.setSensorEnabled(AppHost.app(), false);
        service.updateElevationSources();

        AppHost.sendPressure(1000f);
        // With the sensor off, the pressure reading leaves the altitude at -9997 rather than the
        // 110.9 m it would give.
        assertEquals(-9997f, service.getData().getAltitude(), 0);
        // outside the elevation grid, so GPS alone gives it
        AppHost.sendLocation(52.0, 21.0, 700);
        assertEquals(700f, service.getData().getAltitude(), 0);
    }

    @Test
    public void notificationShowsTheAltitudeAndItsCloseActionStopsTheService() {
        AltitudeUpdateService service = AppHost.createService();
        AppHost.sendPressure(1000f);
        // onStartCommand posts the foreground notification later, so the test waits for it. "111
        // m" is 110.9 m rounded.
        service.onStartCommand(new Intent(), 0, 1);
        assertTrue(AppHost.waitFor(() -> shadowOf(service).getLastForegroundNotification() != null));
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertTrue(notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("111 m"));

        CloseApplicationDialogActivity close = AppHost.launch(CloseApplicationDialogActivity.class);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        // Confirming the close dialog must stop the service, which shows up as the application's
        // next stopped service.
        assertEquals(AltitudeUpdateService.class.getName(),
                shadowOf(AppHost.app()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void widgetShowsTheAltitudeAndNotActiveAfterBoot() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(AppHost.app()));
        // The widget is created before the service, so the first pressure update reaches it; 1000
        // hPa gives text starting "110".
        int id = widgets.createWidget(AltimeterWidgetProvider.class, R.layout.widget_layout);
        AppHost.createService();
        AppHost.sendPressure(1000f);
        assertTrue(((TextView) widgets.getViewFor(id).findViewById(R.id.widget_alt_tv)).getText().toString().startsWith("110"));

        // The boot receiver is called directly with a boot-completed intent. Afterwards the same
        // widget reads "Not active".
        new BootReceiver().onReceive(AppHost.app(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertTrue(((TextView) widgets.getViewFor(id).findViewById(R.id.widget_alt_tv)).getText().toString().startsWith("Not active"));
    }

    @Test
    public void networkStateReceiverReportsConnectivity() {
        AppHost.connectWifi();
        final String[] state = new String[1];
        NetworkStateReceiver receiver = new NetworkStateReceiver();
        // Each callback writes into a one-element array, since the anonymous class can only
        // capture effectively final locals. Adding the listener reports a state at once,
        // "unavailable" here, before any broadcast.
        receiver.addListener(new NetworkStateReceiver.NetworkStateReceiverListener() {
            public void networkAvailable() { state[0] = "available"; }
            public void networkUnavailable() { state[0] = "unavailable"; }
            public void networkDisconnected() { state[0] = "disconnected"; }
        });
        assertEquals("unavailable", state[0]);
        // A connectivity broadcast with noConnectivity false turns the state to "available". The
        // shared sensor registry then sees Wi-Fi connected.
        receiver.onReceive(AppHost.app(), new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra("noConnectivity", false));
        assertEquals("available", state[0]);
        assertTrue(location.SensorRegistry.getInstance().getNetworkState().getWifi().isConnected());
    }
}
