package com.rennenia.altimeter;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.rennenia.altimeter.services.AltitudeUpdateService;

import elevationserver.ElevationStubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.nio.file.Paths;

/**
 * Does the part of the app's host that Robolectric leaves to the test: it grants the location
 * permissions, creates the altitude service the launcher starts and binds, and launches
 * activities.
 */
public final class AppHost {

    public static AltitudeUpdateService service;
    public static ElevationStubServer elevationServer;

    private AppHost() {
    }

    /**
     * Robolectric gives every test a new application but keeps static fields: the app's
     * singletons are dropped here so that each test starts like a new process.
     */
    public static void newProcess() {
        String[][] singletons = {
                {"altimeter.storage.AltimeterDatabase", "instance"},
                {"analytics.Analytics", "instance"},
                {"com.rennenia.altimeter.helpers.AltitudesManager", "altitudesManager"},
                {"com.rennenia.altimeter.helpers.AudioCuesManager", "audioCuesManager"},
                {"com.rennenia.altimeter.helpers.ChartManager", "chartManager"},
                {"com.rennenia.altimeter.helpers.JsonParser", "jsonParser"},
                {"com.rennenia.altimeter.networking.NetworkHelper", "networkHelper"},
                {"com.rennenia.altimeter.utils.AltimeterData", "altimeterData"},
                {"location.SensorRegistry", "instance"},
        };
        for (String[] singleton : singletons) {
            ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(AppHost.class.getClassLoader(), singleton[0]), singleton[1], null);
        }
        com.rennenia.altimeter.utils.AltimeterData.getInstance().setActivityType(app.gpx.io.AppPreferences.getActivityType(app()));
        calories.CalorieTracker.forWeight(70).reset();
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * A device on Wi-Fi with mobile data off, whose networks carry type names as on a phone.
     */
    public static void connectWifi() {
        ShadowConnectivityManager connectivity = shadowOf(app().getSystemService(ConnectivityManager.class));
        connectivity.clearAllNetworks();
        NetworkInfo wifi = network(ConnectivityManager.TYPE_WIFI, "WIFI", NetworkInfo.State.CONNECTED);
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE,
                network(ConnectivityManager.TYPE_MOBILE, "MOBILE", NetworkInfo.State.DISCONNECTED));
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        connectivity.addNetwork(ShadowNetwork.newInstance(1), wifi);
        connectivity.setActiveNetworkInfo(wifi);
    }

    /**
     * Wi-Fi lost or back, as the system broadcasts it.
     */
    public static void setWifiConnected(boolean connected) {
        ShadowConnectivityManager connectivity = shadowOf(app().getSystemService(ConnectivityManager.class));
        NetworkInfo wifi = network(ConnectivityManager.TYPE_WIFI, "WIFI", connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        connectivity.setActiveNetworkInfo(connected ? wifi : null);
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, !connected));
        idle();
    }

    private static NetworkInfo network(int type, String name, NetworkInfo.State state) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(state == NetworkInfo.State.CONNECTED
                ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, state);
        ReflectionHelpers.setField(info, "mTypeName", name);
        return info;
    }

    /**
     * A device with a barometer, GPS and network location switched on, on Wi-Fi, with the
     * elevation API's stand-in (stubs/elevationserver and its grid) on a free port of this machine.
     */
    public static AltitudeUpdateService createService() {
        if (elevationServer != null) {
            elevationServer.stop();
        }
        try {
            elevationServer = new ElevationStubServer(0, Paths.get("stubs/elevationserver/grid.csv"));
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        analytics.AnalyticsPrefs.getPreferences(app()).edit().putString("elevation_api_url",
                "http://127.0.0.1:" + elevationServer.start() + "/maps/api/elevation/json").commit();
        connectWifi();
        shadowOf(app().getSystemService(SensorManager.class)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_PRESSURE));
        shadowOf(app().getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(app().getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        org.robolectric.android.controller.ServiceController<AltitudeUpdateService> controller = Robolectric.buildService(AltitudeUpdateService.class);
        // the notification text is built on the test's thread, so no worker of an ended test posts
        // into the next one
        ReflectionHelpers.setField(controller.get(), "executorService", com.google.common.util.concurrent.MoreExecutors.newDirectExecutorService());
        service = controller.create().get();
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), AltitudeUpdateService.class), service.onBind(new Intent()));
        return service;
    }

    public static <T extends Activity> T launch(Class<T> activityClass) {
        return launch(Robolectric.buildActivity(activityClass));
    }

    public static <T extends Activity> T launch(ActivityController<T> controller) {
        T activity = controller.setup().get();
        idle();
        return activity;
    }

    /**
     * One reading of the pressure sensor, in hPa.
     */
    public static void sendPressure(float hectopascals) {
        SensorManager sensors = app().getSystemService(SensorManager.class);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_PRESSURE))
                .setValues(new float[]{hectopascals}).build());
        idle();
    }

    /**
     * One GPS fix; altitude NaN leaves it without one.
     */
    public static void sendLocation(double latitude, double longitude, double altitude) {
        sendLocation(latitude, longitude, altitude, Float.NaN);
    }

    /**
     * One GPS fix moving at speed metres per second (NaN: no speed).
     */
    public static void sendLocation(double latitude, double longitude, double altitude, float speed) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        if (!Double.isNaN(altitude)) {
            location.setAltitude(altitude);
        }
        location.setAccuracy(5);
        if (!Float.isNaN(speed)) {
            location.setSpeed(speed);
        }
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        shadowOf(app().getSystemService(LocationManager.class)).simulateLocation(location);
        idle();
    }

    /**
     * Runs the main looper until the condition holds, for work the app does on its own threads;
     * gives up after five seconds.
     */
    public static boolean waitFor(java.util.function.BooleanSupplier condition) {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
        return condition.getAsBoolean();
    }

    /**
     * What a user does to start a recording: the dashboard's lower pager to its second page, then
     * a tap on "New activity".
     */
    public static void tapNewActivity(Activity activity) {
        ((androidx.viewpager.widget.ViewPager) activity.findViewById(R.id.pager_fragments)).setCurrentItem(1, false);
        idle();
        activity.findViewById(R.id.thirdLayout).performClick();
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
