package listeners;

import android.location.Location;

import model.NmeaLocation;

/**
 * Location fixes from GPS: each fix, and whether the satellite signal is good enough for one.
 */
public interface GpsLocationListener {
    void onGpsLocationChanged(Location location);

    void onNmeaLocationChanged(NmeaLocation location);

    void onNmeaGoodSignal();

    void onNmeaWeakSignal();
}
