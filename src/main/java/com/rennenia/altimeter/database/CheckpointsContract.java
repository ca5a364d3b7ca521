/*
 * Table and column names for the checkpoints table, where each row stores the speed, distance,
 * pace and time recorded for a session; BaseColumns adds _ID.
 */
package com.rennenia.altimeter.database;

import android.provider.BaseColumns;

public class CheckpointsContract {

    public CheckpointsContract(){};

    public static abstract class CheckpointEntry implements BaseColumns {
        public static final String TABLE_NAME = "checkpoints";
        public static final String COLUMN_NAME_SESSION_ID = "session_id";
        public static final String COLUMN_NAME_SPEED = "speed";
        public static final String COLUMN_NAME_DISTANCE = "distance";
        public static final String COLUMN_NAME_PACE = "pace";
        public static final String COLUMN_NAME_TIME = "time";
    }
}
