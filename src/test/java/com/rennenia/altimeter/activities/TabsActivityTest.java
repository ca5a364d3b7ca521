/*
 * Robolectric tests that drive the main tabbed screen against a real altitude service. Each test
 * creates the service through AppHost and launches the activity. It then clicks drawer rows,
 * dialog buttons and checkboxes, or feeds pressure, location and sensor events. Results are read
 * back from started intents, shown dialogs, view text and colours, saved preferences and the
 * service's data, so one test covers the path from input through the service to the screen.
 * Preferences written before launch shape what the activity builds; ones written later only count
 * after a pause and resume or a new launch.
 */
package com.rennenia.altimeter.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.rennenia.altimeter.AppHost;
import com.rennenia.altimeter.R;
import com.rennenia.altimeter.services.AltitudeUpdateService;
import com.rennenia.altimeter.utils.UnitsFormatter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import app.gpx.io.AppPreferences;
import dialogs.ErrorDialogFragment;
import dialogs.LocationSettingsDialogFragment;

@RunWith(RobolectricTestRunner.class)
public class TabsActivityTest {

    /**
     * Runs before every test, so each test starts from AppHost.newProcess rather than from what
     * the previous test left behind.
     */
    @Before
    public void newProcess() {
        AppHost.newProcess();
    }

    /**
     * Scans the drawer's current children for a row whose text view matches the title.
     * contentEquals compares characters, so styled text still matches a plain string. Rows without
     * that text view are skipped. A title that no row shows fails the test with an AssertionError
     * naming it, instead of a null pointer at the click.
     */
    static View drawerRow(TabsActivity activity, String title) {
        ViewGroup drawer = activity.findViewById(R.id.drawer_list);
        for (int i = 0; i < drawer.getChildCount(); i++) {
            TextView text = drawer.getChildAt(i).findViewById(R.id.drawer_row_text);
            if (text != null && title.contentEquals(text.getText())) {
                return drawer.getChildAt(i);
            }
        }
        throw new AssertionError("no drawer row " + title);
    }

    @Test
    public void launcherStartsAndBindsTheServiceAndItsDrawerOpensScreens() {
        AltitudeUpdateService service = AppHost.createService();
        TabsActivity activity = AppHost.launch(TabsActivity.class);

        assertNotNull(activity.getSupportActionBar());
        // The launch must have started the service by its class name. getTrackingService returning
        // the instance created above shows the activity is tied to that same service object.
        assertEquals(AltitudeUpdateService.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());
        assertSame(service, activity.getTrackingService());

        // Each click queues one activity start, and getNextStartedActivity takes them off in
        // order, so every check reads the intent of the row just clicked.
        drawerRow(activity, "Help").performClick();
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
        drawerRow(activity, "My profile").performClick();
        assertEquals(MyProfileActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        drawerRow(activity, "Settings").performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void drawerSharesTheAppAsksForARatingAndShowsAbout() {
        AppHost.createService();
        TabsActivity activity = AppHost.launch(TabsActivity.class);

        // Sharing goes through a chooser, so the shared text sits in the wrapped intent under
        // EXTRA_INTENT, not on the chooser itself.
        drawerRow(activity, "Share the app").performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains("play.google.com"));

        // Rating first shows a dialog. Only its positive button, after the looper is idled, opens
        // the store page, so the next started activity carries that link as its data.
        drawerRow(activity, "Rate the app").performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        assertEquals("market://details?id=com.dranotia.altimeter", shadowOf(activity).getNextStartedActivity().getData().toString());

        // The About dialog must be showing, and its version text must begin with the expected
        // version prefix.
        drawerRow(activity, "About").performClick();
        AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        assertTrue(((TextView) about.findViewById(R.id.debug_version_text)).getText().toString().startsWith("1.0.1.1_"));
    }

    @Test
    public void toolbarAndSourcesFollowTheTheme() {
        AppHost.createService();
        // The theme is saved before launch because the activity takes it while being built. Under
        // AMOLED the toolbar is 0xFF212121 and the GPS value text is white.
        AppPreferences.setTheme(AppHost.app(), AppPreferences.ThemeMode.AMOLED);
        TabsActivity activity = AppHost.launch(TabsActivity.class);
        assertEquals(0xFF212121, ((ColorDrawable) activity.getToolbar().getBackground()).getColor());
        // light values on the black page
        assertEquals(Color.WHITE, ((TextView) activity.findViewById(R.id.altitude_gps_tv)).getCurrentTextColor());

        // A second launch is needed to pick up the light theme, which swaps the two colours: a
        // white toolbar and 0xFF212121 text.
        AppPreferences.setTheme(AppHost.app(), AppPreferences.ThemeMode.LIGHT);
        activity = AppHost.launch(TabsActivity.class);
        assertEquals(Color.WHITE, ((ColorDrawable) activity.getToolbar().getBackground()).getColor());
        assertEquals(0xFF212121, ((TextView) activity.findViewById(R.id.altitude_gps_tv)).getCurrentTextColor());
    }

    @Test
    public void sourceDialogSwitchesGpsOffAndOnAndAsksBeforeTheLastSourceGoes() {
        AltitudeUpdateService service = AppHost.createService();
        TabsActivity activity = AppHost.launch(TabsActivity.class);
        // Idling lets the dialog fragment's transaction commit, so the fragment can be found by
        // its tag.
        activity.showInfoDialog("gps");
        AppHost.idle();
        LocationSettingsDialogFragment dialog = (LocationSettingsDialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag("LocationSettingsDialog");
        CheckBox gps = dialog.getDialog().findViewById(R.id.primary_data_source);
        assertTrue(gps.isChecked());

        // While other sources are still on, each click writes both the preference and the
        // service's data at once, with no question asked.
        gps.performClick();
        assertFalse(AppPreferences.isGpsEnabled(activity));
        assertFalse(service.getData().isGpsEnabled());
        gps.performClick();
        assertTrue(AppPreferences.isGpsEnabled(activity));
        assertTrue(service.getData().isGpsEnabled());

        // With network and sensor off, GPS is the last source. A fix is sent first so there is a
        // GPS reading for the switch-off to clear.
        AppPreferences.setNetworkEnabled(activity, false);
        AppPreferences.setSensorEnabled(activity, false);
        AppHost.sendLocation(49.2, 20.0, 1200);
        // Unchecking the last source does not act at once. The box stays checked and the
        // preference stays on until the question dialog's positive button confirms it.
        gps.performClick();
        AppHost.idle();
        assertTrue(gps.isChecked());
        assertTrue(AppPreferences.isGpsEnabled(activity));
        ErrorDialogFragment ask = (ErrorDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ErrorDialog");
        ((AlertDialog) ask.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        assertFalse(gps.isChecked());
        assertFalse(AppPreferences.isGpsEnabled(activity));
        // the last GPS reading goes with the source
        assertEquals(-9999f, service.getData().getGpsAltitude(), 0f);
    }

    @Test
    public void theLastSourceConfirmedOffIsTheHalfThatWasUnchecked() {
        AppHost.createService();
        TabsActivity activity = AppHost.launch(TabsActivity.class);
        AppPreferences.setNetworkEnabled(activity, false);
        AppPreferences.setGpsEnabled(activity, false);
        // With only the sensor left on, unchecking its primary box raises the same question, and
        // confirming turns the sensor off.
        activity.showInfoDialog("sensor");
        AppHost.idle();
        LocationSettingsDialogFragment dialog = (LocationSettingsDialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag("LocationSettingsDialog");
        dialog.getDialog().findViewById(R.id.primary_data_source).performClick();
        AppHost.idle();
        ErrorDialogFragment ask = (ErrorDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ErrorDialog");
        ((AlertDialog) ask.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        assertFalse(AppPreferences.isSensorEnabled(activity));

        // the network's internet box unchecked as the last source: that half goes, not its location
        AppPreferences.setNetworkEnabled(activity, true);
        activity.showInfoDialog("network");
        AppHost.idle();
        dialog = (LocationSettingsDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("LocationSettingsDialog");
        // On the network dialog, the secondary box is the internet half. Confirming its switch-off
        // clears only that flag, and the box ends up unchecked.
        CheckBox internet = dialog.getDialog().findViewById(R.id.secondary_data_source);
        internet.performClick();
        AppHost.idle();
        ask = (ErrorDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ErrorDialog");
        ((AlertDialog) ask.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        assertFalse(AppPreferences.isNetworkInternetEnabled(activity));
        assertTrue(AppPreferences.isNetworkEnabled(activity));
        assertFalse(internet.isChecked());
    }

    @Test
    public void dashboardShowsTheAltitudeAndItsSourcesOnPagesInTheSavedOrder() {
        // Premium mode, the order "3012" and screen 1 hidden are written before the service and
        // activity exist, so the pager is built from them. Four screens with one hidden give the
        // three pages checked below.
        AppPreferences.setTempPremiumVersion(AppHost.app(), true);
        AppPreferences.getPreferences(AppHost.app()).edit().putString("screen_order", "3012")
                .putBoolean("screen_1_visible", false).commit();
        AppHost.createService();
        // Building the controller here keeps a handle on it, used later to pause and resume the
        // same activity.
        ActivityController<TabsActivity> launcher = Robolectric.buildActivity(TabsActivity.class);
        TabsActivity activity = AppHost.launch(launcher);
        AppHost.sendPressure(900f);
        AppHost.sendLocation(49.2, 20.0, 1200);
        TextView gps = activity.findViewById(R.id.altitude_gps_tv);
        // The GPS text changes asynchronously, so the test polls it. 1200 is shown as "1 200",
        // with a space grouping the thousands.
        assertTrue(AppHost.waitFor(() -> "1 200".contentEquals(gps.getText())));
        assertTrue(((TextView) activity.findViewById(R.id.altitude_device_tv)).getText().toString().matches("[0-9 ]+"));
        assertTrue(((TextView) activity.findViewById(R.id.dashboard_altitude_text)).getText().toString().endsWith("m AMSL"));
        // status_on is set while GPS gives a value. updateAltitudeFromGps(false) at the end
        // switches the image to status_off.
        assertEquals(R.drawable.status_on, shadowOf(activity.findViewById(R.id.gps_status_img).getBackground()).getCreatedFromResId());
        double highest = com.rennenia.altimeter.helpers.AltitudesManager.getInstance().getDisplayedHighestAltitude();
        // The top value is the manager's highest displayed altitude, rounded, passed through
        // UnitsFormatter and followed by " m".
        assertEquals(UnitsFormatter.formatNumber(Math.round(highest)) + " m",
                ((TextView) activity.findViewById(R.id.top_value)).getText().toString());

        androidx.viewpager.widget.ViewPager pages = activity.findViewById(R.id.pager_screens);
        assertEquals(3, pages.getAdapter().getCount());
        // The first page is the one listed first in the saved order, here the marker layout. Its
        // text puts the digits and "m" on two lines.
        assertEquals(R.id.marker_layout, pages.getChildAt(0).getId());
        assertTrue(((TextView) activity.findViewById(R.id.marker_text)).getText().toString().matches("[0-9 ]+\nm"));
        // The right arrow moves the pager from page 0 to page 1.
        activity.findViewById(R.id.pager_right).performClick();
        assertEquals(1, pages.getCurrentItem());

        assertTrue(((TextView) activity.findViewById(R.id.sunrise_value_tv)).getText().toString().matches("\\d\\d:\\d\\d"));
        // back from the reorder screen with every page shown
        AppPreferences.getPreferences(activity).edit().putBoolean("screen_1_visible", true).commit();
        // Pausing and resuming the same controller makes the activity use the changed visibility
        // flag, so the adapter grows to four pages without a relaunch.
        launcher.pause().resume();
        AppHost.idle();
        assertEquals(4, pages.getAdapter().getCount());

        // The GPS info button opens the same source dialog, found by the same tag, as
        // showInfoDialog("gps").
        activity.findViewById(R.id.altitude_gps_info_btn).performClick();
        AppHost.idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("LocationSettingsDialog"));
        activity.updateAltitudeFromGps(false);
        assertEquals(R.drawable.status_off, shadowOf(activity.findViewById(R.id.gps_status_img).getBackground()).getCreatedFromResId());
    }

    /**
     * Sends sixty pairs of magnetic and accelerometer events, with gravity along +z as for a phone
     * lying flat. It then idles so the compass text is updated before the caller reads it.
     */
    private static void turn(float magneticX, float magneticY) {
        SensorManager sensors = AppHost.app().getSystemService(SensorManager.class);
        for (int i = 0; i < 60; i++) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(sensors.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)).setValues(new float[]{magneticX, magneticY, -40}).build());
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[]{0, 0, 9.81f}).build());
        }
        AppHost.idle();
    }

    @Test
    public void compassFollowsTheMagneticField() {
        SensorManager sensors = AppHost.app().getSystemService(SensorManager.class);
        // Both sensors are added to the shadow sensor manager before the service and activity
        // start, so getDefaultSensor finds them.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        AppHost.createService();
        TabsActivity activity = AppHost.launch(TabsActivity.class);
        TextView direction = activity.findViewById(R.id.dashboard_compass_text);

        // A field along +y puts north at the device's top, giving "N". A field along −x puts north
        // to the device's left, so its top faces east, giving "E".
        turn(0, 30);
        assertEquals("N", direction.getText().toString());
        turn(-30, 0);
        assertEquals("E", direction.getText().toString());
    }
}
