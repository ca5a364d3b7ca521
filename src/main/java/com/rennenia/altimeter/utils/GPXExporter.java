/*
 * Converts recorded location points to and from GPX files with the alternativevision GPX library.
 * The two export methods copy each point list and reverse it. They turn every point into a
 * waypoint that carries elevation, time, latitude and longitude, then write the document through
 * GPXParser to the given file. They share no state, and they open the file only when at least one
 * point exists. Import parses a file and maps each track back into a list of points, or each route
 * when the file has no track list, with one import model per track or route.
 */
package com.rennenia.altimeter.utils;

import com.rennenia.altimeter.models.GpxExportModel;
import com.rennenia.altimeter.models.GpxImportModel;
import com.dranotia.exalocation.models.MapRouteDbModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.alternativevision.gpx.GPXParser;
import org.alternativevision.gpx.beans.GPX;
import org.alternativevision.gpx.beans.Route;
import org.alternativevision.gpx.beans.Track;
import org.alternativevision.gpx.beans.Waypoint;
import org.xml.sax.SAXException;

public class GPXExporter {

    /**
     * Outcome of an export; the methods shown here return only SUCCESS or EMPTY, and failures
     * reach the caller as thrown exceptions.
     */
    public enum ExportGPXStatus {
        SUCCESS, EMPTY, FAILED, CANT_ACCESS
    }

    /**
     * Writes one track for each model whose point list is not null, all into a single GPX
     * document. A model with an empty list still adds an empty track. The file is written only if
     * some model supplied at least one point; otherwise nothing is opened and EMPTY is returned.
     */
    public static ExportGPXStatus exportAllToGpx(ArrayList<GpxExportModel> routeDbModelsList, File file)
            throws IOException, ParserConfigurationException, TransformerException {

        GPX gpx = new GPX();
        gpx.setCreator("Altimeter");
        gpx.setVersion("1.1");

        boolean isEmpty = true;

        for (GpxExportModel gpxExportModel : routeDbModelsList) {
            if (gpxExportModel.getMapRouteDbModels() != null) {
                Track track = new Track();
                track.setName(gpxExportModel.getTrackName());
                ArrayList<Waypoint> waypoints = new ArrayList<>();

                // Reversal works on a copy, so the model's own list keeps its order; a list [A, B,
                // C] is written as C, B, A.
                ArrayList<MapRouteDbModel> tempRouteDbModels = new ArrayList<>(gpxExportModel.getMapRouteDbModels());
                Collections.reverse(tempRouteDbModels);

                for (MapRouteDbModel mapRouteDbModel : tempRouteDbModels) {
                    Waypoint waypoint = new Waypoint();
                    waypoint.setElevation(mapRouteDbModel.getAltitude());
                    // The stored timestamp is taken as milliseconds since the epoch, which is what
                    // java.util.Date expects.
                    waypoint.setTime(new Date(mapRouteDbModel.getTimestamp()));
                    waypoint.setLatitude(mapRouteDbModel.getLatitude());
                    waypoint.setLongitude(mapRouteDbModel.getLongitude());
                    waypoints.add(waypoint);
                    // Set inside the point loop, so a track with no points does not count as
                    // content.
                    isEmpty = false;
                }

                track.setTrackPoints(waypoints);
                gpx.addTrack(track);
            }
        }

        ExportGPXStatus status;

        if (isEmpty) {
            status = ExportGPXStatus.EMPTY;
        } else {
            // Opened outside the try, so if the constructor throws there is no stream to close;
            // once the stream is open, the finally block closes it even when writing fails.
            FileOutputStream fis = new FileOutputStream(file);
            try {
                GPXParser p = new GPXParser();
                p.writeGPX(gpx, fis);
            } finally {
                fis.close();
            }

            status = ExportGPXStatus.SUCCESS;
        }
        return status;
    }


    /**
     * Single-track variant: null or empty input returns EMPTY without creating or touching the
     * file.
     */
    public static ExportGPXStatus exportToGpx(String trackName, ArrayList<MapRouteDbModel> routeDbModels, File file) throws TransformerException, ParserConfigurationException, IOException {

        GPX gpx = new GPX();
        Track track = new Track();
        track.setName(trackName);
        gpx.setCreator("Altimeter");
        gpx.setVersion("1.1");

        ArrayList<Waypoint> waypoints = new ArrayList<>();

        ExportGPXStatus status;

        if (routeDbModels == null || routeDbModels.size() == 0) {
            status = ExportGPXStatus.EMPTY;
        } else {

            ArrayList<MapRouteDbModel> tempRouteDbModels = new ArrayList<>(routeDbModels);
            Collections.reverse(tempRouteDbModels);

            for (MapRouteDbModel mapRouteDbModel : tempRouteDbModels) {
                Waypoint waypoint = new Waypoint();
                waypoint.setElevation(mapRouteDbModel.getAltitude());
                waypoint.setTime(new Date(mapRouteDbModel.getTimestamp()));
                waypoint.setLatitude(mapRouteDbModel.getLatitude());
                waypoint.setLongitude(mapRouteDbModel.getLongitude());
                waypoints.add(waypoint);
            }

            track.setTrackPoints(waypoints);
            gpx.addTrack(track);

            FileOutputStream fis = new FileOutputStream(file);
            try {
                GPXParser p = new GPXParser();
                p.writeGPX(gpx, fis);
            } finally {
                fis.close();
            }

            status = ExportGPXStatus.SUCCESS;
        }

        return status;
    }

    /**
     * Builds one import model per track, or per route only when the parsed track collection is
     * null, so routes are ignored whenever a track list exists, even an empty one. Points keep
     * their file order, so a list [A, B, C] exported above comes back as [C, B, A].
     */
    public static ArrayList<GpxImportModel> importFromGpx(File file) throws IOException, ParserConfigurationException, SAXException {

        ArrayList<GpxImportModel> gpxImportModels = new ArrayList<>();

        GPXParser p = new GPXParser();
        // The input stream is closed in finally whether or not parsing succeeds, and parser
        // exceptions propagate to the caller.
        FileInputStream in = new FileInputStream(file);
        GPX gpx;
        try {
            gpx = p.parseGPX(in);
        } finally {
            in.close();
        }

        if (gpx.getTracks() != null){
            Iterator<Track> trackIterator = gpx.getTracks().iterator();

            for (; trackIterator.hasNext(); ) {
                Track track = trackIterator.next();
                ArrayList<Waypoint> waypoints = track.getTrackPoints();


                ArrayList<MapRouteDbModel> mapRouteDbModels = new ArrayList<>();
                for (Waypoint waypoint : waypoints) {

                    // A waypoint without a time gets timestamp 0 and one without elevation gets 0,
                    // so missing data looks the same as a real zero.
                    MapRouteDbModel mapRouteDbModel = new MapRouteDbModel(
                            waypoint.getLatitude(),
                            waypoint.getLongitude(),
                            waypoint.getTime() != null ? waypoint.getTime().getTime() : 0,
                            waypoint.getElevation() != null ? waypoint.getElevation() : 0

                    );
                    mapRouteDbModels.add(mapRouteDbModel);
                }

                GpxImportModel gpxImportModel = new GpxImportModel(mapRouteDbModels);
                gpxImportModels.add(gpxImportModel);
            }
        } else if (gpx.getRoutes() != null) {
            Iterator<Route> routeIterator = gpx.getRoutes().iterator();

            for (; routeIterator.hasNext(); ) {
                Route route = routeIterator.next();
                ArrayList<Waypoint> waypoints = route.getRoutePoints();

                ArrayList<MapRouteDbModel> mapRouteDbModels = new ArrayList<>();
                for (Waypoint waypoint : waypoints) {

                    MapRouteDbModel mapRouteDbModel = new MapRouteDbModel(
                            waypoint.getLatitude(),
                            waypoint.getLongitude(),
                            waypoint.getTime() != null ? waypoint.getTime().getTime() : 0,
                            waypoint.getElevation() != null ? waypoint.getElevation() : 0

                    );
                    // Only the route branch logs each converted point.
                    LogUtils.log("Waypoint: " + mapRouteDbModel.getLatitude() + " lng: " + mapRouteDbModel.getLongitude() + ", time: " + mapRouteDbModel.getTimestamp() + ", elev: " + waypoint.getElevation());
                    mapRouteDbModels.add(mapRouteDbModel);
                }

                GpxImportModel gpxImportModel = new GpxImportModel(mapRouteDbModels);
                gpxImportModels.add(gpxImportModel);
            }
        }

        return gpxImportModels;
    }

}
