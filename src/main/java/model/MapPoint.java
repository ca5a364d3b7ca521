package model;

import geo.AltitudeReading;

/**
 * A kept point of the recorded track: where, when and at what altitude.
 */
public class MapPoint {
    private final AltitudeReading location;
    private final long time;
    private final double altitude;

    public MapPoint(AltitudeReading location, long time, double altitude) {
        this.location = location;
        this.time = time;
        this.altitude = altitude;
    }

    public AltitudeReading location() {
        return location;
    }
}
