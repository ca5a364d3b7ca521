/*
 * Table and column names for four tables of recorded session data, kept as constants so SQL and
 * cursor code use one spelling. Every entry has a session_id column that ties its rows to one
 * recording session. Each entry implements BaseColumns, which adds the _ID and _COUNT column
 * names. The constructor takes no action, and the entry classes are abstract with only static
 * constants.
 */
package com.rennenia.altimeter.database;

import android.provider.BaseColumns;

public final class AltimeterContract{

    public AltimeterContract(){};

    /**
     * altimeter table: one row per position sample, with latitude, longitude, altitude, a pause
     * column and a timestamp.
     */
    public static abstract class AltimeterEntry implements BaseColumns {
        public static final String TABLE_NAME = "altimeter";
        public static final String COLUMN_NAME_LATITUDE = "latitude";
        public static final String COLUMN_NAME_LONGITUDE = "longitude";
        public static final String COLUMN_NAME_ALTITUDE = "altitude";
        public static final String COLUMN_NAME_PAUSE = "pause";
        public static final String COLUMN_NAME_SESSION_ID = "session_id";
        public static final String COLUMN_NAME_TIMESTAMP = "timestamp";
    }

    /**
     * tracker table: location samples that also carry speed, accuracy and a GPS fix time next to
     * the timestamp.
     */
    public static abstract class TrackerEntry implements BaseColumns {
        public static final String TABLE_NAME = "tracker";
        public static final String COLUMN_NAME_SESSION_ID = "session_id";
        public static final String COLUMN_NAME_LATITUDE = "latitude";
        public static final String COLUMN_NAME_LONGITUDE = "longitude";
        public static final String COLUMN_NAME_ALTITUDE = "altitude";
        public static final String COLUMN_NAME_SPEED = "speed";
        public static final String COLUMN_NAME_ACCURACY = "accuracy";
        public static final String COLUMN_NAME_TIMESTAMP = "timestamp";
        public static final String COLUMN_NAME_GPS_FIX_TIME = "gps_fix_time";
    }

    /**
     * tracker_data table: summary figures per session, namely calories, pace, average and maximum
     * speed, and elevation gain.
     */
    public static abstract class TrackerDataEntry implements BaseColumns {
        public static final String TABLE_NAME = "tracker_data";
        public static final String COLUMN_NAME_SESSION_ID = "session_id";
        public static final String COLUMN_NAME_BURNED_CALORIES = "burned_calories";
        public static final String COLUMN_NAME_PACE = "pace";
        public static final String COLUMN_NAME_AVG_SPEED = "avg_speed";
        public static final String COLUMN_NAME_MAX_SPEED = "max_speed";
        public static final String COLUMN_NAME_ELEVATION_GAIN = "elevation_gain";
    }

    /**
     * time_data table: a single time value per session row.
     */
    public static abstract class TimeDataEntry implements BaseColumns {
        public static final String TABLE_NAME = "time_data";
        public static final String COLUMN_NAME_SESSION_ID = "session_id";
        public static final String COLUMN_NAME_TIME = "time";
    }
}
