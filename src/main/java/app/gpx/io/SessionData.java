/*
 * Plain mutable holder that the service and ElevationManager share: the per-source altitudes are
 * inputs to ElevationManager.refresh, which writes its choice back through setAltitude. Every
 * altitude starts at and is reset to NO_ALTITUDE, and the position starts at 0, 0. No method is
 * synchronized.
 */
package app.gpx.io;

/**
 * The altimeter's state for one run of the service: where the user is, the altitude of each
 * source and the one shown (-9999 when none), which sources are switched on, and whether a
 * recording is running or paused.
 */
public class SessionData {

    /**
     * Lies below ElevationManager's -9000 validity line, so a source left at this value is never
     * chosen.
     */
    public static final float NO_ALTITUDE = -9999;

    private String sessionId;
    private double latitude;
    private double longitude;
    private float altitude = NO_ALTITUDE;
    private float gpsAltitude = NO_ALTITUDE;
    private float networkAltitude = NO_ALTITUDE;
    private float sensorAltitude = NO_ALTITUDE;
    /**
     * All three sources start enabled, the same defaults ElevationManager starts with.
     */
    private boolean networkEnabled = true;
    private boolean gpsEnabled = true;
    private boolean sensorEnabled = true;
    private boolean tracking;
    private boolean paused;

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }

    /**
     * Only stores the flags; ElevationManager.refresh reads its own copy set through
     * setSourcesEnabled, so changing these alone does not change which source it picks.
     */
    public void configureSources(boolean networkEnabled, boolean gpsEnabled, boolean sensorEnabled) {
        this.networkEnabled = networkEnabled;
        this.gpsEnabled = gpsEnabled;
        this.sensorEnabled = sensorEnabled;
    }

    public boolean isNetworkEnabled() {
        return networkEnabled;
    }

    public boolean isGpsEnabled() {
        return gpsEnabled;
    }

    public boolean isSensorEnabled() {
        return sensorEnabled;
    }

    /**
     * Forgets the position and every altitude.
     */
    public void clear() {
        // Position goes back to 0, 0, a real coordinate rather than a marker, so it cannot tell an
        // unknown position from one at that point. Session id, source flags, tracking and paused
        // are left unchanged.
        latitude = 0;
        longitude = 0;
        altitude = NO_ALTITUDE;
        gpsAltitude = NO_ALTITUDE;
        networkAltitude = NO_ALTITUDE;
        sensorAltitude = NO_ALTITUDE;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public float getAltitude() {
        return altitude;
    }

    public void setAltitude(float altitude) {
        this.altitude = altitude;
    }

    public float getGpsAltitude() {
        return gpsAltitude;
    }

    public void setGpsAltitude(float gpsAltitude) {
        this.gpsAltitude = gpsAltitude;
    }

    public float getNetworkAltitude() {
        return networkAltitude;
    }

    public void setNetworkAltitude(float networkAltitude) {
        this.networkAltitude = networkAltitude;
    }

    public float getSensorAltitude() {
        return sensorAltitude;
    }

    public void setSensorAltitude(float sensorAltitude) {
        this.sensorAltitude = sensorAltitude;
    }

    public boolean isTracking() {
        return tracking;
    }

    public void setTracking(boolean tracking) {
        this.tracking = tracking;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }
}
