package com.rennenia.altimeter.models;

import com.dranotia.exalocation.models.MapRouteDbModel;

import java.util.ArrayList;

/**
 * Routes to export under one track name. The list is held by reference, so later changes to it
 * show through here.
 */
public class GpxExportModel {

    private ArrayList<MapRouteDbModel> mapRouteDbModels;
    private String trackName;

    public GpxExportModel(ArrayList<MapRouteDbModel> mapRouteDbModels, String trackName) {
        this.mapRouteDbModels = mapRouteDbModels;
        this.trackName = trackName;
    }

    public ArrayList<MapRouteDbModel> getMapRouteDbModels() {
        return mapRouteDbModels;
    }

    public String getTrackName() {
        return trackName;
    }
}
