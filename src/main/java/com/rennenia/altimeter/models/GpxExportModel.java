/*
 * Bundles a list of track points with a track name for GPX export. The list reference is stored
 * and returned as passed, without copying, so changes to that list show through the getter.
 */
package com.rennenia.altimeter.models;

import track.TrackPoint;

import java.util.ArrayList;

public class GpxExportModel {

    private ArrayList<TrackPoint> mapRouteDbModels;
    private String trackName;

    public GpxExportModel(ArrayList<TrackPoint> mapRouteDbModels, String trackName) {
        this.mapRouteDbModels = mapRouteDbModels;
        this.trackName = trackName;
    }

    public ArrayList<TrackPoint> getMapRouteDbModels() {
        return mapRouteDbModels;
    }

    public String getTrackName() {
        return trackName;
    }
}
