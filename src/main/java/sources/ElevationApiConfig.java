package sources;

import android.content.Context;
import android.os.SystemClock;

import com.rennenia.altimeter.models.ElevationAPIResponseModel;
import com.rennenia.altimeter.networking.NetworkHelper;

/**
 * The elevation API as a network source: it asks the API at most once per interval (every five
 * minutes, every minute with premium), or at once after requestUpdate or when a local altitude
 * moves more than SIGNIFICANT_DIFFERENCE metres away from the API's last answer.
 */
public class ElevationApiConfig implements ElevationSource {

    private static final double SIGNIFICANT_DIFFERENCE = 150.0;

    private final Context context;
    private final String name;
    private long intervalMillis = 300000;
    private long lastRequestTime;
    private double lastElevation = Double.NaN;
    private volatile boolean heldBack;

    public ElevationApiConfig(Context context) {
        this(context, "ElevationAPI");
    }

    public ElevationApiConfig(Context context, String name) {
        this.context = context;
        this.name = name;
    }

    public void setIntervalMillis(long intervalMillis) {
        this.intervalMillis = intervalMillis;
    }

    public void requestUpdate() {
        lastRequestTime = 0;
    }

    /**
     * Whether the last getElevation asked nothing, as the interval had not passed.
     */
    public boolean isHeldBack() {
        return heldBack;
    }

    public void updateGpsAltitude(double altitude) {
        checkDifference(altitude);
    }

    public void updateSensorAltitude(double altitude, boolean calibrated) {
        if (calibrated) {
            checkDifference(altitude);
        }
    }

    private void checkDifference(double altitude) {
        if (!Double.isNaN(lastElevation) && Math.abs(altitude - lastElevation) > SIGNIFICANT_DIFFERENCE) {
            requestUpdate();
        }
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public double getElevation(double latitude, double longitude) {
        long now = SystemClock.elapsedRealtime();
        heldBack = lastRequestTime != 0 && now - lastRequestTime < intervalMillis;
        if (heldBack) {
            return Double.NaN;
        }
        try {
            ElevationAPIResponseModel response = NetworkHelper.getInstance(context).getElevationFromAPI(latitude, longitude);
            if (response != null) {
                // the interval counts from an answer, so a failed request holds none back
                lastRequestTime = now;
                lastElevation = response.getElevation();
                return lastElevation;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Double.NaN;
    }
}
