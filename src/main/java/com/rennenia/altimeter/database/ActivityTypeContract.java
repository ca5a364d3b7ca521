/*
 * Table and column names for the activity_type table, which maps a session id to an activity type;
 * BaseColumns adds the _ID column name.
 */
package com.rennenia.altimeter.database;

import android.provider.BaseColumns;

public final class ActivityTypeContract {

    public ActivityTypeContract(){}

    public static abstract class AcivityTypeEntry implements BaseColumns {
        public static final String TABLE_NAME = "activity_type";
        public static final String COLUMN_NAME_SESSION_ID = "session_id";
        /**
         * This shares its string with TABLE_NAME.
         */
        public static final String COLUMN_NAME_ACTIVITY_TYPE = "activity_type";
    }
}
