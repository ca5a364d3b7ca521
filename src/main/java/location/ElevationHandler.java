package location;

import app.gpx.io.SessionData;

/**
 * Turns the sources' altitudes into the one altitude the app shows.
 */
public interface ElevationHandler {
    void refresh(SessionData data);

    void setSourcesEnabled(boolean networkEnabled, boolean gpsEnabled, boolean sensorEnabled);
}
