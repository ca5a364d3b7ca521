/*
 * Declares a callback that receives a new compass rotation angle as a float.
 */
package com.rennenia.altimeter.interfaces;

public interface CompassCallbacks {

    void onCompassRotationChanged(float angle);
}
