/*
 * For each SessionData update, refresh picks the altitude of the first enabled source with a valid
 * reading, writes it back into the data, and then, when there is a listener, reports source
 * switches, changes of the shown value and new lows and highs. Which sources count comes from
 * setSourcesEnabled, not from the flags SessionData holds. The constructor records in
 * SensorRegistry whether the device has a pressure sensor.
 */
package app.gpx.io;

import android.content.Context;
import android.hardware.Sensor;

import listeners.AltitudeListener;
import location.ElevationHandler;
import location.SensorRegistry;

/**
 * Chooses the altitude to show from the sources that are switched on: the pressure sensor first,
 * then the network elevation, then GPS. It shows -9997 while an enabled source has no reading yet
 * and -9999 when every source is off, keeps the lowest and highest altitude, and reports each
 * change to the listener (the context, when it is one).
 */
public class ElevationManager implements ElevationHandler {

    public static final float ACQUIRING = -9997;

    private final AltitudeListener listener;
    private boolean networkEnabled = true;
    private boolean gpsEnabled = true;
    private boolean sensorEnabled = true;
    /**
     * NaN never equals any float, so the first refresh always counts as a change and is reported.
     */
    private float shownAltitude = Float.NaN;
    private String source;
    /**
     * Stay NaN until the first real reading; the -9997 and -9999 markers never reach them because
     * they are only updated when a source was chosen.
     */
    private float lowest = Float.NaN;
    private float highest = Float.NaN;

    public ElevationManager(Context context) {
        listener = context instanceof AltitudeListener ? (AltitudeListener) context : null;
        android.hardware.SensorManager sensors = (android.hardware.SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        SensorRegistry.getInstance().setBarometer(sensors != null && sensors.getDefaultSensor(Sensor.TYPE_PRESSURE) != null);
    }

    @Override
    public void setSourcesEnabled(boolean networkEnabled, boolean gpsEnabled, boolean sensorEnabled) {
        this.networkEnabled = networkEnabled;
        this.gpsEnabled = gpsEnabled;
        this.sensorEnabled = sensorEnabled;
    }

    @Override
    public void refresh(SessionData data) {
        String newSource = null;
        float altitude;
        // The order of the branches sets priority: with sensor -9999, network 412 and GPS 405 all
        // enabled, the result is network 412.
        if (sensorEnabled && valid(data.getSensorAltitude())) {
            newSource = "sensor";
            altitude = data.getSensorAltitude();
        } else if (networkEnabled && valid(data.getNetworkAltitude())) {
            newSource = "network";
            altitude = data.getNetworkAltitude();
        } else if (gpsEnabled && valid(data.getGpsAltitude())) {
            newSource = "gps";
            altitude = data.getGpsAltitude();
        } else {
            // A marker, not a reading: -9997 while at least one source is on but none has data
            // yet, -9999 when all three are off.
            altitude = sensorEnabled || networkEnabled || gpsEnabled ? ACQUIRING : SessionData.NO_ALTITUDE;
        }
        // Written before the listener check, so the data gets the chosen altitude even when the
        // context is not an AltitudeListener.
        data.setAltitude(altitude);
        if (listener == null) {
            return;
        }
        // Only a switch to a real source is reported; falling back to a marker sets source to
        // null, so the next reading is reported as a switch even from the same source.
        if (newSource != null && !newSource.equals(source)) {
            listener.onSwitchedAltitudeSource(newSource);
        }
        source = newSource;
        if (altitude != shownAltitude) {
            shownAltitude = altitude;
            listener.onAverageAltitudeChanged(altitude);
        }
        if (newSource != null) {
            if (Float.isNaN(lowest) || altitude < lowest) {
                lowest = altitude;
                listener.onLowestAltitudeChanged(altitude);
            }
            if (Float.isNaN(highest) || altitude > highest) {
                highest = altitude;
                listener.onHighestAltitudeChanged(altitude);
            }
        }
    }

    /**
     * Anything above -9000 counts as a reading, which rejects both the -9997 and -9999 markers.
     */
    private static boolean valid(float altitude) {
        return altitude > -9000;
    }
}
