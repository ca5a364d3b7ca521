package location;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.gpx.io.ElevationManager;
import app.gpx.io.SessionData;
import elevation.ElevationRequestConfig;
import listeners.AltitudeListener;
import policy.RefreshPolicy;

/**
 * Network elevation for the current position: it asks the sources again when the network policy
 * says the last answer is too old or too far away, and calibrates the pressure sensor with the
 * answer when the sensor policy is due.
 */
public class ElevationProvider {

    private final SensorManager sensorManager;
    private final SessionData data;
    private final ElevationManager elevationManager;
    private final AltitudeListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private ElevationRequestConfig sources;
    private RefreshPolicy networkPolicy;
    private RefreshPolicy sensorPolicy;
    private Location lastNetworkLocation;
    private double lastNetworkAltitude = SessionData.NO_ALTITUDE;
    private long lastRequestTime;
    private long lastCalibrationTime;
    private boolean requesting;

    public ElevationProvider(Context context, SensorManager sensorManager, SessionData data,
                             ElevationManager elevationManager, AltitudeListener listener) {
        this.sensorManager = sensorManager;
        this.data = data;
        this.elevationManager = elevationManager;
        this.listener = listener;
    }

    public void setSources(ElevationRequestConfig sources) {
        this.sources = sources;
    }

    public void setNetworkPolicy(RefreshPolicy networkPolicy) {
        this.networkPolicy = networkPolicy;
    }

    public void setSensorPolicy(RefreshPolicy sensorPolicy) {
        this.sensorPolicy = sensorPolicy;
    }

    public Location getLastNetworkLocation() {
        return lastNetworkLocation;
    }

    public double getLastNetworkAltitude() {
        return lastNetworkAltitude;
    }

    /**
     * Starts a request for the elevation at location when one is due; returns whether it did.
     */
    public boolean needsAltitude(final Location location) {
        long now = System.currentTimeMillis();
        float moved = lastNetworkLocation == null ? Float.MAX_VALUE : lastNetworkLocation.distanceTo(location);
        if (requesting || sources == null || networkPolicy == null
                || (lastNetworkLocation != null && !networkPolicy.isDue(lastRequestTime, moved, now))) {
            return false;
        }
        requesting = true;
        lastRequestTime = now;
        executor.execute(() -> {
            final double altitude = sources.request(location.getLatitude(), location.getLongitude());
            handler.post(() -> onResult(location, altitude));
        });
        return true;
    }

    private void onResult(Location location, double altitude) {
        requesting = false;
        if (Double.isNaN(altitude)) {
            listener.onFailedToLoadNetworkAltitude(location);
            return;
        }
        lastNetworkLocation = location;
        lastNetworkAltitude = altitude;
        data.setNetworkAltitude((float) altitude);
        listener.onNetworkAltitudeChanged(altitude, location.getLatitude(), location.getLongitude());
        long now = System.currentTimeMillis();
        if (sensorManager != null && sensorManager.isAvailable() && sensorPolicy != null
                && sensorPolicy.isDue(lastCalibrationTime, 0, now)) {
            lastCalibrationTime = now;
            sensorManager.calibrate(altitude);
        }
        elevationManager.refresh(data);
    }
}
