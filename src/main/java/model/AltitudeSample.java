/*
 * An immutable row of the altitudes table. It holds the GPS, network and sensor altitudes of one
 * session at one timestamp, with the type of the network altitude and the position.
 */
package model;

/**
 * The altitudes of every source at one moment of a recording: a row of the altitudes table.
 * networkAltitudeType is the source the network altitude came from.
 */
public class AltitudeSample {

    private final String sessionId;
    private final long timestamp;
    private final double gpsAltitude;
    private final double networkAltitude;
    /**
     * An int code for the network altitude's source. The class stores it without checking it.
     */
    private final int networkAltitudeType;
    private final double sensorAltitude;
    private final double latitude;
    private final double longitude;

    public AltitudeSample(String sessionId, long timestamp, double gpsAltitude, double networkAltitude,
                          int networkAltitudeType, double sensorAltitude, double latitude, double longitude) {
        this.sessionId = sessionId;
        this.timestamp = timestamp;
        this.gpsAltitude = gpsAltitude;
        this.networkAltitude = networkAltitude;
        this.networkAltitudeType = networkAltitudeType;
        this.sensorAltitude = sensorAltitude;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getSessionId() {
        return sessionId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public double getGpsAltitude() {
        return gpsAltitude;
    }

    public double getNetworkAltitude() {
        return networkAltitude;
    }

    public int getNetworkAltitudeType() {
        return networkAltitudeType;
    }

    public double getSensorAltitude() {
        return sensorAltitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Example: AltitudeSample{s1 1000: gps 120.0, network 118.0 (2), sensor 121.5 at 45.0, 7.0}.
     */
    @Override
    public String toString() {
        return "AltitudeSample{" + sessionId + " " + timestamp + ": gps " + gpsAltitude + ", network " + networkAltitude
                + " (" + networkAltitudeType + "), sensor " + sensorAltitude + " at " + latitude + ", " + longitude + "}";
    }
}
