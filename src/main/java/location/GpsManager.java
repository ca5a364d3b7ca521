/*
 * Wraps Android's LocationManager for the altimeter. The constructor registers a receiver for
 * provider changes, caches the GPS and network provider states, copies them into the
 * SensorRegistry singleton and then calls start. Each fix goes through onLocation. It forwards the
 * fix, takes the altitude from a GGA sentence newer than ten seconds or else from the fix, stores
 * it in SessionData and refreshes the ElevationManager, keeps the lowest and mean speed, and runs
 * a throttled Geocoder lookup. onNmea shares nmeaAltitude and its time with onLocation. release
 * must be called at the end, because stop only removes the updates.
 */
package location;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.OnNmeaMessageListener;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import net.sf.marineapi.nmea.parser.SentenceFactory;
import net.sf.marineapi.nmea.sentence.GGASentence;
import net.sf.marineapi.nmea.util.GpsFixQuality;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.gpx.io.ElevationManager;
import app.gpx.io.SessionData;
import config.AccuracyMode;
import config.PowerMode;
import config.SamplingSpeed;
import config.UpdateInterval;
import listeners.AddressListener;
import listeners.AltitudeListener;
import listeners.GpsInitListener;
import listeners.GpsLocationListener;
import listeners.GpsStateListener;
import listeners.SpeedListener;
import model.NmeaLocation;
import model.SpeedReading;
import resolution.ResolutionRequest;

/**
 * GPS through Android's LocationManager: fixes, their speed, the altitude (above sea level from
 * the NMEA GGA sentence when the receiver gives one, else the fix's own), the locality from the
 * Geocoder, and the location providers being switched on and off.
 */
public class GpsManager {

    private final Context context;
    private final SessionData data;
    private final ElevationManager elevationManager;
    private final SamplingSpeed samplingSpeed;
    private final AccuracyMode accuracyMode;
    private final PowerMode powerMode;
    private final UpdateInterval addressInterval;
    private final GpsLocationListener locationListener;
    private final AltitudeListener altitudeListener;
    private final GpsStateListener stateListener;
    private final GpsInitListener initListener;
    private final SpeedListener speedListener;
    private final AddressListener addressListener;
    private final LocationManager locationManager;
    /**
     * Bound to the main looper. It delivers NMEA messages and carries Geocoder results back to the
     * main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Runs the blocking Geocoder calls one at a time, off the main thread. It stops taking new
     * work in release.
     */
    private final ExecutorService lookups = Executors.newSingleThreadExecutor();
    private final Geocoder geocoder;

    /**
     * Guards start and stop, so the listeners are registered at most once and removed only when
     * registered.
     */
    private boolean started;
    private boolean routeTracking;
    private boolean gpsEnabled;
    private boolean networkEnabled;
    /**
     * Stays NaN until the first GGA sentence with a fix. With nmeaAltitudeTime, a wall-clock time,
     * it decides in onLocation whether the NMEA altitude is still fresh.
     */
    private double nmeaAltitude = Double.NaN;
    private long nmeaAltitudeTime;
    /**
     * A value of 0 means no lookup has run yet, so the first fix always asks the Geocoder.
     */
    private long lastAddressTime;
    /**
     * The lowest speed seen and the running sum and count behind the mean speed. Nothing in this
     * class resets them, so they span every fix since construction.
     */
    private SpeedReading minimalSpeed;
    private float speedSum;
    private int speedCount;

    private final LocationListener gpsListener = this::onLocation;

    private final OnNmeaMessageListener nmeaListener = (message, timestamp) -> onNmea(message);

    private final BroadcastReceiver providersReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            checkProviders();
        }
    };

    public GpsManager(Context context, SessionData data, ElevationManager elevationManager, SamplingSpeed samplingSpeed,
                      AccuracyMode accuracyMode, PowerMode powerMode, UpdateInterval addressInterval,
                      GpsLocationListener locationListener, AltitudeListener altitudeListener, GpsStateListener stateListener,
                      GpsInitListener initListener, SpeedListener speedListener, AddressListener addressListener) {
        this.context = context;
        this.data = data;
        this.elevationManager = elevationManager;
        this.samplingSpeed = samplingSpeed;
        this.accuracyMode = accuracyMode;
        this.powerMode = powerMode;
        this.addressInterval = addressInterval;
        this.locationListener = locationListener;
        this.altitudeListener = altitudeListener;
        this.stateListener = stateListener;
        this.initListener = initListener;
        this.speedListener = speedListener;
        this.addressListener = addressListener;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        geocoder = new Geocoder(context, Locale.getDefault());
        // Registered as exported so the system's PROVIDERS_CHANGED broadcast reaches it. It stays
        // registered across stop and start until release.
        ContextCompat.registerReceiver(context, providersReceiver,
                new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION), ContextCompat.RECEIVER_EXPORTED);
        // These cached states let checkProviders report only real changes. start reads gpsEnabled,
        // so they must be set before the call below.
        gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        SensorRegistry.getInstance().getLocationState().getGps().setEnabled(gpsEnabled);
        SensorRegistry.getInstance().getLocationState().getNetwork().setEnabled(networkEnabled);
        start();
    }

    public boolean isGpsAvailable() {
        return locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER);
    }

    /**
     * Starts the fixes once the location permission is there; without it GPS fails to initialize
     * until onPermissionGranted.
     */
    private void start() {
        if (started) {
            return;
        }
        // Both the fine-location permission and a GPS provider are needed. If either fails,
        // started stays false, so a later onPermissionGranted can try again.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || !isGpsAvailable()) {
            initListener.onGpsFailedToInitialize();
            return;
        }
        // Minimum time and distance between fixes come from the sampling speed and the power mode.
        // Fixes are delivered on the main looper.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, samplingSpeed.millis,
                powerMode.minDistanceMeters, gpsListener, Looper.getMainLooper());
        locationManager.addNmeaListener(nmeaListener, handler);
        started = true;
        initListener.onGpsInitialized();
        // The updates stay registered while the GPS provider is switched off, and the user is
        // offered the location settings screen.
        if (!gpsEnabled) {
            initListener.onGpsNeedsResolution(new ResolutionRequest(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)));
        }
    }

    public void onPermissionGranted() {
        start();
    }

    /**
     * While a route is recorded, fixes less accurate than the accuracy mode allows are left out.
     */
    public void setRouteTracking(boolean routeTracking) {
        this.routeTracking = routeTracking;
    }

    public void stop() {
        if (started) {
            locationManager.removeUpdates(gpsListener);
            locationManager.removeNmeaListener(nmeaListener);
            started = false;
        }
    }

    public void release() {
        stop();
        // Already queued lookups may still run, but the executor accepts no new ones after this.
        lookups.shutdown();
        try {
            // Context throws IllegalArgumentException for a receiver that is not registered, for
            // example on a second release. That is caught here.
            context.unregisterReceiver(providersReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    private void checkProviders() {
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // Each provider is compared on its own. For example, if GPS goes from on to off while the
        // network provider stays on, only onGpsDisabled is called.
        if (gps != gpsEnabled) {
            gpsEnabled = gps;
            if (gps) {
                stateListener.onGpsEnabled();
            } else {
                stateListener.onGpsDisabled();
            }
        }
        if (network != networkEnabled) {
            networkEnabled = network;
            if (network) {
                stateListener.onNetworkLocationEnabled();
            } else {
                stateListener.onNetworkLocationDisabled();
            }
        }
    }

    private void onLocation(Location location) {
        // The raw fix always goes out first, before any accuracy filtering.
        locationListener.onGpsLocationChanged(location);
        long now = System.currentTimeMillis();
        // Example: a GGA sentence at time 1000 and a fix at 9000 gives a difference of 8000, which
        // is under 10000, so the NMEA altitude is used. A fix at 12000 falls back to the fix's own
        // altitude.
        boolean fromNmea = !Double.isNaN(nmeaAltitude) && now - nmeaAltitudeTime < 10_000;
        // Filtering applies only while a route is tracked and the fix reports an accuracy. With
        // maxAccuracyMeters 20, a fix of 35 m accuracy is dropped during tracking but passed
        // otherwise.
        if (!routeTracking || !location.hasAccuracy() || location.getAccuracy() <= accuracyMode.maxAccuracyMeters) {
            locationListener.onNmeaLocationChanged(new NmeaLocation(location, fromNmea));
        }
        // The altitude is stored even when the accuracy filter above dropped the fix.
        if (fromNmea || location.hasAltitude()) {
            float altitude = (float) (fromNmea ? nmeaAltitude : location.getAltitude());
            data.setGpsAltitude(altitude);
            altitudeListener.onGpsAltitudeChanged(altitude);
            elevationManager.refresh(data);
        }
        if (location.hasSpeed()) {
            SpeedReading speed = new SpeedReading(location.getSpeed(), location.getTime());
            // Example: speeds of 3, 1 and 2 give a minimum of 1 and a mean of 6 / 3 = 2. The count
            // is incremented before the division, so it is never zero here.
            if (minimalSpeed == null || speed.getSpeed() < minimalSpeed.getSpeed()) {
                minimalSpeed = speed;
            }
            speedSum += speed.getSpeed();
            speedCount++;
            speedListener.onSpeedChanged(speed, minimalSpeed, speedSum / speedCount);
        }
        // The time is set before the lookup, so a lookup that fails or finds nothing still waits a
        // full addressInterval before the next try.
        if (lastAddressTime == 0 || now - lastAddressTime >= addressInterval.millis) {
            lastAddressTime = now;
            lookUpLocality(location);
        }
    }

    private void lookUpLocality(final Location location) {
        // Without a Geocoder backend on the device, no lookup is queued.
        if (!Geocoder.isPresent()) {
            return;
        }
        lookups.execute(() -> {
            try {
                // Asks for at most one address. Only a non-null locality reaches the listener.
                List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty() && addresses.get(0).getLocality() != null) {
                    final String locality = addresses.get(0).getLocality();
                    // Posted to the main handler, so onAddressChanged always runs on the main
                    // thread.
                    handler.post(() -> addressListener.onAddressChanged(locality));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * A GGA sentence with a fix gives the altitude above sea level; one without tells the signal
     * is too weak.
     */
    private void onNmea(String message) {
        // In a sentence such as "$GPGGA,...", indexes 1 and 2 hold the talker and index 3 starts
        // the type. This check accepts GGA from any talker and skips all other sentences without
        // parsing them.
        if (message == null || message.length() < 6 || !message.startsWith("GGA", 3)) {
            return;
        }
        try {
            // trim removes the trailing line ending before parsing. Any parse error falls into the
            // catch and counts as a weak signal.
            GGASentence gga = (GGASentence) SentenceFactory.getInstance().createParser(message.trim());
            if (gga.getFixQuality() == GpsFixQuality.INVALID) {
                locationListener.onNmeaWeakSignal();
            } else {
                // The GGA altitude is above mean sea level. It is stamped with
                // System.currentTimeMillis, the same clock onLocation compares it against.
                nmeaAltitude = gga.getAltitude();
                nmeaAltitudeTime = System.currentTimeMillis();
                locationListener.onNmeaGoodSignal();
            }
        } catch (Exception e) {
            locationListener.onNmeaWeakSignal();
        }
    }
}
