/*
 * Stand-in for the Google Maps SDK (not served here): a map that keeps what it is given (its
 * lines and its camera box) and draws nothing.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    private final List<PolylineOptions> polylines = new ArrayList<>();
    private LatLngBounds cameraBounds;

    public void addPolyline(PolylineOptions options) {
        polylines.add(options);
    }

    public List<PolylineOptions> getPolylines() {
        return polylines;
    }

    public void moveCamera(CameraUpdate update) {
        cameraBounds = update.bounds;
    }

    public LatLngBounds getCameraBounds() {
        return cameraBounds;
    }
}
