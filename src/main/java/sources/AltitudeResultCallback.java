package sources;

import android.content.Context;

/**
 * Receives, on the main thread, the elevation a network source found for a point. The base
 * class does nothing with it; users override onAltitudeResult.
 */
public class AltitudeResultCallback {

    protected final Context context;

    public AltitudeResultCallback(Context context) {
        this.context = context;
    }

    public void onAltitudeResult(int source, String sourceName, double altitude, double latitude, double longitude) {
    }
}
