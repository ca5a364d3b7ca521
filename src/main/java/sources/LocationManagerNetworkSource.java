/*
 * Reports as an elevation the altitude of the most recent network-provider fix, but only when that
 * fix carries an altitude and was taken within 50 m of the point asked about. start registers a
 * listener on the main looper that overwrites a single shared field with each new fix,
 * getElevation reads that field, and stop removes the listener. Until start has run and a first
 * fix has arrived, every query answers NaN.
 */
package sources;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import androidx.core.content.ContextCompat;

/**
 * The network location provider as an elevation source: the altitude of its last fix, when that
 * fix has one and lies within 50 m of the point.
 */
public class LocationManagerNetworkSource implements ElevationSource {

    private final LocationManager locationManager;
    /**
     * Volatile because the listener writes it on the main looper, while getElevation may read it
     * on another thread and must see the latest fix.
     */
    private volatile Location lastLocation;
    /**
     * Guards against registering the listener twice and against removing a listener that was never
     * registered.
     */
    private boolean started;
    /**
     * Only the newest fix is kept; each update replaces the one before.
     */
    private final LocationListener listener = location -> lastLocation = location;

    public LocationManagerNetworkSource(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void start(Context context) {
        // Returns without registering when already started, when coarse location is not granted or
        // when the device has no network provider; started stays false, so a later call can try
        // again.
        if (started || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || !locationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)) {
            return;
        }
        // At most one update per 60000 ms, with no minimum distance; delivery goes to the main
        // looper, so the caller's thread needs no looper of its own.
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 60000, 0, listener, Looper.getMainLooper());
        started = true;
    }

    public void stop() {
        if (started) {
            locationManager.removeUpdates(listener);
            started = false;
        }
    }

    @Override
    public String getName() {
        return "LocationManager";
    }

    @Override
    public double getElevation(double latitude, double longitude) {
        return altitudeNear(lastLocation, latitude, longitude);
    }

    /**
     * distanceBetween writes the distance in metres into distance[0]. For a fix with altitude 812,
     * a point 30 m away gives 812 and a point 80 m away gives NaN; a fix without altitude gives
     * NaN at any distance.
     */
    public static double altitudeNear(Location location, double latitude, double longitude) {
        if (location == null || !location.hasAltitude()) {
            return Double.NaN;
        }
        float[] distance = new float[1];
        Location.distanceBetween(location.getLatitude(), location.getLongitude(), latitude, longitude, distance);
        // The bound is inclusive, so a fix exactly 50 m away still counts.
        return distance[0] <= 50 ? location.getAltitude() : Double.NaN;
    }
}
