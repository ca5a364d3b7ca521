package listeners;

import android.location.Location;

/**
 * Altitudes as each source measures them, and the altitude shown, with its lowest and highest.
 */
public interface AltitudeListener {
    void onGpsAltitudeChanged(float altitude);

    void onNetworkAltitudeChanged(double altitude, double latitude, double longitude);

    void onFailedToLoadNetworkAltitude(Location location);

    void onSensorAltitudeChanged(double altitude, boolean calibrated);

    default void onSwitchedAltitudeSource(String sourceName) {
    }

    void onAverageAltitudeChanged(float averageAltitude);

    void onLowestAltitudeChanged(float altitude);

    void onHighestAltitudeChanged(float altitude);
}
