package calories;

import model.SpeedReading;

/**
 * Counts the current recording's speed, distance, time, steps and calories from the user's
 * weight and the kind of activity. There is one tracker; forWeight hands it out with the weight
 * set. Speeds are in km/h, distances in metres and times in milliseconds.
 */
public class CalorieTracker {

    public enum ActivityKind {
        HIKING,
        RUNNING,
        CYCLING
    }

    private static final CalorieTracker instance = new CalorieTracker();

    private float weight = 70;
    private ActivityKind activityKind = ActivityKind.HIKING;
    private SpeedReading currentSpeed;
    private float speedSum;
    private int speedCount;
    private float maxSpeed;
    private float distance;
    private long elapsedTime;
    private float lastAltitude = Float.NaN;
    private float elevationGain;

    private CalorieTracker() {
    }

    public static CalorieTracker forWeight(float weight) {
        instance.setWeight(weight);
        return instance;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public float getWeight() {
        return weight;
    }

    public void setActivityKind(ActivityKind activityKind) {
        this.activityKind = activityKind;
    }

    public ActivityKind getActivityKind() {
        return activityKind;
    }

    /**
     * Starts counting a new recording.
     */
    public void reset() {
        currentSpeed = null;
        speedSum = 0;
        speedCount = 0;
        maxSpeed = 0;
        distance = 0;
        elapsedTime = 0;
        lastAltitude = Float.NaN;
        elevationGain = 0;
    }

    public void addSpeed(SpeedReading speed) {
        currentSpeed = speed;
        speedSum += speed.getSpeed();
        speedCount++;
        maxSpeed = Math.max(maxSpeed, speed.getSpeed());
    }

    public SpeedReading getCurrentSpeed() {
        return currentSpeed;
    }

    public void setCurrentSpeed(SpeedReading currentSpeed) {
        this.currentSpeed = currentSpeed;
    }

    /**
     * The mean of every speed added, at the time of the last one; 0 before the first.
     */
    public SpeedReading getAverageSpeed() {
        return currentSpeed == null ? new SpeedReading(0, 0) : new SpeedReading(speedSum / speedCount, currentSpeed.getTimestamp());
    }

    public float getMaxSpeed() {
        return maxSpeed;
    }

    /**
     * The recording's total distance and time so far, and the altitude there; every climb adds to
     * the elevation gain.
     */
    public void addPoint(float distance, long elapsedTime, float altitude) {
        this.distance = distance;
        this.elapsedTime = elapsedTime;
        if (!Float.isNaN(lastAltitude) && altitude > lastAltitude) {
            elevationGain += altitude - lastAltitude;
        }
        lastAltitude = altitude;
    }

    /**
     * The altitude stepped at once (the barometer was calibrated, or another source took over):
     * the gain goes on from the next point without that step.
     */
    public static void onAltitudeStep() {
        instance.lastAltitude = Float.NaN;
    }

    public float getElevationGain() {
        return elevationGain;
    }

    /**
     * Milliseconds per kilometre; 0 before any distance.
     */
    public long getPace() {
        return distance <= 0 ? 0 : (long) (elapsedTime / (distance / 1000f));
    }

    public float getDistance() {
        return distance;
    }

    public long getElapsedTime() {
        return elapsedTime;
    }

    /**
     * Steps of 0.75 m walking and 1.2 m running; none on a bicycle.
     */
    public float getSteps() {
        switch (activityKind) {
            case RUNNING:
                return distance / 1.2f;
            case CYCLING:
                return 0;
            default:
                return distance / 0.75f;
        }
    }

    /**
     * kcal = MET × weight in kg × hours, with the MET of the activity at the average speed:
     * hiking 6, running one per km/h (at least 6), cycling 4 below 16 km/h, 6 below 19, 8 below
     * 22 and 10 above.
     */
    public float getCalories() {
        float speed = currentSpeed == null ? 0 : speedSum / speedCount;
        float met;
        switch (activityKind) {
            case RUNNING:
                met = Math.max(6, speed);
                break;
            case CYCLING:
                met = speed < 16 ? 4 : speed < 19 ? 6 : speed < 22 ? 8 : 10;
                break;
            default:
                met = 6;
        }
        return met * weight * elapsedTime / 3_600_000f;
    }
}
