/*
 * Holds the data of one GPX document: creator name and version strings, a schema version that
 * starts as 1.0, and insertion-ordered sets of waypoints, tracks and routes. Each set stays null
 * until its add method is first called, so a getter returns null, not an empty set, for a kind
 * never added. GpxFiles relies on this: readers test getTracks and getRoutes against null to
 * choose which kind to import. The getters return the live sets, so changes through them change
 * the document.
 */
package app.gpx.io;

import java.util.HashSet;
import java.util.LinkedHashSet;

import org.alternativevision.gpx.beans.Extension;
import org.alternativevision.gpx.beans.Route;
import org.alternativevision.gpx.beans.Track;
import org.alternativevision.gpx.beans.Waypoint;

public class GpxDocument extends Extension {

    private String appName;
    private String appVersion;
    /**
     * Holds unless setVersion replaces it; GpxFiles always replaces it with the schema chosen in
     * AppPreferences.
     */
    private GpxVersion version = GpxVersion.V_1_0;

    /**
     * A LinkedHashSet keeps the order items were added and drops an item equal, by equals and
     * hashCode, to one already present.
     */
    private LinkedHashSet waypoints;
    private LinkedHashSet tracks;
    private LinkedHashSet routes;

    public void addRoute(Route route) {
        if(routes == null)
            routes = new LinkedHashSet();

        routes.add(route);
    }

    public void addTrack(Track track) {
        if(tracks == null)
            tracks = new LinkedHashSet();

        tracks.add(track);
    }
    public void addWaypoint(Waypoint waypoint) {
        if(waypoints == null)
            waypoints = new LinkedHashSet();

        waypoints.add(waypoint);
    }

    public String getAppName() {
        return appName;
    }

    public GpxVersion getVersion() {
        return version;
    }

    public LinkedHashSet getRoutes() {
        return routes;
    }

    public LinkedHashSet getTracks() {
        return tracks;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public HashSet getWaypoints() {
        return waypoints;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setVersion(GpxVersion version) {
        this.version = version;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    /**
     * Lists the schema versions a document can declare.
     */
    enum GpxVersion {
        V_1_0,
        V_1_1
    }
}
