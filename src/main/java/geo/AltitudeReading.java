package geo;

/**
 * A place on the earth: latitude and longitude in degrees.
 */
public class AltitudeReading {
    public final double latitude;
    public final double longitude;

    public AltitudeReading(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
