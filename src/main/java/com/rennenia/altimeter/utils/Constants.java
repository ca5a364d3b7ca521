package com.rennenia.altimeter.utils;

/**
 * Request codes
 */

public class Constants {
    /**
     * Request code for Network Settings activity.
     */
    public static final int NETWORK_SETTINGS_REQUEST = 10;

    /**
     * Request code for GPS Settings activity.
     */
    public static final int GPS_SETTINGS_REQUEST = 8;
}
