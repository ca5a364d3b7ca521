/*
 * Holds the time, distance, speed and pace recorded for one checkpoint, all fixed by the
 * constructor and exposed only through getters. Only the distance names its unit, meters; the
 * time, speed and pace carry no unit here.
 */
package com.rennenia.altimeter.models;

public class CheckpointModel {

    private long time;
    private long distanceInMeters;
    private float speed;
    private long pace;

    public CheckpointModel(long time, long distanceInMeters, float speed, long pace) {
        this.time = time;
        this.distanceInMeters = distanceInMeters;
        this.speed = speed;
        this.pace = pace;
    }

    public long getTime() {
        return time;
    }

    public long getDistanceInMeters() {
        return distanceInMeters;
    }

    public float getSpeed() {
        return speed;
    }

    public long getPace() {
        return pace;
    }
}
