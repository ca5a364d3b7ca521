package com.rennenia.altimeter.models;

/**
 * One answer of the elevation API: the elevation in metres at a point.
 */
public class ElevationAPIResponseModel {

    private final double elevation;
    private final double latitude;
    private final double longitude;

    public ElevationAPIResponseModel(double elevation, double latitude, double longitude) {
        this.elevation = elevation;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getElevation() {
        return elevation;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
