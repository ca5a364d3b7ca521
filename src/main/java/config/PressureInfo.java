package config;

/**
 * Where a pressure reading came from and the sea-level pressure it was turned into an altitude
 * with, in hPa.
 */
public class PressureInfo {
    private final float seaLevelPressure;

    public PressureInfo(float seaLevelPressure) {
        this.seaLevelPressure = seaLevelPressure;
    }

    public float getSeaLevelPressure() {
        return seaLevelPressure;
    }
}
