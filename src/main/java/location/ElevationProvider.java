package location;

import android.content.Context;
import android.os.SystemClock;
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
 * Network elevation for a position: it asks the sources again when the network policy says the
 * last answer is too old or too far away, and calibrates the pressure sensor with the answer when
 * the sensor policy is due. Without a sensor, session data or elevation manager (a single point's
 * lookup) it only reports the answer.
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
        long now = SystemClock.elapsedRealtime();
        float moved = lastNetworkLocation == null ? Float.MAX_VALUE : lastNetworkLocation.distanceTo(location);
        if (requesting || sources == null || networkPolicy == null
                || (lastNetworkLocation != null && !networkPolicy.isDue(lastRequestTime, moved, now))) {
            return false;
        }
        requestAltitude(location);
        return true;
    }

    /**
     * Asks the sources for the elevation at location now; the answer or the failure reaches the
     * listener on the main thread.
     */
    public void requestAltitude(final Location location) {
        requesting = true;
        lastRequestTime = SystemClock.elapsedRealtime();
        executor.execute(() -> {
            final double altitude = sources.request(location.getLatitude(), location.getLongitude());
            handler.post(() -> onResult(location, altitude));
        });
    }

    private void onResult(Location location, double altitude) {
        requesting = false;
        if (Double.isNaN(altitude)) {
            listener.onFailedToLoadNetworkAltitude(location);
            return;
        }
        lastNetworkLocation = location;
        lastNetworkAltitude = altitude;
        if (data != null) {
            data.setNetworkAltitude((float) altitude);
        }
        listener.onNetworkAltitudeChanged(altitude, location.getLatitude(), location.getLongitude());
        long now = SystemClock.elapsedRealtime();
        if (sensorManager != null && sensorManager.isAvailable() && sensorPolicy != null
                && sensorPolicy.isDue(lastCalibrationTime, 0, now)) {
            lastCalibrationTime = now;
            // a calibration that the service dropped as stale is taken up again with an answer
            sensorManager.setEnabled(true);
            sensorManager.calibrate(altitude);
        }
        if (elevationManager != null) {
            elevationManager.refresh(data);
        }
    }
}
