package model;

/**
 * A location fix as the route recorder takes it: where, and which provider gave it ("gps",
 * "network", or "nmea" for a fix read from NMEA sentences).
 */
public class LocationFix {
    private final double latitude;
    private final double longitude;
    private final String provider;

    public LocationFix(double latitude, double longitude, String provider) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.provider = provider;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getProvider() {
        return provider;
    }
}
