/*
 * Pairs a float speed with the long time at which it was taken; neither value changes after
 * construction.
 */
package com.rennenia.altimeter.models;

public class SpeedModel {

    private float speed;
    private long speedTime;

    public SpeedModel(float speed, long speedTime) {
        this.speed = speed;
        this.speedTime = speedTime;
    }

    public float getSpeed() {
        return speed;
    }

    public long getSpeedTime() {
        return speedTime;
    }
}
