package model;

/**
 * A speed and the time it was measured at.
 */
public class SpeedReading {
    private final float speed;
    private final long timestamp;

    public SpeedReading(float speed, long timestamp) {
        this.speed = speed;
        this.timestamp = timestamp;
    }

    public float getSpeed() {
        return speed;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
