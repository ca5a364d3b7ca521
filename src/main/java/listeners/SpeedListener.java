package listeners;

import model.SpeedReading;

/**
 * Speeds in metres per second: the current one, the lowest, and the average.
 */
public interface SpeedListener {
    void onSpeedChanged(SpeedReading currentSpeed, SpeedReading minimalSpeed, float averageSpeed);
}
