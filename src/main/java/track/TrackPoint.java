package track;

/**
 * One point of a recorded or imported route: a row of the routes table. The session id names the
 * recording it belongs to; the speeds are the average and the highest speed measured since the
 * point before it, with the time of that highest speed.
 */
public class TrackPoint {

    private long id;
    private String sessionId;
    private double latitude;
    private double longitude;
    private long timestamp;
    private double altitude;
    private float averageSpeed;
    private float maxSpeed;
    private long maxSpeedTime;

    public TrackPoint(double latitude, double longitude, long timestamp, double altitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.timestamp = timestamp;
        this.altitude = altitude;
    }

    public TrackPoint(double latitude, double longitude, long timestamp, double altitude,
                      float averageSpeed, float maxSpeed, long maxSpeedTime) {
        this(latitude, longitude, timestamp, altitude);
        this.averageSpeed = averageSpeed;
        this.maxSpeed = maxSpeed;
        this.maxSpeedTime = maxSpeedTime;
    }

    public TrackPoint(long id, String sessionId, double latitude, double longitude, long timestamp,
                      int altitude, float maxSpeed, long maxSpeedTime) {
        this(latitude, longitude, timestamp, altitude, 0, maxSpeed, maxSpeedTime);
        this.id = id;
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public double getAltitude() {
        return altitude;
    }

    public float getAverageSpeed() {
        return averageSpeed;
    }

    public float getMaxSpeed() {
        return maxSpeed;
    }

    public long getMaxSpeedTime() {
        return maxSpeedTime;
    }
}
