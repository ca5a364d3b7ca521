/*
 * Carries the summary statistics for one session, keyed by session id: maximum and average speed,
 * pace, burned calories and elevation gain. All six values come from the constructor and are
 * exposed only through getters, so changing any statistic means building a new instance.
 */
package com.rennenia.altimeter.models;

public class TrackerDataInfoDbModel {

    private String sessionId;
    private float maxSpeed;
    private float avgSpeed;
    private long pace;
    private int burnedCalories;
    private float elevationGain;

    public TrackerDataInfoDbModel(String sessionId, float maxSpeed, float avgSpeed, long pace, int burnedCalories, float elevationGain) {
        this.sessionId = sessionId;
        this.maxSpeed = maxSpeed;
        this.avgSpeed = avgSpeed;
        this.pace = pace;
        this.burnedCalories = burnedCalories;
        this.elevationGain = elevationGain;
    }

    public String getSessionId() {
        return sessionId;
    }

    public float getMaxSpeed() {
        return maxSpeed;
    }

    public float getAvgSpeed() {
        return avgSpeed;
    }

    public long getPace() {
        return pace;
    }

    public int getBurnedCalories() {
        return burnedCalories;
    }

    public float getElevationGain() {
        return elevationGain;
    }
}
