package config;

/**
 * How often GPS fixes are asked for.
 */
public enum SamplingSpeed {
    FAST(1000);

    public final long millis;

    SamplingSpeed(long millis) {
        this.millis = millis;
    }
}
