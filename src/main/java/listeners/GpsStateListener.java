package listeners;

/**
 * The location providers being switched on or off on the device.
 */
public interface GpsStateListener {
    void onGpsEnabled();

    void onGpsDisabled();

    void onNetworkLocationEnabled();

    void onNetworkLocationDisabled();
}
