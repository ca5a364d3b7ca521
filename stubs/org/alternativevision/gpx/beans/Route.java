/*
 * Stand-in for the GPX parser library's org.alternativevision.gpx.beans.Route (not served
 * here): a plain bean for one GPX route with its points.
 */
package org.alternativevision.gpx.beans;

import java.util.ArrayList;

public class Route extends Extension {
    private ArrayList<Waypoint> routePoints;

    public ArrayList<Waypoint> getRoutePoints() {
        return routePoints;
    }

    public void setRoutePoints(ArrayList<Waypoint> routePoints) {
        this.routePoints = routePoints;
    }
}
