package com.rennenia.altimeter.activities;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennenia.altimeter.R;
import com.rennenia.altimeter.utils.UnitsFormatter;
import com.rennenia.altimeter.views.ExaV2GraphView;

import java.util.ArrayList;
import java.util.LinkedList;

import callbacks.GraphCallbacks;
import geo.AltitudeReading;
import model.MapMarker;
import track.TrackPoint;

/**
 * One session of the history: its row as the list showed it, its altitude profile and buttons to
 * share its summary and to show its route on the map. The route comes through DataHolder; without
 * one, the profile is drawn from the "chart_values" altitudes, one a minute.
 */
public class HistoryDetailsActivity extends BaseAltimeterActivity implements GraphCallbacks {

    /**
     * Holds the route between the history list and this screen, since a route can be too large
     * for an intent.
     */
    public static class DataHolder {
        private static ArrayList<TrackPoint> routes = new ArrayList<>();

        public static void setMapRouteDbModels(ArrayList<TrackPoint> points) {
            routes = points != null ? points : new ArrayList<TrackPoint>();
        }
    }

    private TextView pointText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        final Bundle bundle = getIntent().getBundleExtra("routes_bundle");
        super.setupContentBasic(savedInstanceState, R.layout.activity_history_details, bundle != null ? bundle.getString("name", "") : "",
                false, true, false, true, false, false, false, false, true);
        final ArrayList<TrackPoint> route = DataHolder.routes;

        ImageView image = findViewById(R.id.history_details_image);
        byte[] row = getIntent().getByteArrayExtra("image");
        if (row != null) {
            image.setImageBitmap(BitmapFactory.decodeByteArray(row, 0, row.length));
        }
        image.setTransitionName(getIntent().getStringExtra("transition_name"));
        pointText = findViewById(R.id.history_details_point_text);

        ExaV2GraphView graph = findViewById(R.id.history_details_graph);
        graph.setExaChartView(graph);
        graph.setHistory(true);
        graph.setChartMode(ExaV2GraphView.ChartMode.ELEVATION);
        graph.setRangeMode(route.size() > 1 ? ExaV2GraphView.RangeMode.DISTANCE : ExaV2GraphView.RangeMode.TIME);
        graph.setUnit(PreferenceManager.getDefaultSharedPreferences(this).getInt("units", 0));
        graph.setCallbacks(this);
        graph.setTrack(route.size() > 1 ? routeMarkers(route) : altitudeMarkers(getIntent().getIntegerArrayListExtra("chart_values")), true);

        findViewById(R.id.history_details_share_button).setOnClickListener(v -> {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            share.putExtra(Intent.EXTRA_TEXT, getIntent().getStringExtra("share_string"));
            startActivity(Intent.createChooser(share, getString(R.string.how_to_share)));
        });
        findViewById(R.id.history_details_map_button).setOnClickListener(v -> {
            HistoryMapActivity.DataHolder.setMapRouteDbModels(route);
            startActivity(new Intent(this, HistoryMapActivity.class).putExtra("routes_bundle", bundle));
        });
    }

    /**
     * The route in recorded order, with the distance covered from its first point and the speed
     * since the point before, in km/h.
     */
    private static LinkedList<MapMarker> routeMarkers(ArrayList<TrackPoint> route) {
        ArrayList<TrackPoint> points = new ArrayList<>(route);
        points.sort((a, b) -> Long.compare(a.getTimestamp(), b.getTimestamp()));
        LinkedList<MapMarker> markers = new LinkedList<>();
        float distance = 0;
        float[] leg = new float[1];
        for (int i = 0; i < points.size(); i++) {
            TrackPoint point = points.get(i);
            long interval = 0;
            float speed = 0;
            if (i > 0) {
                TrackPoint previous = points.get(i - 1);
                Location.distanceBetween(previous.getLatitude(), previous.getLongitude(),
                        point.getLatitude(), point.getLongitude(), leg);
                distance += leg[0];
                interval = point.getTimestamp() - previous.getTimestamp();
                speed = interval > 0 ? leg[0] / (interval / 1000f) * 3.6f : 0;
            }
            markers.add(new MapMarker((float) point.getAltitude(), distance, speed,
                    new AltitudeReading(point.getLatitude(), point.getLongitude()), point.getTimestamp(), interval));
        }
        return markers;
    }

    /**
     * The list's altitudes, newest first as the history sends them, put in recorded order a
     * minute apart.
     */
    private static LinkedList<MapMarker> altitudeMarkers(ArrayList<Integer> altitudes) {
        LinkedList<MapMarker> markers = new LinkedList<>();
        if (altitudes == null) return markers;
        for (int i = altitudes.size() - 1, minute = 0; i >= 0; i--, minute++) {
            markers.add(new MapMarker(altitudes.get(i), 0, 0, null, minute * 60000L, minute == 0 ? 0 : 60000L));
        }
        return markers;
    }

    @Override
    public void onPointSelected(MapMarker marker) {
        UnitsFormatter formatter = new UnitsFormatter(this);
        pointText.setText(formatter.getFormattedAltitude(marker.getAltitude()) + "  "
                + formatter.getFormattedDistance(marker.getDistance()));
    }
}
