/*
 * Records one network altitude reading with its measurement time and a drawn-on-chart flag. Its
 * fields match GPSAltitudeModel one for one, and the flag, false at construction, is its only
 * mutable state.
 */
package com.rennenia.altimeter.models;

public class NetworkAltitudeModel {

    private double altitude;
    private long measureTime;
    private boolean wasDrawnOnChart;

    public NetworkAltitudeModel(double altitude, long measureTime) {
        this.altitude = altitude;
        this.measureTime = measureTime;
    }

    public double getAltitude() {
        return altitude;
    }

    public long getMeasureTime() {
        return measureTime;
    }

    public void setWasDrawnOnChart(boolean wasDrawnOnChart) {
        this.wasDrawnOnChart = wasDrawnOnChart;
    }

    public boolean wasDrawnOnChart() {
        return wasDrawnOnChart;
    }
}
