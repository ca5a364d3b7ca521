/*
 * A process-wide singleton that holds the device's capabilities as plain flags. It records whether
 * there is a barometer, whether the GPS and network location providers are on, and whether the
 * Wi-Fi and mobile connections are up. Callers fetch the nested state objects and change them in
 * place.
 */
package location;

import geo.AltitudeReading;

/**
 * What the device offers the altimeter right now: a barometer or not, the location providers
 * switched on, and the Wi-Fi and mobile connections.
 */
public class SensorRegistry {

    /**
     * One location provider: switched on or off, and the last point it gave.
     */
    public static class Source {
        private boolean enabled;
        private AltitudeReading lastPoint;

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public void setLastPoint(AltitudeReading lastPoint) {
            this.lastPoint = lastPoint;
        }
    }

    public static class LocationState {
        private final Source gps = new Source();
        private final Source network = new Source();

        public Source getGps() {
            return gps;
        }

        public Source getNetwork() {
            return network;
        }

        /**
         * True when at least one of the two providers is switched on.
         */
        public boolean isAnyEnabled() {
            return gps.isEnabled() || network.isEnabled();
        }
    }

    /**
     * One connection: its radio switched on, and connected.
     */
    public static class Connection {
        private boolean enabled;
        private boolean connected;

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public void setConnected(boolean connected) {
            this.connected = connected;
        }

        /**
         * A connection counts as connected only when both its radio and its link flag are set.
         */
        public boolean isConnected() {
            return enabled && connected;
        }
    }

    public static class NetworkState {
        private final Connection wifi = new Connection();
        private final Connection mobile = new Connection();

        public Connection getWifi() {
            return wifi;
        }

        public Connection getMobile() {
            return mobile;
        }
    }

    /**
     * Created lazily. The synchronized getInstance means concurrent first calls still produce a
     * single instance.
     */
    private static SensorRegistry instance;

    private boolean barometer;
    /**
     * Not final, because release swaps in fresh objects.
     */
    private LocationState locationState = new LocationState();
    private NetworkState networkState = new NetworkState();

    public static synchronized SensorRegistry getInstance() {
        if (instance == null) {
            instance = new SensorRegistry();
        }
        return instance;
    }

    public boolean hasBarometer() {
        return barometer;
    }

    public void setBarometer(boolean barometer) {
        this.barometer = barometer;
    }

    public LocationState getLocationState() {
        return locationState;
    }

    public NetworkState getNetworkState() {
        return networkState;
    }

    /**
     * Forgets the providers' and connections' states.
     */
    public void release() {
        // The new objects start with every flag false. Objects returned before this call no longer
        // reflect the registry, and the barometer flag is kept.
        locationState = new LocationState();
        networkState = new NetworkState();
    }
}
