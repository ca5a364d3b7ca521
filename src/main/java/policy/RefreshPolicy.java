package policy;

/**
 * When a value measured at one place is to be measured again: after a time, or after moving a
 * distance. A distance of 0 means time alone decides.
 */
public class RefreshPolicy {
    private final long intervalMillis;
    private final float distanceMeters;

    public RefreshPolicy(long intervalMillis, float distanceMeters) {
        this.intervalMillis = intervalMillis;
        this.distanceMeters = distanceMeters;
    }

    public boolean isDue(long lastTime, float movedMeters, long now) {
        return now - lastTime >= intervalMillis || (distanceMeters > 0 && movedMeters >= distanceMeters);
    }
}
