package model;

import geo.AltitudeReading;

/**
 * A marker of the route as it is recorded: the altitude, the distance covered from the start,
 * the speed, where and when, and how long it was since the marker before it.
 */
public class MapMarker {
    private final float altitude;
    private final float distance;
    private final float speed;
    private final AltitudeReading position;
    private final long timestamp;
    private final long idleTime;

    public MapMarker(float altitude, float distance, float speed, AltitudeReading position, long timestamp, long idleTime) {
        this.altitude = altitude;
        this.distance = distance;
        this.speed = speed;
        this.position = position;
        this.timestamp = timestamp;
        this.idleTime = idleTime;
    }

    public float getAltitude() {
        return altitude;
    }

    public float getDistance() {
        return distance;
    }

    public float getSpeed() {
        return speed;
    }

    public AltitudeReading getPosition() {
        return position;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public long getIdleTime() {
        return idleTime;
    }
}
