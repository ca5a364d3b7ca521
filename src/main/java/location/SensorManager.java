/*
 * Reads the device's pressure sensor and turns each reading into an altitude with Android's
 * barometric formula. The reference sea-level pressure starts at the standard atmosphere and is
 * replaced when calibrate matches the last reading to a known altitude. Each reading goes to the
 * pressure listener, SessionData, the altitude listener and the ElevationManager, in that order.
 * start and release register and unregister the sensor, and setSamplingInterval re-registers it
 * when it is running.
 */
package location;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import app.gpx.io.ElevationManager;
import app.gpx.io.SessionData;
import config.PressureInfo;
import listeners.PressureListener;
import listeners.SensorAltitudeListener;

/**
 * Barometric altitude from the pressure sensor: each reading in hPa becomes an altitude through
 * the standard atmosphere, or through the sea-level pressure found by calibrating against a known
 * altitude while calibration is enabled.
 */
public class SensorManager implements SensorEventListener {

    /**
     * How often the pressure sensor reports, in milliseconds.
     */
    public static class SamplingInterval {
        private final long millis;

        public SamplingInterval(long millis) {
            this.millis = millis;
        }

        public long getMillis() {
            return millis;
        }
    }

    /**
     * May be null when the sensor service is missing. In that case pressureSensor is null and
     * available is false, so nothing else touches it.
     */
    private final android.hardware.SensorManager sensors;
    private final Sensor pressureSensor;
    private final SessionData data;
    private final ElevationManager elevationManager;
    private final SensorAltitudeListener altitudeListener;
    private final PressureListener pressureListener;
    /**
     * True only when the caller says a sensor exists and the system actually has a pressure
     * sensor.
     */
    private final boolean available;
    private SamplingInterval samplingInterval = new SamplingInterval(1000);
    private boolean started;
    private boolean calibrationEnabled = true;
    private float seaLevelPressure = android.hardware.SensorManager.PRESSURE_STANDARD_ATMOSPHERE;
    private boolean calibrated;
    /**
     * Stays NaN until the first reading, so calibrate does nothing before then.
     */
    private float lastPressure = Float.NaN;

    public SensorManager(Context context, SessionData data, ElevationManager elevationManager,
                         SensorAltitudeListener altitudeListener, PressureListener pressureListener, boolean hasSensor) {
        this.data = data;
        this.elevationManager = elevationManager;
        this.altitudeListener = altitudeListener;
        this.pressureListener = pressureListener;
        sensors = (android.hardware.SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        pressureSensor = sensors == null ? null : sensors.getDefaultSensor(Sensor.TYPE_PRESSURE);
        available = hasSensor && pressureSensor != null;
    }

    public boolean isAvailable() {
        return available;
    }

    public void start() {
        if (available && !started) {
            // registerListener takes microseconds, so 1000 ms becomes 1,000,000.
            sensors.registerListener(this, pressureSensor, (int) (samplingInterval.getMillis() * 1000));
            started = true;
        }
    }

    public void release() {
        if (started) {
            sensors.unregisterListener(this);
            started = false;
        }
    }

    public SamplingInterval getSamplingInterval() {
        return samplingInterval;
    }

    /**
     * A running sensor is registered again at the new interval.
     */
    public void setSamplingInterval(SamplingInterval samplingInterval) {
        this.samplingInterval = samplingInterval;
        if (started) {
            // Unregisters and registers again so the new rate takes effect.
            release();
            start();
        }
    }

    /**
     * Switching calibration off goes back to the standard atmosphere.
     */
    public void setEnabled(boolean enabled) {
        calibrationEnabled = enabled;
        if (!enabled) {
            seaLevelPressure = android.hardware.SensorManager.PRESSURE_STANDARD_ATMOSPHERE;
            calibrated = false;
        }
    }

    /**
     * Takes the sea-level pressure at which the last reading gives this altitude.
     */
    public void calibrate(double altitude) {
        if (calibrationEnabled && !Float.isNaN(lastPressure)) {
            // Inverts p = p0 · (1 − h/44330)^5.255. Example: 900 hPa at 1000 m gives 900 / 0.887,
            // which is about 1014.7 hPa. From then on, that reading maps to 1000 m.
            seaLevelPressure = (float) (lastPressure / Math.pow(1 - altitude / 44330.0, 5.255));
            calibrated = true;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        lastPressure = event.values[0];
        // getAltitude applies the same formula with the current reference pressure.
        float altitude = android.hardware.SensorManager.getAltitude(seaLevelPressure, lastPressure);
        pressureListener.onPressureChanged(lastPressure, new PressureInfo(seaLevelPressure));
        data.setSensorAltitude(altitude);
        altitudeListener.onSensorAltitudeChanged(altitude, calibrated);
        elevationManager.refresh(data);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
