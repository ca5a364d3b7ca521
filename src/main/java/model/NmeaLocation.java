package model;

import android.location.Location;

/**
 * A GPS fix; its provider is "nmea" when the satellites' NMEA sentences gave its altitude.
 */
public class NmeaLocation extends LocationFix {

    public NmeaLocation(Location location, boolean fromNmea) {
        super(location.getLatitude(), location.getLongitude(), fromNmea ? "nmea" : location.getProvider());
    }
}
