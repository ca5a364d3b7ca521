/*
 * Declares a callback that receives a new average altitude as a double.
 */
package com.rennenia.altimeter.interfaces;

public interface AverageAltitudeChangeCallbacks {

    void onAverageAltitudeChanged(double altitude);
}
