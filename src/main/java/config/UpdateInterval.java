package config;

/**
 * How often the locality of the position is looked up again.
 */
public enum UpdateInterval {
    EVERY_TEN_MINUTES(600000);

    public final long millis;

    UpdateInterval(long millis) {
        this.millis = millis;
    }
}
