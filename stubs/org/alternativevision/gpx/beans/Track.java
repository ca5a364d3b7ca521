/*
 * Stand-in for the GPX parser library's org.alternativevision.gpx.beans.Track (not served
 * here): a plain bean for one GPX track with its points.
 */
package org.alternativevision.gpx.beans;

import java.util.ArrayList;

public class Track extends Extension {
    private String name;
    private ArrayList<Waypoint> trackPoints;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<Waypoint> getTrackPoints() {
        return trackPoints;
    }

    public void setTrackPoints(ArrayList<Waypoint> trackPoints) {
        this.trackPoints = trackPoints;
    }
}
