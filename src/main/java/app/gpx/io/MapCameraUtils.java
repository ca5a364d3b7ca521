/*
 * Builds a map camera update framing a list of track points, widening the bounds east and west of
 * their center so the view spans at least a given number of meters. Meter offsets become degrees
 * on a spherical model, with longitude scaled by latitude.
 */
package app.gpx.io;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.Iterator;

import track.TrackPoint;

public abstract class MapCameraUtils {

    // 6366198 m is the radius of a sphere with a 40,000 km circumference
    private static double metersToLatitude(double meters) {
        return Math.toDegrees(meters / 6366198.0d);
    }

    private static double metersToLongitude(double meters, double latitude) {
        // Dividing by cos(latitude) accounts for converging meridians: at 60° north cos is 0.5, so
        // 500 m is about 0.009° of longitude against 0.0045° of latitude.
        return Math.toDegrees(meters / (Math.cos(Math.toRadians(latitude)) * 6366198.0d));
    }

    private static LatLng offsetLatLng(LatLng latLng, double northMeters, double eastMeters) {
        return new LatLng(latLng.latitude + metersToLatitude(northMeters), latLng.longitude + metersToLongitude(eastMeters, latLng.latitude));
    }

    public static CameraUpdate newBoundsUpdate(ArrayList<TrackPoint> arrayList, double spanMeters) {
        // Null or empty input returns null instead of an update, so callers must check.
        if (arrayList == null || arrayList.size() == 0) {
            return null;
        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        Iterator<TrackPoint> it = arrayList.iterator();
        while (it.hasNext()) {
            TrackPoint next = it.next();
            builder.include(new LatLng(next.getLatitude(), next.getLongitude()));
        }
        LatLng center = builder.build().getCenter();
        double halfSpan = spanMeters / 2.0d;
        // The same builder is extended after build, so these points can only widen the track
        // bounds; a track already wider than spanMeters keeps its extent. With spanMeters 1000,
        // points 500 m west and east of the center are added.
        builder.include(offsetLatLng(center, 0.0d, -halfSpan)).include(offsetLatLng(center, 0.0d, halfSpan));
        // 10 is the padding in pixels between the bounds and the map edge.
        return CameraUpdateFactory.newLatLngBounds(builder.build(), 10);
    }

}
