/*
 * Turns accelerometer and magnetometer readings into a smoothed compass bearing in degrees and
 * passes each value to CompassCallbacks. startCompassUpdates registers this listener for both
 * sensors and stopCompassUpdates removes it. Between the two, onSensorChanged low-pass filters
 * each sensor into the shared gravity and geomagnetic arrays. On accelerometer events it also
 * builds a rotation matrix, remaps it for the current display rotation and smooths the azimuth
 * against the last reported bearing. The Activity is needed to read that display rotation.
 */
package com.rennenia.altimeter.utils;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Surface;

import com.rennenia.altimeter.interfaces.CompassCallbacks;

public class CompassHelper implements SensorEventListener{

    /**
     * Each filtered component keeps 97% of its previous value and takes 3% of the new reading, so
     * readings settle slowly and jitter is damped; the arrays start at zero.
     */
    private final float LOW_PASS_ALPHA = 0.97f;
    /**
     * A bearing change larger than 30 degrees is taken at once, while smaller ones move the
     * bearing halfway (factor 0.5) toward the new reading.
     */
    private final float SMOOTH_THRESHOLD_COMPASS = 30f;
    private final float SMOOTH_FACTOR_COMPASS = 0.5f;
    /**
     * Starts at 0 and holds the last bearing passed to the callback, so each new reading is
     * smoothed against it.
     */
    private float compassLastMeasuredBearing;
    private Activity context;
    private SensorManager sensorManager;
    private Sensor magnetometer, accelerometer;
    private float[] gravity, geomagnetic;
    private CompassCallbacks compassCallbacks;

    public CompassHelper(Activity context, CompassCallbacks compassCallbacks) {
        this.context = context;
        this.compassCallbacks = compassCallbacks;
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        gravity = new float[3];
        geomagnetic = new float[3];
    }

    /**
     * Both sensors are delivered at SENSOR_DELAY_UI; any exception during registration is printed
     * and not rethrown.
     */
    public void startCompassUpdates() {
        try {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
            sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_UI);
        }catch (Exception exc){
            exc.printStackTrace();
        }
    }

    public void stopCompassUpdates() {
        try {
            sensorManager.unregisterListener(this);
        }catch (Exception exc){
            exc.printStackTrace();
        }
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {


        if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            gravity[0] = LOW_PASS_ALPHA * gravity[0] + (1 - LOW_PASS_ALPHA) * sensorEvent.values[0];
            gravity[1] = LOW_PASS_ALPHA * gravity[1] + (1 - LOW_PASS_ALPHA) * sensorEvent.values[1];
            gravity[2] = LOW_PASS_ALPHA * gravity[2] + (1 - LOW_PASS_ALPHA) * sensorEvent.values[2];
        }

        if (sensorEvent.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            geomagnetic[0] = LOW_PASS_ALPHA * geomagnetic[0] + (1 - LOW_PASS_ALPHA) * sensorEvent.values[0];
            geomagnetic[1] = LOW_PASS_ALPHA * geomagnetic[1] + (1 - LOW_PASS_ALPHA) * sensorEvent.values[1];
            geomagnetic[2] = LOW_PASS_ALPHA * geomagnetic[2] + (1 - LOW_PASS_ALPHA) * sensorEvent.values[2];
        }

        // A bearing is computed only on accelerometer events, so magnetometer events just update
        // their filtered values. getRotationMatrix returns false when the vectors give no usable
        // matrix, and then no callback fires.
        if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER && gravity != null && geomagnetic != null) {

            float[] rotation = new float[9];

            if (SensorManager.getRotationMatrix(rotation, null, gravity, geomagnetic)) {

                float[] remappedR = new float[9];

                // Adding 128 to an axis constant gives the library's negative-axis constant, so
                // each case maps device axes to screen axes for that display rotation before the
                // azimuth is read.
                switch (context.getWindowManager().getDefaultDisplay().getRotation()) {
                    case Surface.ROTATION_0:
                        SensorManager.remapCoordinateSystem(rotation, SensorManager.AXIS_X, SensorManager.AXIS_Y, remappedR);
                        break;
                    case Surface.ROTATION_90:
                        SensorManager.remapCoordinateSystem(rotation, SensorManager.AXIS_Y, SensorManager.AXIS_X + 128, remappedR);
                        break;
                    case Surface.ROTATION_180:
                        SensorManager.remapCoordinateSystem(rotation, SensorManager.AXIS_X + 128, SensorManager.AXIS_Y + 128, remappedR);
                        break;
                    case Surface.ROTATION_270:
                        SensorManager.remapCoordinateSystem(rotation, SensorManager.AXIS_Y + 128, SensorManager.AXIS_X, remappedR);
                        break;
                }

                float[] orientation = new float[3];
                SensorManager.getOrientation(remappedR, orientation);

                // orientation[0] is the azimuth in radians from -π to π. Converting it and adding
                // 360 to negatives gives 0..360, and subtracting from 360 reverses the direction
                // in which the bearing increases.
                float measuredBearing = (float) (orientation[0] * 180 / Math.PI);

                //  map 0..360
                if (measuredBearing < 0)
                    measuredBearing += 360;

                // Let's start with 0-360 degrees, clockwise.
                // Smooth it with last measured bearing
                measuredBearing = 360 - measuredBearing;

                // A difference under 180 means the shorter way between the two bearings does not
                // cross 0/360, so plain subtraction gives the gap.
                if (Math.abs(measuredBearing - compassLastMeasuredBearing) < 180) {
                    if (Math.abs(measuredBearing - compassLastMeasuredBearing) > SMOOTH_THRESHOLD_COMPASS) {
                        compassLastMeasuredBearing = measuredBearing;
                    } else {
                        compassLastMeasuredBearing = compassLastMeasuredBearing
                                + SMOOTH_FACTOR_COMPASS
                                * (measuredBearing - compassLastMeasuredBearing);
                    }

                } else {
                    // Otherwise the readings straddle 0/360 and the gap is 360 minus the
                    // difference. For last 350 and measured 10, the gap is 20, below 30, so the
                    // first formula gives (350 + 0.5*20 + 360) % 360 = 0. For last 10 and measured
                    // 350, the second gives (10 - 0.5*20 + 360) % 360 = 0.
                    if (360.0 - Math.abs(measuredBearing - compassLastMeasuredBearing) > SMOOTH_THRESHOLD_COMPASS) {
                        compassLastMeasuredBearing = measuredBearing;
                    } else {
                        if (compassLastMeasuredBearing > measuredBearing) {
                            compassLastMeasuredBearing =
                                    (compassLastMeasuredBearing
                                            + SMOOTH_FACTOR_COMPASS * ((360 + measuredBearing - compassLastMeasuredBearing) % 360) + 360) % 360;
                        } else {
                            compassLastMeasuredBearing =
                                    (compassLastMeasuredBearing
                                            - SMOOTH_FACTOR_COMPASS * ((360 - measuredBearing + compassLastMeasuredBearing) % 360) + 360) % 360;
                        }
                    }
                }

                compassCallbacks.onCompassRotationChanged(compassLastMeasuredBearing);

            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    /**
     * Returns true only for a field magnitude strictly between 25 and 65; for example, readings
     * (30, 0, 40) give 50 and pass.
     */
    private boolean isMagneticFieldFine(float[] values) {
        double field = Math.sqrt(values[0] * values[0] + values[1] * values[1] + values[2] * values[2]);
        if (field < 65 && field > 25){
            return true;
        }else{
            return false;
        }
    }
}
