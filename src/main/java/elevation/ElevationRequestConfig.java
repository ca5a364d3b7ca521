package elevation;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import sources.AltitudeResultCallback;
import sources.ElevationSource;

/**
 * The network elevation sources in the order they are asked: the first that knows the point's
 * elevation answers; the callback gets it on the main thread, with the source's position in that
 * order.
 */
public class ElevationRequestConfig {

    private final List<ElevationSource> sources = new ArrayList<>();
    private AltitudeResultCallback callback;

    public void addSource(ElevationSource source) {
        sources.add(source);
    }

    public void setCallback(AltitudeResultCallback callback) {
        this.callback = callback;
    }

    /**
     * Runs on the calling thread, which must not be the main one. Returns NaN when no source
     * knows the elevation.
     */
    public double request(double latitude, double longitude) {
        for (int i = 0; i < sources.size(); i++) {
            double altitude = sources.get(i).getElevation(latitude, longitude);
            if (!Double.isNaN(altitude)) {
                if (callback != null) {
                    final int source = i;
                    final String name = sources.get(i).getName();
                    new Handler(Looper.getMainLooper()).post(() -> callback.onAltitudeResult(source, name, altitude, latitude, longitude));
                }
                return altitude;
            }
        }
        return Double.NaN;
    }
}
