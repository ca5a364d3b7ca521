package listeners;

import config.PressureInfo;

/**
 * Air pressure readings in hPa.
 */
public interface PressureListener {
    void onPressureChanged(double pressure, PressureInfo info);
}
