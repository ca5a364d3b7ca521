/*
 * Wraps the list of track points from a GPX import; the list passed to the constructor is kept and
 * returned by reference.
 */
package com.rennenia.altimeter.models;

import track.TrackPoint;

import java.util.ArrayList;

public class GpxImportModel {

    private ArrayList<TrackPoint> mapRouteDbModels;

    public GpxImportModel(ArrayList<TrackPoint> mapRouteDbModels) {
        this.mapRouteDbModels = mapRouteDbModels;
    }

    public ArrayList<TrackPoint> getMapRouteDbModels() {
        return mapRouteDbModels;
    }
}
