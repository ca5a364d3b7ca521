package config;

/**
 * How far the position has to move before GPS reports again, in metres.
 */
public enum PowerMode {
    NORMAL(0);

    public final float minDistanceMeters;

    PowerMode(float minDistanceMeters) {
        this.minDistanceMeters = minDistanceMeters;
    }
}
