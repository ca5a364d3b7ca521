package track;

/**
 * A marker of a recorded route: a row of the markers table, set where the altitude was taken.
 */
public class LocationEvent {

    private String sessionId;
    private final double latitude;
    private final double longitude;
    private final long timestamp;
    private final double altitude;

    public LocationEvent(double latitude, double longitude, long timestamp, double altitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.timestamp = timestamp;
        this.altitude = altitude;
    }

    public LocationEvent(long id, String sessionId, double latitude, double longitude, long timestamp, int altitude) {
        this(latitude, longitude, timestamp, altitude);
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
}
