/*
 * Turns a stream of location fixes into thinned track points, significant motion points, and a
 * chain of route markers that carry cumulative distance, speed and idle time. recordLocation is
 * the entry point. It runs detectMotion, and when the fix counts as motion, or no marker exists
 * yet, it folds the speed readings gathered by addSpeedReading into a TrackPoint. It then notifies
 * the route listener and appends a marker. Finally it tries to add a track point spaced at least
 * minPointSpacing meters from the last one. The getters return the live lists, and reset clears
 * them.
 */
package location.tracking;

import app.gpx.io.AppPreferences;

import android.content.Context;
import android.location.Location;
import android.util.Pair;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import com.rennenia.altimeter.interfaces.MapDbUpdateCallbacks;

import geo.AltitudeReading;
import model.LocationFix;
import model.MapMarker;
import model.MapPoint;
import model.SpeedReading;
import track.LocationEvent;
import track.TrackPoint;

public class RouteRecorder {

    public interface SignificantMotionListener {
        void onMapSignificantMotionDetected();
    }

    private final int maxAccuracy = 4_000;

    /** minimum distance in meters */
    private final int minMoveMeters = 10;

    /**
     * Meters that a new track point must exceed from the last stored one. applyIntervalMode
     * changes it.
     */
    private int minPointSpacing = 1_000;  /* 1 km */

    /**
     * Once the last marker is at least this many ms old, a fix with no motion updates
     * lastRouteSize.
     */
    private final long stopTimeoutMillis = 15_000;

    /** store all track points */
    private List<MapPoint> trackPoints = new ArrayList<>();

    /** significant points of motion */
    private List<AltitudeReading> significantPoints = new ArrayList<>();
    /**
     * Holds one (timestamp ms, speed m/s) pair per significant point, added together with it, so
     * the last pair gives the time and speed at the last point. The first pair has speed 0.
     */
    private List<Pair<Long, Float>> speedSamples = new ArrayList<>();
    /** keep base route in memory */
    private LinkedList<MapMarker> routeSegments = new LinkedList<>();
    /**
     * Every TrackPoint sent to the listener is also kept here. reset does not clear it.
     */
    private List<TrackPoint> routeUpdates = new ArrayList<>();

    /**
     * Holds the readings since the last marker. recordLocation summarizes and clears them each
     * time it adds one.
     */
    private List<SpeedReading> speedReadings = new ArrayList<>();

    private MapDbUpdateCallbacks routeListener;
    private SignificantMotionListener motionListener;

    private long firstTimestamp;
    private long lastRouteSize;
    private long pauseStartTime;

    public RouteRecorder(MapDbUpdateCallbacks listener, SignificantMotionListener motionListener) {
        routeListener = listener;
        this.motionListener = motionListener;
    }

    /**
     * Returns -1 when there are no readings. Callers clamp negatives to 0.
     */
    private float averageSpeed() {
        if (speedReadings.isEmpty()) {
            return -1f;
        }

        float speedSum = 0f;

        for (SpeedReading reading : speedReadings) {
            speedSum += reading.getSpeed();
        }

        return speedSum / speedReadings.size();
    }

    private SpeedReading maxSpeedReading() {
        if (speedReadings.isEmpty()) {
            return null;
        }

        // Because max starts at 0, if no reading is above 0 the result is speed 0 with timestamp
        // 0.
        float max = 0;
        long time = 0;

        for (SpeedReading reading : speedReadings) {
            if (reading.getSpeed() > max ) {
                max = reading.getSpeed();
                time = reading.getTimestamp();
            }
        }

        return new SpeedReading(max, time);
    }

    /**
     * The first point is always stored. Later ones are stored only when strictly farther than
     * minPointSpacing from the last stored point. With spacing 1000, a fix 999 m away is dropped,
     * and the next fix is still measured from that same older point.
     */
    private boolean addTrackPoint(AltitudeReading location, long timeMillis, double altitude) {
        if (trackPoints.size() > 0) {
            float[] result = new float[1];
            MapPoint last = trackPoints.get(trackPoints.size() - 1);
            AltitudeReading lastLocation = last.location();
            Location.distanceBetween(lastLocation.latitude, lastLocation.longitude,
                    location.latitude, location.longitude, result);

            if (result[0] > minPointSpacing) {
                MapPoint point = new MapPoint(location, timeMillis, altitude);
                trackPoints.add(point);
                return true;
            }
        } else {
            MapPoint point = new MapPoint(location, timeMillis, altitude);
            trackPoints.add(point);
            return true;
        }

        return false;
    }

    /**
     * Returns the meters from the last significant point when the fix counts as motion, and -1
     * otherwise. The very first fix also returns -1, but it is stored and reported as motion.
     */
    private float detectMotion(LocationFix location, long time) {
        if (significantPoints.size() == 0) {
            // add the first point
            significantPoints.add(new AltitudeReading(location.getLatitude(), location.getLongitude()));
            speedSamples.add(Pair.create(time, 0f));

            if (motionListener != null) {
                motionListener.onMapSignificantMotionDetected();
            }

            return -1;
        } else {
            // compare to the last position
            AltitudeReading lastLocation = significantPoints.get(significantPoints.size() - 1);
            Pair<Long, Float> lastSpeed = speedSamples.get(speedSamples.size() - 1);
            float[] results = new float[1];

            Location.distanceBetween(lastLocation.latitude, lastLocation.longitude,
                    location.getLatitude(), location.getLongitude(), results);

            // calculate possible speed
            double seconds = Math.abs((time - lastSpeed.first) / 1000.0);
            double speed = seconds > 0 ? results[0] / seconds : 0.0;
            float acceleration;

            // Any move under 10 m is never motion, so every distance returned is at least 10.
            if (results[0] >= 10) {
                if (location.getProvider().equalsIgnoreCase("nmea")) {
                    /* with an nmea fix, 10 meters or more of distance
                     * count as a movement */
                    significantPoints.add(new AltitudeReading(location.getLatitude(), location.getLongitude()));

                    if (motionListener != null) {
                        motionListener.onMapSignificantMotionDetected();
                    }

                    speedSamples.add(new Pair<>(time, (float) speed));
                    return results[0];
                } else {
                    // A negative previous speed or a zero interval gives acceleration 0, which
                    // passes the check below.
                    if (lastSpeed.second < 0 || seconds <= 0) {
                        acceleration = 0f;
                    } else {
                        acceleration = (float) ((speed - lastSpeed.second) / seconds);
                    }

                    /* for other providers, also check the acceleration */
                    if (acceleration < 0.5) {
                        if (seconds >= 1) {   // minimum 1 second
                            significantPoints.add(new AltitudeReading(location.getLatitude(), location.getLongitude()));

                            if (motionListener != null) {
                                motionListener.onMapSignificantMotionDetected();
                            }

                            // detect significant motion
                            speedSamples.add(new Pair<>(time, (float) speed));
                            return results[0];
                        }
                    }
                }
            }
        }

        return -1;  // nothing detected
    }

    private void setMinPointSpacing(int spacing) {
        minPointSpacing = spacing;
    }

    public void addSpeedReading(SpeedReading speedReading) {
        speedReadings.add(speedReading);
    }

    public float distanceBetween(double lat1, double lon1, double lat2, double lon2) {
        float[] result = new float[1];
        Location.distanceBetween(lat1, lon1, lat2, lon2, result);
        return result[0];
    }

    public LinkedList<MapMarker> getRouteSegments() {
        return routeSegments;
    }

    public List<MapPoint> getTrackPoints() {
        return trackPoints;
    }

    public List<AltitudeReading> getSignificantPoints() {
        return significantPoints;
    }

    public void reset() {
        trackPoints.clear();
        significantPoints.clear();
        speedSamples.clear();
        routeSegments.clear();
        speedReadings.clear();
        firstTimestamp = 0;
    }

    /**
     * Premium maps codes 0 and 2 to 6 to their own spacings, while the free version maps only 1
     * and 2. Any other code gets 1000 m, so value 1 gives 5000 m for free users but 1000 m for
     * premium.
     */
    public void applyIntervalMode(Context context, int value) {
        if (AppPreferences.hasPremiumVersion(context)) {
            switch (value) {
                case 0:
                    setMinPointSpacing(500);
                    break;
                case 2:
                    setMinPointSpacing(1_500);
                    break;
                case 3:
                    setMinPointSpacing(2_000);
                    break;
                case 4:
                    setMinPointSpacing(2_500);
                    break;
                case 5:
                    setMinPointSpacing(5_000);
                    break;
                case 6:
                    setMinPointSpacing(10_000);     // 10 km
                    break;
                default:
                    setMinPointSpacing(1_000);      // 1 km
            }
        } else {
            switch (value) {
                case 1:
                    setMinPointSpacing(5_000);
                    break;
                case 2:
                    setMinPointSpacing(10_000);     // 10 km
                    break;
                default:
                    setMinPointSpacing(1_000);      // 1 km
            }
        }
    }

    public boolean recordLocation(LocationFix location, long timestamp, double altitude) {
        if (altitude == -9999.0) {
            return false;   // skip the -9999 sentinel
        }

        boolean chart = false;

        // 0 means no fix since construction or reset.
        if (firstTimestamp == 0) {
            firstTimestamp = timestamp;
        }

        // calculate the detected motion distance
        float detectedDistance = detectMotion(location, timestamp);

        // detect start/pause motion. location should pass the moving threshold
        if (detectedDistance >= minMoveMeters || (detectedDistance == -1 && routeSegments.isEmpty())) {
            SpeedReading speedReading = maxSpeedReading();
            float averageSpeed = averageSpeed();

            // Clearing after summarizing makes each marker's speeds cover only the readings since
            // the previous marker.
            speedReadings.clear();

            TrackPoint routeUpdate;

            if (speedReading != null) {
                routeUpdate = new TrackPoint(
                        location.getLatitude(),
                        location.getLongitude(),
                        timestamp,
                        altitude,
                        averageSpeed < 0 ? 0 : averageSpeed,
                        speedReading.getSpeed() < 0 ? 0 : speedReading.getSpeed(),
                        speedReading.getTimestamp()
                );
            } else {
                routeUpdate = new TrackPoint(
                        location.getLatitude(),
                        location.getLongitude(),
                        timestamp,
                        altitude,
                        averageSpeed < 0 ? 0 : averageSpeed,
                        0.0f, 0
                );
            }

            routeUpdates.add(routeUpdate);  // store route update

            if (detectedDistance == -1) {
                detectedDistance = 0;
            }

            // The distance is cumulative. For example, a previous marker at 120 m plus a 15 m move
            // gives 135 m, which is both reported and stored in the new marker.
            if (routeSegments.size() > 0) {
                detectedDistance += routeSegments.getLast().getDistance();
            }

            if (routeListener != null) {
                routeListener.onRouteUpdate(routeUpdate);
                routeListener.onRouteDistanceChanged(detectedDistance);
            }

            long idleTime = 0;

            if (routeSegments.size() > 0) {
                // Time since the previous marker, or 0 for the first marker.
                idleTime = timestamp - routeSegments.getLast().getTimestamp();
            }

            float speed;

            // The marker speed prefers the maximum reading, falls back to the average, and is
            // clamped at 0.
            if (speedReading != null) {
                speed = speedReading.getSpeed() < 0 ? 0 : speedReading.getSpeed();
            } else {
                speed = averageSpeed < 0 ? 0 : averageSpeed;
            }

            float marker_distance = detectedDistance;

            // create a marker for the route
            MapMarker routeMarker = new MapMarker(
                    (float) altitude,
                    marker_distance,
                    speed,
                    new AltitudeReading(location.getLatitude(), location.getLongitude()),
                    timestamp, idleTime
            );

            routeSegments.addLast(routeMarker); // add route marker
            chart = true;
        } else {
            // This branch is reached only when routeSegments already has a marker, because an
            // empty list always takes the branch above.
            long lastTimestamp = routeSegments.getLast().getTimestamp();

            if (timestamp - lastTimestamp >= stopTimeoutMillis) {
                /* the last route marker is 15 seconds old (or more) */
                if (lastRouteSize != routeSegments.size()) {
                    /* the route grew since the last check, discard the pause time */
                    pauseStartTime = 0;
                }

                lastRouteSize = routeSegments.size();
            }
        }

        // The sentinel was rejected at the top, so every fix that gets here is offered as a track
        // point.
        if (altitude != -9999.0) {
            if (addTrackPoint(new AltitudeReading(location.getLatitude(), location.getLongitude()), timestamp, altitude)) {
                if (routeListener != null) {
                    LocationEvent trackUpdate = new LocationEvent(
                            location.getLatitude(),
                            location.getLongitude(),
                            timestamp,
                            altitude
                    );

                    // The listener hears of a track point only when addTrackPoint actually stored
                    // one.
                    routeListener.onMarkerUpdate(trackUpdate);  // track update
                }
            }
        }

        // Returns true only when a route marker was added for this fix.
        return chart;
    }
}
