/*
 * Stores a tracking app's session data in one SQLite database: raw altitude samples, map route
 * points and markers, GPS tracker fixes, per-session summaries, split checkpoints, elapsed times
 * and activity types, with every table carrying a text session_id. A single SQLiteOpenHelper
 * subclass builds all eight tables on a fresh install and adds missing tables and columns when an
 * older database is opened. Each public data method is synchronized on the helper and opens the
 * database, runs its inserts, updates, queries or deletes, and closes it before returning. The
 * tracker_data, time_data and activity_type tables are written by updating first and inserting
 * only when no row matched, while sample tables gain one row per save. The calibration methods
 * read a whole table through its getter and then rewrite the altitude of one session's rows.
 */
package com.rennenia.altimeter.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.rennenia.altimeter.models.ActivityTypeHistoryModel;
import com.rennenia.altimeter.models.CheckpointModel;
import com.rennenia.altimeter.models.DbInfoModel;
import com.rennenia.altimeter.models.TimeDataModel;
import com.rennenia.altimeter.models.TrackerDataInfoDbModel;
import com.rennenia.altimeter.models.TrackerInfoDbModel;
import com.rennenia.altimeter.utils.Settings;
import com.dranotia.exalocation.models.MapMarkerDbModel;
import com.dranotia.exalocation.models.MapRouteDbModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The synchronized methods lock on this instance only, so two helper objects over the same
 * database file do not exclude each other's calls.
 */
public class AltimeterDbHelper extends SQLiteOpenHelper {

    /**
     * The type suffixes begin with a space so they can be appended straight to a column name, e.g.
     * "altitude" + DOUBLE_TYPE gives "altitude DOUBLE".
     */
    private static final String COMMA_SEP = ",";
    private static final String DOUBLE_TYPE = " DOUBLE";
    private static final String INTEGER_TYPE = " INTEGER";
    private static final String REAL_TYPE = " REAL";
    private static final String TEXT_TYPE = " TEXT";
    /**
     * When this number is above the version stored in the file, the framework calls onUpgrade with
     * both values, so each increase needs a matching branch there; when it is below, onDowngrade
     * runs instead.
     */
    public static final int DATABASE_VERSION = 6;
    public static final String DATABASE_NAME = "Altimeter.db";
    /**
     * Adds max_speed to a routes table that lacks it; a table made by SQL_CREATE_ENTRIES_ROUTES
     * already has the column, and running this on it throws a duplicate-column error.
     */
    public static final String ALTER_TABLE_V3 = "ALTER TABLE routes ADD COLUMN " +
            "max_speed" + REAL_TYPE + " DEFAULT 0;";
    public static final String ALTER_TABLE_V3_2 = "ALTER TABLE routes ADD COLUMN " +
            "max_speed_time" + INTEGER_TYPE + " DEFAULT 0;";

    /**
     * Adds elevation_gain to a tracker_data table that lacks it; tables made by
     * SQL_CREATE_ENTRIES_TRACKER_DATA already include the column.
     */
    public static final String ALTER_TABLE_V6 = "ALTER TABLE tracker_data ADD COLUMN " +
            "elevation_gain" + DOUBLE_TYPE + " DEFAULT 0;";

    /**
     * Raw altimeter samples, one row per saveData call; altitude is an INTEGER column, so only
     * whole values are kept, and pause holds 1 or 0.
     */
    private static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE altimeter (" +
                    "_id INTEGER PRIMARY KEY," +
                    "session_id" + TEXT_TYPE + COMMA_SEP +
                    "timestamp" + INTEGER_TYPE + COMMA_SEP +
                    "latitude" + DOUBLE_TYPE + COMMA_SEP +
                    "longitude" + DOUBLE_TYPE + COMMA_SEP +
                    "altitude" + INTEGER_TYPE + COMMA_SEP +
                    "pause" + INTEGER_TYPE + " )";

    private static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS altimeter";

    /**
     * Route points with both speed columns declared inline with DEFAULT 0, so a fresh table
     * already matches what ALTER_TABLE_V3 and ALTER_TABLE_V3_2 produce on an older one.
     */
    private static final String SQL_CREATE_ENTRIES_ROUTES =
            "CREATE TABLE routes (" +
                    "_id INTEGER PRIMARY KEY," +
                    "session_id" + TEXT_TYPE + COMMA_SEP +
                    "timestamp" + INTEGER_TYPE + COMMA_SEP +
                    "latitude" + DOUBLE_TYPE + COMMA_SEP +
                    "longitude" + DOUBLE_TYPE + COMMA_SEP +
                    "altitude" + INTEGER_TYPE + COMMA_SEP +
                    "max_speed" + REAL_TYPE + " DEFAULT 0 " + COMMA_SEP +
                    "max_speed_time" + INTEGER_TYPE + " DEFAULT 0 " + " )";

    private static final String SQL_DELETE_ENTRIES_ROUTES =
            "DROP TABLE IF EXISTS routes";

    /**
     * Map markers, one row per saveMarker call, shifted in altitude by
     * updateMarkerAfterCalibration.
     */
    private static final String SQL_CREATE_ENTRIES_MARKERS =
            "CREATE TABLE markers (" +
                    "_id INTEGER PRIMARY KEY," +
                    "session_id" + TEXT_TYPE + COMMA_SEP +
                    "timestamp" + INTEGER_TYPE + COMMA_SEP +
                    "latitude" + DOUBLE_TYPE + COMMA_SEP +
                    "longitude" + DOUBLE_TYPE + COMMA_SEP +
                    "altitude" + INTEGER_TYPE + " )";

    private static final String SQL_DELETE_ENTRIES_MARKERS =
            "DROP TABLE IF EXISTS markers";

    /**
     * Tracker GPS fixes, appended by saveTrackerData with no update path, so a session gets one
     * row per save.
     */
    private static final String SQL_CREATE_ENTRIES_TRACKER =
            "CREATE TABLE tracker (" +
                    "_id INTEGER PRIMARY KEY," +
                    "session_id" + TEXT_TYPE + COMMA_SEP +
                    "timestamp" + INTEGER_TYPE + COMMA_SEP +
                    "gps_fix_time" + INTEGER_TYPE + COMMA_SEP +
                    "altitude" + DOUBLE_TYPE + COMMA_SEP +
                    "latitude" + DOUBLE_TYPE + COMMA_SEP +
                    "longitude" + DOUBLE_TYPE + COMMA_SEP +
                    "speed" + DOUBLE_TYPE + COMMA_SEP +
                    "accuracy" + DOUBLE_TYPE + " )";

    private static final String SQL_DELETE_ENTRIES_TRACKER =
            "DROP TABLE IF EXISTS tracker";

    /**
     * Per-session summary; saveTrackerDataData keeps it to one row per session_id once a row
     * exists, and getTrackerDataData(String) reads the highest _id if more than one matches.
     */
    private static final String SQL_CREATE_ENTRIES_TRACKER_DATA =
            "CREATE TABLE tracker_data (" +
                    "_id INTEGER PRIMARY KEY," +
                    "session_id" + TEXT_TYPE + COMMA_SEP +
                    "max_speed" + DOUBLE_TYPE + COMMA_SEP +
                    "avg_speed" + DOUBLE_TYPE + COMMA_SEP +
                    "pace" + INTEGER_TYPE + COMMA_SEP +
                    "burned_calories" + INTEGER_TYPE + COMMA_SEP +
                    "elevation_gain" + DOUBLE_TYPE + " )";

    private static final String SQL_DELETE_ENTRIES_TRACKER_DATA =
            "DROP TABLE IF EXISTS tracker_data";

    /**
     * Checkpoint splits, read back by getCheckpointsData in insertion order.
     */
    private static final String SQL_CREATE_ENTRIES_CHECKPOINTS =
            "CREATE TABLE checkpoints (" +
                    "_id INTEGER PRIMARY KEY," +
                    "session_id" + TEXT_TYPE + COMMA_SEP +
                    "time" + INTEGER_TYPE + COMMA_SEP +
                    "distance" + INTEGER_TYPE + COMMA_SEP +
                    "speed" + DOUBLE_TYPE + COMMA_SEP +
                    "pace" + INTEGER_TYPE + " )";

    private static final String SQL_DELETE_ENTRIES_CHECKPOINTS =
            "DROP TABLE IF EXISTS checkpoints";

    /**
     * Elapsed time per session, written by saveTimeData through update-then-insert.
     */
    private static final String SQL_CREATE_ENTRIES_TIME_DATA =
            "CREATE TABLE time_data (" +
                    "_id INTEGER PRIMARY KEY," +
                    "session_id" + TEXT_TYPE + COMMA_SEP +
                    "time" + INTEGER_TYPE + " )";

    private static final String SQL_DELETE_ENTRIES_TIME_DATA =
            "DROP TABLE IF EXISTS time_data";

    /**
     * Activity type per session stored as code 0, 1 or 2, written by saveActivityTypeData through
     * update-then-insert.
     */
    private static final String SQL_CREATE_ENTRIES_ACTIVITY_TYPE =
            "CREATE TABLE activity_type (" +
                    "_id INTEGER PRIMARY KEY," +
                    "session_id" + TEXT_TYPE + COMMA_SEP +
                    "activity_type" + INTEGER_TYPE + " )";

    private static final String SQL_DELETE_ENTRIES_ACTIVITY_TYPE =
            "DROP TABLE IF EXISTS activity_type";

    /**
     * A null CursorFactory selects the default cursors; the file is opened lazily on the first
     * getReadableDatabase or getWritableDatabase call, which is also when onCreate or onUpgrade
     * runs.
     */
    public AltimeterDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not exist yet and creates every table in its
        // current form, so no ALTER statement is needed on a fresh install.
        db.execSQL(SQL_CREATE_ENTRIES);
        db.execSQL(SQL_CREATE_ENTRIES_ROUTES);
        db.execSQL(SQL_CREATE_ENTRIES_MARKERS);
        db.execSQL(SQL_CREATE_ENTRIES_TRACKER);
        db.execSQL(SQL_CREATE_ENTRIES_TRACKER_DATA);
        db.execSQL(SQL_CREATE_ENTRIES_CHECKPOINTS);
        db.execSQL(SQL_CREATE_ENTRIES_TIME_DATA);
        db.execSQL(SQL_CREATE_ENTRIES_ACTIVITY_TYPE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each block checks the stored version, so a jump across several versions runs every later
        // step in order; from version 2, for example, it creates tracker and tracker_data, adds
        // both routes columns, then creates checkpoints, time_data and activity_type and adds
        // elevation_gain. Exceptions are swallowed per block, so one failed statement does not
        // stop the blocks after it.
        if (oldVersion == 1) {
            try {
                // Routes and markers are created here directly in their current form, so the
                // routes table already has both speed columns.
                db.execSQL(SQL_CREATE_ENTRIES_ROUTES);
                db.execSQL(SQL_CREATE_ENTRIES_MARKERS);
            } catch (Exception e) {

            }
        }
        if (newVersion >= 3) {
            if (oldVersion < 3) {
                // Statements in one try stop at the first exception: coming from version 1, routes
                // already has max_speed, so ALTER_TABLE_V3 throws and ALTER_TABLE_V3_2 is skipped,
                // which leaves routes complete because both columns were created above. The
                // tracker tables come first so they exist even when an ALTER fails.
                try {
                    db.execSQL(SQL_CREATE_ENTRIES_TRACKER);
                    db.execSQL(SQL_CREATE_ENTRIES_TRACKER_DATA);
                    db.execSQL(ALTER_TABLE_V3);
                    db.execSQL(ALTER_TABLE_V3_2);
                } catch (Exception e) {

                }
            }
        }
        if (newVersion >= 4) {
            if (oldVersion < 4) {
                try {
                    db.execSQL(SQL_CREATE_ENTRIES_CHECKPOINTS);
                } catch (Exception e) {

                }
            }
        }
        if (newVersion >= 5) {
            if (oldVersion < 5) {
                try {
                    db.execSQL(SQL_CREATE_ENTRIES_TIME_DATA);
                } catch (Exception e) {

                }
            }
        }
        if (newVersion >= 6) {
            if (oldVersion < 6) {
                try {
                    db.execSQL(SQL_CREATE_ENTRIES_ACTIVITY_TYPE);
                } catch (Exception e) {

                }
                // Only a tracker_data table that existed before this upgrade can lack the column;
                // for oldVersion below 3 it was created above with elevation_gain already, and the
                // ALTER would fail as a duplicate.
                if (oldVersion >= 3) {
                    try {
                        db.execSQL(ALTER_TABLE_V6);
                    } catch (Exception e) {

                    }
                }
            }
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // With oldVersion above newVersion, each branch in onUpgrade needs oldVersion equal to 1
        // or below a level no higher than newVersion, so none runs and the schema stays as it is;
        // overriding also replaces the framework default, which throws on a downgrade.
        onUpgrade(db, oldVersion, newVersion);
    }

    // CHECKPOINTS

    public synchronized long saveCheckpointsData(CheckpointModel checkpointModel, String sessionId) {
        // Inserts one checkpoint row and returns its row id, or -1 when SQLite rejects the insert;
        // an exception from getWritableDatabase propagates to the caller, and the finally closes
        // the database only if it was opened.
        SQLiteDatabase db = null;
        long newRowId;
        try {
            db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("session_id", sessionId);
            values.put("time", checkpointModel.getTime());
            values.put("distance", checkpointModel.getDistanceInMeters());
            values.put("speed", checkpointModel.getSpeed());
            values.put("pace", checkpointModel.getPace());
            newRowId = db.insert("checkpoints", null, values);
        } finally {
            if (db != null)
                db.close();
        }
        return newRowId;
    }

    /**
     * Returns this session's checkpoints in insertion order, or an empty list when there are none;
     * speed is read with getFloat from a DOUBLE column, so it comes back at float precision.
     * Exceptions are not caught here, but the cursor and database are still closed.
     */
    public synchronized List<CheckpointModel> getCheckpointsData(String sessionId) {
        SQLiteDatabase db = getReadableDatabase();
        List<CheckpointModel> checkpointModels = new ArrayList<>();
        try {
            String[] projection = {
                    "time",
                    "distance",
                    "speed",
                    "pace"
            };

            // The argument carries no wildcard of its own, so it matches the whole id, and
            // SQLite's LIKE compares ASCII letters without regard to case.
            String selection = "session_id LIKE ?";
            String[] selectionArgs = {sessionId};

            // Ascending _id gives the order in which saveCheckpointsData inserted the rows.
            String sortOrder = "_id ASC";

            Cursor cursor = db.query(
                    "checkpoints",
                    projection,
                    selection,
                    selectionArgs,
                    null,
                    null,
                    sortOrder
            );

            try {
                while (cursor.moveToNext()) {
                    // All four columns are in the projection, so each getColumnIndex lookup by
                    // name finds its column.
                    long time = cursor.getLong(cursor.getColumnIndex("time"));
                    long distance = cursor.getLong(cursor.getColumnIndex("distance"));
                    float speed = cursor.getFloat(cursor.getColumnIndex("speed"));
                    long pace = cursor.getLong(cursor.getColumnIndex("pace"));
                    CheckpointModel checkpointModel = new CheckpointModel(time, distance, speed, pace);
                    checkpointModels.add(checkpointModel);
                }
            } finally {
                cursor.close();
            }
        } finally {
            if (db != null)
                db.close();
        }
        return checkpointModels;
    }

    /**
     * Removes every checkpoint row of the session; String.valueOf turns a null id into the text
     * "null" instead of binding a null argument.
     */
    public synchronized void deleteCheckpointsData(String sessionId) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            String selection = "session_id LIKE ?";
            String[] selectionArgs = {String.valueOf(sessionId)};
            db.delete("checkpoints", selection, selectionArgs);
        } finally {
            db.close();
        }
    }

    // TRACKER DATA

    public synchronized void saveTrackerDataData(TrackerDataInfoDbModel trackerDataInfoDbModel) {
        // Writes the session's summary by updating any row whose session_id matches and inserting
        // only when none did; errors propagate, and the finally closes the database.
        SQLiteDatabase db = getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("session_id", trackerDataInfoDbModel.getSessionId());
            values.put("max_speed", trackerDataInfoDbModel.getMaxSpeed());
            values.put("avg_speed", trackerDataInfoDbModel.getAvgSpeed());
            values.put("pace", trackerDataInfoDbModel.getPace());
            values.put("burned_calories", trackerDataInfoDbModel.getBurnedCalories());
            values.put("elevation_gain", trackerDataInfoDbModel.getElevationGain());
            String selection = "session_id LIKE ?";
            String[] selectionArgs = {trackerDataInfoDbModel.getSessionId()};
            // update returns the number of rows changed; zero means the session has no summary
            // yet, so the same values are inserted, and later saves overwrite that row. If several
            // rows already match, all of them are overwritten.
            int count = db.update("tracker_data", values, selection, selectionArgs);
            if (count == 0) {
                values = new ContentValues();
                values.put("session_id", trackerDataInfoDbModel.getSessionId());
                values.put("max_speed", trackerDataInfoDbModel.getMaxSpeed());
                values.put("avg_speed", trackerDataInfoDbModel.getAvgSpeed());
                values.put("pace", trackerDataInfoDbModel.getPace());
                values.put("burned_calories", trackerDataInfoDbModel.getBurnedCalories());
                values.put("elevation_gain", trackerDataInfoDbModel.getElevationGain());
                db.insert("tracker_data", null, values);
            }

        } finally {
            if (db != null)
                db.close();
        }
    }

    public synchronized long saveTrackerData(TrackerInfoDbModel trackerInfoDbModel) {
        // Appends one fix per call and returns its row id, or -1 if the insert fails; earlier
        // fixes are never changed by this class.
        SQLiteDatabase db = getWritableDatabase();
        long newRowId;
        try {
            ContentValues values = new ContentValues();
            values.put("session_id", trackerInfoDbModel.getSessionId());
            values.put("timestamp", trackerInfoDbModel.getTimestamp());
            values.put("gps_fix_time", trackerInfoDbModel.getGpsFixTime());
            values.put("altitude", trackerInfoDbModel.getAltitude());
            values.put("latitude", trackerInfoDbModel.getLatitude());
            values.put("longitude", trackerInfoDbModel.getLongitude());
            values.put("speed", trackerInfoDbModel.getSpeed());
            values.put("accuracy", trackerInfoDbModel.getAccuracy());
            newRowId = db.insert("tracker", null, values);
        } finally {
            if (db != null)
                db.close();
        }
        return newRowId;
    }

    public synchronized void saveActivityTypeData(String sessionId, Settings.ActivityType activityType) {
        try {
            // The database is opened inside the try, so any exception, including a null
            // activityType reaching the switch, is swallowed and the method returns without
            // reporting it.
            SQLiteDatabase db = getWritableDatabase();
            // Code mapping shared with both readers: HIKING 0, RUNNING 1, CYCLING 2; any other
            // constant keeps 0 and is read back as HIKING.
            int activityTypeInt = 0;
            switch (activityType) {
                case HIKING:
                    activityTypeInt = 0;
                    break;
                case RUNNING:
                    activityTypeInt = 1;
                    break;
                case CYCLING:
                    activityTypeInt = 2;
                    break;
            }
            ContentValues values = new ContentValues();
            values.put("session_id", sessionId);
            values.put("activity_type", activityTypeInt);
            String selection = "session_id LIKE ?";
            String[] selectionArgs = {sessionId};
            // Update first, insert only when no row matched: a first save of RUNNING inserts code
            // 1, and a later save of CYCLING changes that same row to 2.
            int count = db.update("activity_type", values, selection, selectionArgs);
            if (count == 0) {
                values = new ContentValues();
                values.put("session_id", sessionId);
                values.put("activity_type", activityTypeInt);
                db.insert("activity_type", null, values);
            }
            db.close();
        } catch (Exception e) {

        }
    }

    public synchronized ArrayList<ActivityTypeHistoryModel> getActivityTypesList() {
        // Lists every session's activity type with the highest _id first; codes other than 0, 1
        // and 2 fall back to HIKING, and an exception returns the entries read before it, possibly
        // none.
        ArrayList<ActivityTypeHistoryModel> activityTypeHistoryModels = new ArrayList<>();
        try {
            SQLiteDatabase db = getReadableDatabase();
            String[] projection = {
                    "_id",
                    "session_id",
                    "activity_type"
            };

            String sortOrder = "_id DESC";

            Cursor cursor = db.query(
                    "activity_type",
                    projection,
                    null,
                    null,
                    null,
                    null,
                    sortOrder
            );

            try {
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(cursor.getColumnIndex("_id"));
                    String sessionId = cursor.getString(cursor.getColumnIndex("session_id"));
                    int activityTypeInt = cursor.getInt(cursor.getColumnIndex("activity_type"));
                    Settings.ActivityType activityType;
                    switch (activityTypeInt) {
                        case 0:
                            activityType = Settings.ActivityType.HIKING;
                            break;
                        case 1:
                            activityType = Settings.ActivityType.RUNNING;
                            break;
                        case 2:
                            activityType = Settings.ActivityType.CYCLING;
                            break;
                        default:
                            activityType = Settings.ActivityType.HIKING;
                            break;
                    }

                    activityTypeHistoryModels.add(new ActivityTypeHistoryModel(sessionId, activityType));
                }
            } finally {
                // The cursor and database close whether the loop finishes or throws, before the
                // outer catch prints the trace.
                cursor.close();
                db.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return activityTypeHistoryModels;
    }

    public synchronized Settings.ActivityType getActivityType(String sessionId) {
        try {
            // Returns the type from the lowest-_id row of the session that holds a known code;
            // rows with other codes are passed over by the loop. With no such row, or on any
            // exception, the result is HIKING.
            SQLiteDatabase db = getReadableDatabase();
            String[] projection = {
                    "activity_type"
            };

            String selection = "session_id LIKE ?";
            String[] selectionArgs = {sessionId};
            String sortOrder = "_id ASC";

            Cursor cursor = db.query(
                    "activity_type",
                    projection,
                    selection,
                    selectionArgs,
                    null,
                    null,
                    sortOrder
            );

            try {
                // Returning from inside the loop still runs the finally block, so cursor and
                // database are closed before the value reaches the caller.
                while (cursor.moveToNext()) {
                    int activityTypeInt = cursor.getInt(cursor.getColumnIndex("activity_type"));
                    switch (activityTypeInt) {
                        case 0:
                            return Settings.ActivityType.HIKING;
                        case 1:
                            return Settings.ActivityType.RUNNING;
                        case 2:
                            return Settings.ActivityType.CYCLING;
                    }
                }
            } finally {
                cursor.close();
                db.close();
            }
        } catch (Exception e) {

        }

        return Settings.ActivityType.HIKING;
    }

    public synchronized long saveData(DbInfoModel dbInfoModel) {
        // insert returns -1 on failure and the catch also sets -1, so callers get -1 for both a
        // rejected row and an exception.
        long newRowId = -1;
        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("session_id", dbInfoModel.getSessionId());
            values.put("timestamp", dbInfoModel.getTimestamp());
            values.put("latitude", dbInfoModel.getLatitude());
            values.put("longitude", dbInfoModel.getLongitude());
            values.put("altitude", dbInfoModel.getAltitude());
            // SQLite has no boolean type, so the flag is stored as 1 or 0; getData maps only 1
            // back to true.
            values.put("pause", dbInfoModel.isPause() ? 1 : 0);
            newRowId = db.insert("altimeter", null, values);
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
            newRowId = -1;
        }
        return newRowId;
    }

    public synchronized long saveTimeData(String sessionId, long time) {
        // Writes the session's elapsed time by updating a matching row or inserting one when none
        // matched; errors are printed and swallowed. The result is -1 on every path, whether or
        // not the write happened.
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("session_id", sessionId);
            values.put("time", time);
            String selection = "session_id LIKE ?";
            String[] selectionArgs = {sessionId};
            int count = db.update("time_data", values, selection, selectionArgs);
            if (count == 0) {
                // values still holds both session_id and time, so the same object serves as the
                // inserted row.
                db.insert("time_data", null, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null)
                db.close();
        }
        return -1;
    }

    public synchronized ArrayList<TimeDataModel> getTimeData() {
        // Returns all time rows with the highest _id first; on an exception it returns the rows
        // read before it, possibly none.
        ArrayList<TimeDataModel> timeDataModels = new ArrayList<>();
        SQLiteDatabase db = null;
        try {
            db = getReadableDatabase();
            String[] projection = {
                    "_id",
                    "session_id",
                    "time"
            };

            String sortOrder = "_id DESC";

            Cursor cursor = db.query(
                    "time_data",
                    projection,
                    null,
                    null,
                    null,
                    null,
                    sortOrder
            );

            try {
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(cursor.getColumnIndex("_id"));
                    String sessionId = cursor.getString(cursor.getColumnIndex("session_id"));
                    long time = cursor.getLong(cursor.getColumnIndex("time"));
                    TimeDataModel timeDataModel = new TimeDataModel(sessionId, time);
                    timeDataModels.add(timeDataModel);
                }
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null)
                db.close();
        }
        return timeDataModels;
    }

    public synchronized void updateDataAfterCalibration(String sessionId, int diff) {
        // getData opens and closes the database itself, so it runs before this method takes its
        // own writable handle; the synchronized lock is reentrant, so the nested call does not
        // block. All altimeter rows are loaded and filtered here in Java rather than by a query.
        ArrayList<DbInfoModel> list = getData();
        SQLiteDatabase db = getWritableDatabase();
        try {
            for (DbInfoModel dbInfoModel : list) {
                // Compares session ids without regard to case, the same way the LIKE filters
                // elsewhere do for ASCII letters.
                if (dbInfoModel.getSessionId().equalsIgnoreCase(sessionId)) {
                    long id = dbInfoModel.getId();
                    ContentValues values = new ContentValues();
                    // Integer division truncates toward zero, so a third of the difference is
                    // applied: altitude 120 with diff 10 becomes 123, with diff -7 becomes 118,
                    // and any diff from -2 to 2 leaves it unchanged.
                    int newAltitude = dbInfoModel.getAltitude() + diff / 3;
                    values.put("altitude", newAltitude);
                    // The row is addressed by its _id compared as text, which matches the row
                    // whose id equals that string; each row is a separate update outside a
                    // transaction, so an exception midway leaves earlier rows already shifted.
                    String selection = "_id LIKE ?";
                    String[] selectionArgs = {id + ""};
                    db.update("altimeter", values, selection, selectionArgs);
                }
            }
        } finally {
            if (db != null)
                db.close();
        }
    }

    public synchronized long saveRoute(MapRouteDbModel mapRouteDbModel) {
        // Inserts one route point with its speed fields and returns the row id, or -1 when the
        // insert fails or throws; the finally closes the database on both paths.
        SQLiteDatabase db = null;
        long newRowId = -1;
        try {
            db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("session_id", mapRouteDbModel.getSessionId());
            values.put("timestamp", mapRouteDbModel.getTimestamp());
            values.put("latitude", mapRouteDbModel.getLatitude());
            values.put("longitude", mapRouteDbModel.getLongitude());
            values.put("altitude", mapRouteDbModel.getAltitude());
            values.put("max_speed", mapRouteDbModel.getMaxSpeed());
            values.put("max_speed_time", mapRouteDbModel.getMaxSpeedTime());
            newRowId = db.insert("routes", null, values);
        } catch (Exception e) {
            e.printStackTrace();
            newRowId = -1;
        } finally {
            if (db != null)
                db.close();
        }
        return newRowId;
    }

    public synchronized void updateRouteAfterCalibration(String sessionId, int diff) {
        // Same steps as updateDataAfterCalibration, applied to the routes table and the models
        // returned by getRoutes.
        ArrayList<MapRouteDbModel> list = getRoutes();
        SQLiteDatabase db = getWritableDatabase();
        try {
            for (MapRouteDbModel mapRouteDbModel : list) {
                if (mapRouteDbModel.getSessionId().equalsIgnoreCase(sessionId)) {
                    long id = mapRouteDbModel.getId();
                    ContentValues values = new ContentValues();
                    // The altitude is rounded to the nearest whole value before the shift, so 99.5
                    // with diff 9 becomes 100 + 3 = 103.
                    int dAlt = (int) Math.round(mapRouteDbModel.getAltitude());
                    int newAltitude = dAlt + diff / 3;
                    values.put("altitude", newAltitude);
                    String selection = "_id LIKE ?";
                    String[] selectionArgs = {id + ""};
                    db.update("routes", values, selection, selectionArgs);
                }
            }
        } finally {
            if (db != null)
                db.close();
        }
    }

    public synchronized long saveMarker(MapMarkerDbModel mapMarkerDbModel) {
        // Inserts one marker; on an exception the trace is printed and the result stays -1 from
        // its initialization.
        SQLiteDatabase db = null;
        long newRowId = -1;
        try {
            db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("session_id", mapMarkerDbModel.getSessionId());
            values.put("timestamp", mapMarkerDbModel.getTimestamp());
            values.put("latitude", mapMarkerDbModel.getLatitude());
            values.put("longitude", mapMarkerDbModel.getLongitude());
            values.put("altitude", mapMarkerDbModel.getAltitude());
            newRowId = db.insert("markers", null, values);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null)
                db.close();
        }
        return newRowId;
    }

    public synchronized void updateMarkerAfterCalibration(String sessionId, int diff) {
        // Same steps as updateRouteAfterCalibration, applied to the markers table and the models
        // returned by getMarkers.
        ArrayList<MapMarkerDbModel> list = getMarkers();
        SQLiteDatabase db = getWritableDatabase();
        try {
            for (MapMarkerDbModel mapMarkerDbModel : list) {
                if (mapMarkerDbModel.getSessionId().equalsIgnoreCase(sessionId)) {
                    long id = mapMarkerDbModel.getId();
                    ContentValues values = new ContentValues();
                    int dAlt = (int) Math.round(mapMarkerDbModel.getAltitude());
                    int newAltitude = dAlt + diff / 3;
                    values.put("altitude", newAltitude);
                    String selection = "_id LIKE ?";
                    String[] selectionArgs = {id + ""};
                    db.update("markers", values, selection, selectionArgs);
                }
            }
        } finally {
            if (db != null)
                db.close();
        }
    }

    public synchronized TrackerDataInfoDbModel getTrackerDataData(String sessionId) {
        // Returns the session's summary, or null when it has none; unlike the list version it
        // catches nothing, so a query error reaches the caller after the finally blocks have
        // closed the cursor and database.
        SQLiteDatabase db = getReadableDatabase();
        try {
            String[] projection = {
                    "_id",
                    "session_id",
                    "max_speed",
                    "avg_speed",
                    "pace",
                    "burned_calories",
                    "elevation_gain"
            };

            String sortOrder = "_id DESC";

            String selection = "session_id LIKE ?";
            String[] selectionArgs = {sessionId};

            // The query keeps only this session's rows and sorts by descending _id, so the first
            // row read is the session's most recently inserted one.
            Cursor cursor = db.query(
                    "tracker_data",
                    projection,
                    selection,
                    selectionArgs,
                    null,
                    null,
                    sortOrder
            );

            try {
                if (cursor.moveToNext()) {
                    long id = cursor.getLong(cursor.getColumnIndex("_id"));
                    String session = cursor.getString(cursor.getColumnIndex("session_id"));
                    float maxSpeed = cursor.getFloat(cursor.getColumnIndex("max_speed"));
                    float avgSpeed = cursor.getFloat(cursor.getColumnIndex("avg_speed"));
                    long pace = cursor.getLong(cursor.getColumnIndex("pace"));
                    int burnedCalories = cursor.getInt(cursor.getColumnIndex("burned_calories"));
                    float elevationGain = cursor.getFloat(cursor.getColumnIndex("elevation_gain"));
                    // Returning inside the try still runs both finally blocks before the model is
                    // delivered.
                    return new TrackerDataInfoDbModel(session, maxSpeed, avgSpeed, pace, burnedCalories, elevationGain);
                }
            } finally {
                cursor.close();
            }
        } finally {
            if (db != null)
                db.close();
        }
        return null;
    }

    public synchronized List<TrackerDataInfoDbModel> getTrackerDataData() {
        // Returns every session's summary with the highest _id first; an exception is printed and
        // the entries read before it are returned.
        List<TrackerDataInfoDbModel> trackerDataInfoDbModels = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        try {
            String[] projection = {
                    "_id",
                    "session_id",
                    "max_speed",
                    "avg_speed",
                    "pace",
                    "burned_calories",
                    "elevation_gain"
            };

            String sortOrder = "_id DESC";

            Cursor cursor = db.query(
                    "tracker_data",
                    projection,
                    null,
                    null,
                    null,
                    null,
                    sortOrder
            );

            try {
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(cursor.getColumnIndex("_id"));
                    String session = cursor.getString(cursor.getColumnIndex("session_id"));
                    float maxSpeed = cursor.getFloat(cursor.getColumnIndex("max_speed"));
                    float avgSpeed = cursor.getFloat(cursor.getColumnIndex("avg_speed"));
                    long pace = cursor.getLong(cursor.getColumnIndex("pace"));
                    int burnedCalories = cursor.getInt(cursor.getColumnIndex("burned_calories"));
                    float elevationGain = cursor.getFloat(cursor.getColumnIndex("elevation_gain"));
                    TrackerDataInfoDbModel trackerDataInfoDbModel = new TrackerDataInfoDbModel(session, maxSpeed, avgSpeed, pace, burnedCalories, elevationGain);
                    trackerDataInfoDbModels.add(trackerDataInfoDbModel);
                }
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null)
                db.close();
        }
        return trackerDataInfoDbModels;
    }

    public synchronized ArrayList<DbInfoModel> getData() {
        // Returns every altimeter sample of every session with the highest _id first;
        // updateDataAfterCalibration depends on each model carrying its _id so it can update rows
        // one by one.
        ArrayList<DbInfoModel> dbInfoModels = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        try {
            String[] projection = {
                    "_id",
                    "session_id",
                    "timestamp",
                    "latitude",
                    "longitude",
                    "altitude",
                    "pause"
            };

            String sortOrder = "_id DESC";

            Cursor cursor = db.query(
                    "altimeter",
                    projection,
                    null,
                    null,
                    null,
                    null,
                    sortOrder
            );

            try {
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(cursor.getColumnIndex("_id"));
                    String sessionId = cursor.getString(cursor.getColumnIndex("session_id"));
                    long timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
                    double latitude = cursor.getDouble(cursor.getColumnIndex("latitude"));
                    double longtude = cursor.getDouble(cursor.getColumnIndex("longitude"));
                    int altitude = cursor.getInt(cursor.getColumnIndex("altitude"));
                    // Any stored value other than 1, including 0, reads as false.
                    boolean pause = cursor.getInt(cursor.getColumnIndex("pause")) == 1;
                    DbInfoModel dbInfoModel = new DbInfoModel(id, sessionId, timestamp, latitude, longtude, altitude, pause);
                    dbInfoModels.add(dbInfoModel);
                }
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null)
                db.close();
        }
        return dbInfoModels;
    }

    public synchronized ArrayList<MapRouteDbModel> getRoutes() {
        // Returns every route point of every session with the highest _id first; on an exception
        // the points read before it are returned.
        ArrayList<MapRouteDbModel> mapRouteDbModels = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        try {
            String[] projection = {
                    "_id",
                    "session_id",
                    "timestamp",
                    "latitude",
                    "longitude",
                    "altitude",
                    "max_speed",
                    "max_speed_time"
            };

            String sortOrder = "_id DESC";

            Cursor cursor = db.query(
                    "routes",
                    projection,
                    null,
                    null,
                    null,
                    null,
                    sortOrder
            );

            try {
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(cursor.getColumnIndex("_id"));
                    String sessionId = cursor.getString(cursor.getColumnIndex("session_id"));
                    long timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
                    double latitude = cursor.getDouble(cursor.getColumnIndex("latitude"));
                    double longtude = cursor.getDouble(cursor.getColumnIndex("longitude"));
                    int altitude = cursor.getInt(cursor.getColumnIndex("altitude"));
                    float maxSpeed = cursor.getFloat(cursor.getColumnIndex("max_speed"));
                    long maxSpeedTime = cursor.getLong(cursor.getColumnIndex("max_speed_time"));
                    // The constructor takes latitude and longitude before timestamp, unlike the
                    // column order, so the argument order here must stay as written.
                    MapRouteDbModel mapRouteDbModel = new MapRouteDbModel(id, sessionId, latitude, longtude, timestamp, altitude, maxSpeed, maxSpeedTime);
                    mapRouteDbModels.add(mapRouteDbModel);
                }
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null)
                db.close();
        }
        return mapRouteDbModels;
    }

    public synchronized ArrayList<MapMarkerDbModel> getMarkers() {
        // Returns every marker of every session with the highest _id first; on an exception the
        // markers read before it are returned.
        ArrayList<MapMarkerDbModel> mapMarkerDbModels = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        try {
            String[] projection = {
                    "_id",
                    "session_id",
                    "timestamp",
                    "latitude",
                    "longitude",
                    "altitude"
            };

            String sortOrder = "_id DESC";

            Cursor cursor = db.query(
                    "markers",
                    projection,
                    null,
                    null,
                    null,
                    null,
                    sortOrder
            );

            try {
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(cursor.getColumnIndex("_id"));
                    String sessionId = cursor.getString(cursor.getColumnIndex("session_id"));
                    long timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
                    double latitude = cursor.getDouble(cursor.getColumnIndex("latitude"));
                    double longtude = cursor.getDouble(cursor.getColumnIndex("longitude"));
                    int altitude = cursor.getInt(cursor.getColumnIndex("altitude"));
                    MapMarkerDbModel mapRouteDbModel = new MapMarkerDbModel(id, sessionId, latitude, longtude, timestamp, altitude);
                    mapMarkerDbModels.add(mapRouteDbModel);
                }
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null)
                db.close();
        }
        return mapMarkerDbModels;
    }

    public synchronized void removeSingleSession(String sessionId) {
        // Deletes the session's rows from the altimeter table only; routes, markers, tracker,
        // checkpoints and the per-session tables keep theirs. Errors are printed and swallowed.
        SQLiteDatabase db = getWritableDatabase();
        try {
            // Define 'where' part of query.
            String selection = "session_id LIKE ?";
            // Specify arguments in placeholder order.
            String[] selectionArgs = {String.valueOf(sessionId)};
            // Issue SQL statement.
            db.delete("altimeter", selection, selectionArgs);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null)
                db.close();
        }
    }

    public synchronized void removeSessions(ArrayList<String> sessionIds) {
        // Deletes each listed session's altimeter rows, one statement per id over a single open
        // connection; an exception ends the loop, and sessions already deleted stay deleted. An
        // empty list deletes nothing.
        SQLiteDatabase db = getWritableDatabase();
        try {
            for (int i = 0; i < sessionIds.size(); i++) {
                // Define 'where' part of query.
                String selection = "session_id LIKE ?";
                // Specify arguments in placeholder order.
                String[] selectionArgs = {String.valueOf(sessionIds.get(i))};
                // Issue SQL statement.
                db.delete("altimeter", selection, selectionArgs);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null)
                db.close();
        }
    }
}
