/*
 * An immutable row of the altimeter table, holding a reading's session, time, position, altitude
 * as an int, and pause flag.
 */
package model;

/**
 * One altitude reading of a recording: a row of the altimeter table. pause marks a reading taken
 * while the recording was paused.
 */
public class AltimeterPoint {

    private final String sessionId;
    private final long timestamp;
    private final double latitude;
    private final double longitude;
    private final int altitude;
    private final boolean pause;

    /**
     * Takes the timestamp first and the session id second.
     */
    public AltimeterPoint(long timestamp, String sessionId, double latitude, double longitude, int altitude, boolean pause) {
        this.sessionId = sessionId;
        this.timestamp = timestamp;
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
        this.pause = pause;
    }

    /**
     * The id is dropped, and the session id comes before the timestamp here. Swapping these
     * arguments would still compile.
     */
    public AltimeterPoint(long id, String sessionId, long timestamp, double latitude, double longitude, int altitude, boolean pause) {
        this(timestamp, sessionId, latitude, longitude, altitude, pause);
    }

    public String getSessionId() {
        return sessionId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getAltitude() {
        return altitude;
    }

    public boolean isPause() {
        return pause;
    }
}
