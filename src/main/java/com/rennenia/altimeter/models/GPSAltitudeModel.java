/*
 * Records one GPS altitude reading with its measurement time. It also carries a flag that marks
 * whether the reading has already been drawn on the chart; the flag starts false and is the only
 * field with a setter.
 */
package com.rennenia.altimeter.models;

public class GPSAltitudeModel {

    private double altitude;
    private long measureTime;
    private boolean wasDrawnOnChart;

    public GPSAltitudeModel(double altitude, long measureTime) {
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
