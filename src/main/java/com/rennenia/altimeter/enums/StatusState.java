/*
 * Seven status states, covering pause, auto-pause, data acquisition and absent or weak GPS.
 */
package com.rennenia.altimeter.enums;

public enum StatusState {
    GONE,
    ACQUIRING_DATA,
    NOT_ACTIVE,
    PAUSED,
    AUTO_PAUSE,
    NO_GPS,
    WEAK_GPS_SIGNAL
}
