package listeners;

/**
 * Altitude from the pressure sensor; calibrated tells that a network elevation corrected it.
 */
public interface SensorAltitudeListener {
    void onSensorAltitudeChanged(double altitude, boolean calibrated);
}
