/*
 * Declares a callback that receives the altitude difference of a chosen chart scale.
 */
package com.rennenia.altimeter.interfaces;

public interface ChartScaleCallback {

    void onScaleChoosen(int newAltitudeDiff);
}
