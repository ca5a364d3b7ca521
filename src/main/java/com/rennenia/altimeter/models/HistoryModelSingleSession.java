/*
 * Describes one recorded session in the history: its id, altitude samples, timestamp, duration,
 * altitude range and activity type, all fixed at construction. Route points and map markers are
 * not constructor arguments. They stay null until setRouteDbModels and setMapMarkerDbModels attach
 * them, so callers must check for them or load them first. Three boolean display flags travel with
 * the session: expanded, selected and animate, and only animate starts as true.
 */
package com.rennenia.altimeter.models;

import app.gpx.io.AppPreferences;
import track.LocationEvent;
import track.TrackPoint;

import java.util.ArrayList;
import java.util.LinkedList;

public class HistoryModelSingleSession {

    private long timestamp;
    private long duration;
    private int lowestAltitude;
    private int highestAltitude;
    private LinkedList<Integer> altitudeValues;
    private String sessionId;
    private boolean isExpanded;
    private boolean isSelected;
    private boolean animate;
    /**
     * Null until setRouteDbModels is called; the getter returns the stored list reference
     * unchanged.
     */
    private ArrayList<TrackPoint> routeDbModels;
    private ArrayList<LocationEvent> mapMarkerDbModels;
    private AppPreferences.ActivityType activityType;

    public HistoryModelSingleSession(String sessionId, LinkedList<Integer> altitudeValues, long timestamp, long duration, int lowestAltitude, int highestAltitude, AppPreferences.ActivityType activityType) {
        this.sessionId = sessionId;
        this.altitudeValues = altitudeValues;
        this.timestamp = timestamp;
        this.duration = duration;
        this.lowestAltitude = lowestAltitude;
        this.highestAltitude = highestAltitude;
        this.activityType = activityType;
        // New sessions animate by default, while isExpanded and isSelected start false as Java
        // field defaults.
        this.animate = true;
    }

    public String getSessionId() {
        return sessionId;
    }

    public LinkedList<Integer> getAltitudeValues() {
        return altitudeValues;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public long getDuration() {
        return duration;
    }

    public int getLowestAltitude() {
        return lowestAltitude;
    }

    public int getHighestAltitude() {
        return highestAltitude;
    }

    public AppPreferences.ActivityType getActivityType() {
        return activityType;
    }

    public void expand() {
        isExpanded = true;
    }

    public void collapse() {
        isExpanded = false;
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    public boolean isSelected() {
        return isSelected;
    }

    /**
     * select and unselect only set the flag, so calling either one twice changes nothing further.
     */
    public void select() {
        isSelected = true;
    }

    public void unselect() {
        isSelected = false;
    }

    public boolean doAnimate() {
        return animate;
    }

    public void setAnimate(boolean animate) {
        this.animate = animate;
    }

    public void setRouteDbModels(ArrayList<TrackPoint> routeDbModels) {
        this.routeDbModels = routeDbModels;
    }

    public ArrayList<TrackPoint> getRouteDbModels() {
        return routeDbModels;
    }

    public void setMapMarkerDbModels(ArrayList<LocationEvent> mapMarkerDbModels) {
        this.mapMarkerDbModels = mapMarkerDbModels;
    }

    public ArrayList<LocationEvent> getMapMarkerDbModels() {
        return mapMarkerDbModels;
    }
}
