package altitude;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;

import sources.ElevationSource;
import sources.LocationManagerNetworkSource;

/**
 * The network provider's last known location as an elevation source: its altitude, when it has
 * one and lies within 50 m of the point.
 */
public class ContextAltitudeSource implements ElevationSource {

    private final Context context;

    public ContextAltitudeSource(Context context) {
        this.context = context;
    }

    @Override
    public String getName() {
        return "LastKnownLocation";
    }

    @Override
    public double getElevation(double latitude, double longitude) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return Double.NaN;
        }
        Location last = ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        return LocationManagerNetworkSource.altitudeNear(last, latitude, longitude);
    }
}
