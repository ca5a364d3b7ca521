/*
 * Converts between the app's TrackPoint lists and GPX. On export, one builder turns a single point
 * list into a one-track document, and another turns a list of rows into one track per row. Both
 * sort points by time and return null when there is nothing to write, and each export method turns
 * that null into EMPTY before any output is touched. GpxCodec then serialises the document to a
 * file or a caller's stream. On import, GpxCodec parses a file, and each track, or each route when
 * the file has no tracks, becomes one GpxImportModel.
 */
package app.gpx.io;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.alternativevision.gpx.beans.Route;
import org.alternativevision.gpx.beans.Track;
import org.alternativevision.gpx.beans.Waypoint;

import com.rennenia.altimeter.models.GpxExportModel;
import com.rennenia.altimeter.models.GpxImportModel;
import com.rennenia.altimeter.utils.LogUtils;
import track.TrackPoint;

/**
 * Writes TrackPoint lists as GPX, and reads GPX tracks or routes back into GpxImportModel lists.
 */
public abstract class GpxFiles {

    public static long lastTimestamp = 0;

    /**
     * The methods shown return only SUCCESS or EMPTY; write and parse errors reach the caller as
     * thrown exceptions.
     */
    public enum ExportResult {
        SUCCESS, EMPTY, FAILED, CANT_ACCESS
    }

    /**
     * Orders TrackPoints by ascending timestamp; Long.compare avoids the overflow a subtraction
     * could hit. With timestamps 2000 and 1000 it returns a positive value, so 1000 sorts first.
     * Collections.sort is stable, so points with equal timestamps keep their input order.
     */
    private static final Comparator timeComparator = new Comparator() {

        public int compareByTime(TrackPoint val1, TrackPoint val2){
            return Long.compare(val1.getTimestamp(), val2.getTimestamp());
        }

        @Override
        public int compare(Object o, Object o1) {
            return compareByTime((TrackPoint)o, (TrackPoint)o1);
        }
    };

    /**
     * The document is built before the file is opened, so an empty or null point list returns
     * EMPTY and leaves the file untouched. The finally block closes the stream even when writeGpx
     * throws.
     */
    public static ExportResult exportSingleTrackToFile(Context context, String title, ArrayList<TrackPoint> points, File file)
            throws IOException, ParserConfigurationException, TransformerException {

        final GpxDocument gpxObj = buildSingleTrackDoc(context, title, points);
        if(gpxObj == null)
            return ExportResult.EMPTY;

        FileOutputStream fos = new FileOutputStream(file);

        try {
            new GpxCodec().writeGpx(gpxObj, fos);
        } finally {
            fos.close();
        }

        return ExportResult.SUCCESS;
    }

    /**
     * On success the output stream is closed here, so callers must not write to it afterwards.
     */
    public static ExportResult exportSingleTrackToStream(Context context, String title, ArrayList<TrackPoint> points, OutputStream output)
            throws IOException, ParserConfigurationException, TransformerException {

        final GpxDocument gpxObj = buildSingleTrackDoc(context, title, points);
        if(gpxObj == null)
            return ExportResult.EMPTY;

        // If writeGpx throws, the stream is not closed here and stays with the caller; on EMPTY it
        // is also left open.
        new GpxCodec().writeGpx(gpxObj, output);
        output.close();

        return ExportResult.SUCCESS;
    }

    /**
     * Writes every row as its own track in one document; the EMPTY rule and the closing of the
     * file match exportSingleTrackToFile.
     */
    public static ExportResult exportTracksToFile(Context context, ArrayList<GpxExportModel> rows, File file)
            throws IOException, ParserConfigurationException, TransformerException {

        final GpxDocument gpxObj = buildTracksDocument(context, rows);
        if(gpxObj == null)
            return ExportResult.EMPTY;

        FileOutputStream fos = new FileOutputStream(file);

        try {
            new GpxCodec().writeGpx(gpxObj, fos);
        } finally {
            fos.close();
        }

        return ExportResult.SUCCESS;
    }

    public static ExportResult exportTracksToStream(Context context, ArrayList<GpxExportModel> rows, OutputStream output)
            throws IOException, ParserConfigurationException, TransformerException {

        final GpxDocument gpxObj = buildTracksDocument(context, rows);
        if(gpxObj == null)
            return ExportResult.EMPTY;

        new GpxCodec().writeGpx(gpxObj, output);
        output.close();

        return ExportResult.SUCCESS;
    }
    
    /**
     * Returns null for a null or empty list. Otherwise it sorts a copy, so the caller's list keeps
     * its order.
     */
    private static GpxDocument buildSingleTrackDoc(Context context, String title, ArrayList<TrackPoint> points) {

        GpxDocument gpxObj = new GpxDocument();
        Track trackObj = new Track();

        trackObj.setName(title);
        gpxObj.setAppName("Altimeter");
        gpxObj.setAppVersion("5.6.02");
        // The schema version comes from user preferences and is applied when GpxCodec writes the
        // document.
        gpxObj.setVersion(AppPreferences.getGpxSchema(context));

        final ArrayList<Waypoint> waypointsTrack = new ArrayList<>();
        final ArrayList<TrackPoint> pointsTmp;

        if (points != null && points.size() != 0)
            pointsTmp = new ArrayList(points);
        else
            return null; // No points

        Collections.sort(pointsTmp, timeComparator);

        // Each point maps to one trkpt: altitude becomes elevation, and the millisecond timestamp
        // becomes a Date.
        for (TrackPoint trackPoint : pointsTmp) {
            Waypoint wayPoint = new Waypoint();
            wayPoint.setElevation(trackPoint.getAltitude());
            wayPoint.setTime(new Date(trackPoint.getTimestamp()));
            wayPoint.setLatitude(trackPoint.getLatitude());
            wayPoint.setLongitude(trackPoint.getLongitude());
            waypointsTrack.add(wayPoint);
        }

        trackObj.setTrackPoints(waypointsTrack);
        gpxObj.addTrack(trackObj);

        return gpxObj;
    }

    /**
     * Rows whose point list is null are skipped. A row with an empty list still adds a named track
     * with no points. allEmpty turns false only when some row has at least one point. For example,
     * one row with a null list and one with an empty list give no points, so the method returns
     * null and the export reports EMPTY.
     */
    private static GpxDocument buildTracksDocument(Context context, ArrayList<GpxExportModel> rows) {

        GpxDocument gpxObj = new GpxDocument();

        boolean allEmpty = true;

        gpxObj.setAppName("Altimeter");
        gpxObj.setAppVersion("5.6.02");
        gpxObj.setVersion(AppPreferences.getGpxSchema(context));

        for (GpxExportModel row : rows) {
            if (row.getMapRouteDbModels() != null) {

                Track trackObj = new Track();

                trackObj.setName(row.getTrackName());

                final ArrayList<Waypoint> waypointsTrack = new ArrayList<>();
                // The copy lets the sort run without reordering the row's own list.
                final ArrayList<TrackPoint> pointsTmp = new ArrayList<>(row.getMapRouteDbModels()); // create a copy of this for sorting time ASC

                Collections.sort(pointsTmp, timeComparator);

                for (TrackPoint trackPoint : pointsTmp) {
                    allEmpty = false;
                    Waypoint wayPoint = new Waypoint();
                    wayPoint.setElevation(trackPoint.getAltitude());
                    wayPoint.setTime(new Date(trackPoint.getTimestamp()));
                    wayPoint.setLatitude(trackPoint.getLatitude());
                    wayPoint.setLongitude(trackPoint.getLongitude());
                    waypointsTrack.add(wayPoint);
                }

                trackObj.setTrackPoints(waypointsTrack);

                gpxObj.addTrack(trackObj);
            }
        }

        if(allEmpty)
            return null;

        return gpxObj;
    }

    /**
     * Tracks take precedence: routes are read only when the file has no tracks. Top-level
     * waypoints are never read. Each track or route becomes one GpxImportModel, in file order.
     */
    public static ArrayList<GpxImportModel> readTracksFromFile(File file) throws FileNotFoundException {

        ArrayList<GpxImportModel> tracks = new ArrayList<>();
        // A missing file throws FileNotFoundException here, before any parsing.
        FileInputStream fis = new FileInputStream(file);

        GpxDocument obj;
        try {
            // A parse exception propagates to the caller once the finally block has closed the
            // input.
            obj = new GpxCodec().parseGpx(fis);
        } finally {
            try {
                fis.close();
            } catch (IOException e) {
                // A failure to close is only logged, so it never hides a successful parse.
                LogUtils.log("Could not close GPX input: " + e.getMessage());
            }
        }

        if (obj.getTracks() != null) {

            Iterator<Track> trackIterator = obj.getTracks().iterator();
            while (trackIterator.hasNext()) {

                ArrayList<Waypoint> pts = trackIterator.next().getTrackPoints();
                ArrayList<TrackPoint> points = new ArrayList<>();

                for (Waypoint point : pts) {

                    // A point without a time gets timestamp 0, and one without elevation gets 0
                    // metres.
                    final long ts = point.getTime() != null ? point.getTime().getTime() : 0;
                    final double elevation = point.getElevation() != null ? point.getElevation().doubleValue() : 0;
                    TrackPoint trkpt = new TrackPoint(point.getLatitude().doubleValue(), point.getLongitude().doubleValue(), ts, elevation);
                    points.add(trkpt);

                }

                // One model is added per track, even when the track has no points.
                tracks.add(new GpxImportModel(points));
            }

        } else if (obj.getRoutes() != null) {

            Iterator<Route> routeIterator = obj.getRoutes().iterator();
            while (routeIterator.hasNext()) {

                ArrayList<Waypoint> pts = routeIterator.next().getRoutePoints();
                ArrayList<TrackPoint> points = new ArrayList<>();

                for (Waypoint point : pts) {

                    final long ts = point.getTime() != null ? point.getTime().getTime() : 0;
                    final double elevation = point.getElevation() != null ? point.getElevation().doubleValue() : 0;
                    TrackPoint trkpt = new TrackPoint(point.getLatitude().doubleValue(), point.getLongitude().doubleValue(), ts, elevation);

                    // Only the route path logs each converted point.
                    LogUtils.log("Waypoint: " + trkpt.getLatitude() + " lng: " + trkpt.getLongitude() + ", time: " +  trkpt.getTimestamp() + ", elev: " +  point.getElevation());

                    points.add(trkpt);

                }

                tracks.add(new GpxImportModel(points));
            }
        }

        return tracks;
    }
}
