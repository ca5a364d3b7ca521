package com.rennenia.altimeter.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import com.rennenia.altimeter.R;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import app.gpx.io.MapCameraUtils;
import track.TrackPoint;

/**
 * Shows one route on the map: a recorded session or an imported GPX track. The points come
 * through DataHolder; the "routes_bundle" extra carries the name and, when known, the duration.
 */
public class HistoryMapActivity extends BaseAltimeterActivity {

    /**
     * Holds the route between the screen that opens the map and the map, since a route can be
     * too large for an intent.
     */
    public static class DataHolder {
        private static ArrayList<TrackPoint> routes = new ArrayList<>();

        public static void setMapRouteDbModels(ArrayList<TrackPoint> points) {
            routes = points;
        }
    }

    private MapView mapView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Bundle bundle = getIntent().getBundleExtra("routes_bundle");
        String name = bundle != null ? bundle.getString("name", "") : "";
        super.setupContentBasic(savedInstanceState, R.layout.activity_history_map, name, false, true, false, true, false, false, false, false, true);
        mapView = findViewById(R.id.map_view);
        mapView.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.track_name_text)).setText(name);
        if (bundle != null && bundle.containsKey("duration")) {
            long duration = bundle.getLong("duration");
            ((TextView) findViewById(R.id.track_duration_text)).setText(String.format("%02d:%02d:%02d",
                    TimeUnit.MILLISECONDS.toHours(duration), TimeUnit.MILLISECONDS.toMinutes(duration) % 60,
                    TimeUnit.MILLISECONDS.toSeconds(duration) % 60));
        }
        final ArrayList<TrackPoint> points = DataHolder.routes;
        mapView.getMapAsync(map -> {
            ArrayList<LatLng> line = new ArrayList<>();
            for (TrackPoint point : points) {
                line.add(new LatLng(point.getLatitude(), point.getLongitude()));
            }
            map.addPolyline(new PolylineOptions().addAll(line));
            CameraUpdate camera = MapCameraUtils.newBoundsUpdate(points, 1000);
            if (camera != null) {
                map.moveCamera(camera);
            }
        });
    }
}
