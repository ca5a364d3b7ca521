/*
 * An immutable row of the tracker table, holding a fix's session, two times, altitude, position,
 * speed and accuracy as given.
 */
package model;

/**
 * One location fix of a recording with its speed and accuracy: a row of the tracker table.
 */
public class TrackerPoint {

    private final String sessionId;
    private final long timestamp;
    /**
     * Kept apart from timestamp. The constructor takes timestamp first, and swapping the two longs
     * would compile unnoticed.
     */
    private final long gpsFixTime;
    private final double altitude;
    private final double latitude;
    private final double longitude;
    private final double speed;
    private final double accuracy;

    public TrackerPoint(String sessionId, long timestamp, long gpsFixTime, double altitude, double latitude,
                        double longitude, double speed, double accuracy) {
        this.sessionId = sessionId;
        this.timestamp = timestamp;
        this.gpsFixTime = gpsFixTime;
        this.altitude = altitude;
        this.latitude = latitude;
        this.longitude = longitude;
        this.speed = speed;
        this.accuracy = accuracy;
    }

    public String getSessionId() {
        return sessionId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public long getGpsFixTime() {
        return gpsFixTime;
    }

    public double getAltitude() {
        return altitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getSpeed() {
        return speed;
    }

    public double getAccuracy() {
        return accuracy;
    }
}
