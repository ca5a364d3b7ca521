package config;

/**
 * How precise a fix has to be to be used: its accuracy radius in metres at most.
 */
public enum AccuracyMode {
    NORMAL(100);

    public final float maxAccuracyMeters;

    AccuracyMode(float maxAccuracyMeters) {
        this.maxAccuracyMeters = maxAccuracyMeters;
    }
}
