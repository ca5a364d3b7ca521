package com.rennenia.altimeter.models;

import com.dranotia.exalocation.models.MapRouteDbModel;

import java.util.ArrayList;

/**
 * Wraps imported routes; the list is stored and returned as the same reference.
 */
public class GpxImportModel {

    private ArrayList<MapRouteDbModel> mapRouteDbModels;

    public GpxImportModel(ArrayList<MapRouteDbModel> mapRouteDbModels) {
        this.mapRouteDbModels = mapRouteDbModels;
    }

    public ArrayList<MapRouteDbModel> getMapRouteDbModels() {
        return mapRouteDbModels;
    }
}
