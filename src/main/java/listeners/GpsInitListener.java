package listeners;

import resolution.ResolutionRequest;

/**
 * The outcome of starting GPS.
 */
public interface GpsInitListener {
    void onGpsInitialized();

    void onGpsFailedToInitialize();

    void onGpsNeedsResolution(ResolutionRequest resolution);
}
