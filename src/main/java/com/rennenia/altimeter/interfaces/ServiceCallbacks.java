/*
 * Declares the callbacks through which measurement updates reach a listener: GPS, network and
 * sensor values, coordinates with accuracy and a split-route flag, provider enabled and disabled
 * events, pace, speed, calories, and the two outcomes of a Google Play services location-settings
 * check, one carrying a Status that needs resolution.
 */
package com.rennenia.altimeter.interfaces;

import com.google.android.gms.common.api.Status;

public interface ServiceCallbacks {

    void onGPSValueChanged(double value, int valueType, String sensorId);
    void onNetworkValueChanged(double value);
    void onSensorValueChanged(float value);
    void onCoordinatesChanged(double latitude, double longitud, float accuracy, boolean splitRoute);
    void onGPSEnabled(String provider);
    void onGPSDisabled(String provider);
    void onPaceChanged(long pace);
    void onSpeedChanged(float currentSpeed, float avgSpeed, float maxSpeed);
    void onCaloriesBurnedChanged(int caloriesBurtned);
    void onGpsNeedSettingsResolution(Status status);
    void onGpsSettingsResolutionChangeUnavailable();
}
