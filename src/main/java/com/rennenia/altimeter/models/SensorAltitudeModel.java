/*
 * Records one sensor altitude reading as a float with its measurement time and a drawn-on-chart
 * flag. Unlike the GPS and network variants, the altitude itself can be replaced through
 * setAltitude, while the measurement time stays fixed.
 */
package com.rennenia.altimeter.models;

public class SensorAltitudeModel {

    private float altitude;
    private long measureTime;
    private boolean wasDrawnOnChart;

    public SensorAltitudeModel(float altitude, long measureTime) {
        this.altitude = altitude;
        this.measureTime = measureTime;
    }

    public void setAltitude(float altitude) {
        this.altitude = altitude;
    }

    public float getAltitude() {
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
