package listeners;

/**
 * The recording's figures: speeds in km/h, calories, time in ms, steps and distance in metres.
 */
public interface TrackerDataListener {
    void onTrackerDataChanged(float currentSpeed, float averageSpeed, float calories, long elapsedTime, int steps, float distance);
}
