/*
 * Stores and reads an altimeter app's recorded sessions in one SQLite database of nine tables,
 * where every row carries a session_id text column. A single shared helper instance (getInstance)
 * creates the schema at version 9 for a new file, or moves an older file forward one version block
 * at a time. Most public methods get the helper's database, run one statement or query, and close
 * it, so the next call reopens it through the helper. Session data can be merged in from another
 * database file (importFrom skips sessions already present locally), exported as a raw byte copy,
 * or deleted per session across every table. Altitude and checkpoint inserts report each failure
 * to Firebase Analytics, together with free disk and memory figures.
 */
package altimeter.storage;

import com.rennenia.altimeter.models.TimeDataModel;
import com.rennenia.altimeter.models.ActivityTypeHistoryModel;
import model.AltimeterPoint;
import model.AltitudeSample;
import com.rennenia.altimeter.models.CheckpointModel;
import model.TrackerPoint;
import com.rennenia.altimeter.models.TrackerDataInfoDbModel;

import app.gpx.io.AppPreferences;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import track.LocationEvent;
import track.TrackPoint;

/**
 * Most public methods are synchronized on the single instance, so two threads cannot interleave
 * statements or close the database between each other's steps. exportDatabase and copyDatabaseTo
 * are not synchronized; they read the database file directly.
 */
public class AltimeterDatabase extends SQLiteOpenHelper {
    /**
     * Kept from the first getInstance call and used for free-space lookups and for getting
     * FirebaseAnalytics. exportDatabase and copyDatabaseTo use the context passed to them instead.
     */
    private Context context;
    /**
     * exportDatabase and copyDatabaseTo resolve the file through Context.getDatabasePath, and the
     * analytics events report this name. availableDiskSpace repeats the same name as a literal, so
     * a rename must change both.
     */
    private static final String DATABASE_NAME = "Altimeter.db";
    private static AltimeterDatabase instance;

    /**
     * Public and mutable. insertRandomSample writes generated route points at these coordinates
     * and getFirstRouteTimestamp finds points by exact match on them, so changing either value
     * between those calls makes the lookup miss the earlier points.
     */
    public static double latitude = 27.98813378100929;
    public static double longitude = 86.92496463642966;

    /**
     * Version 9 makes the helper call onCreate for a new file and onUpgrade or onDowngrade when
     * the stored version differs. No CursorFactory is passed, so the default cursor is used.
     */
    private AltimeterDatabase(Context context) {
        super(context, DATABASE_NAME, null, 9);
        this.context = context;
    }

    /**
     * Builds the one instance lazily under the class lock. The context from the first call is kept
     * for the lifetime of the instance, and contexts passed on later calls are ignored.
     */
    public static synchronized AltimeterDatabase getInstance(Context context) {
        if(instance == null) {
            instance = new AltimeterDatabase(context);
        }

        return instance;
    }

    // Helper method to check if there's enough space
    private boolean isLargerThanLimit(long availableBytes) {
        // The threshold is 10 * 1024 * 1024 = 10,485,760 bytes and the test is strict: exactly
        // that many bytes gives false. The -1 that availableDiskSpace returns for unknown space
        // also gives false.
        return availableBytes > 10 * 1024 * 1024; // Return true if more than 10MB
    }

    /**
     * Returns whether table has a column named col in whichever database is passed; importFrom
     * uses it on the import file. Any error, including a missing table, is logged and reported as
     * false. table is pasted into the SQL text rather than bound, and the only caller passes a
     * fixed name.
     */
    private boolean hasColumn(SQLiteDatabase db, String table, String col) {
        boolean exists = false;
        Cursor c = null;
        try {
            // Query one row to read the table's column names.
            c = db.rawQuery("SELECT * FROM " + table + " LIMIT 1", null);
            // Column names come from the prepared statement itself, so an empty table still
            // reports its columns.
            if(c.getColumnIndex(col) != -1) exists = true;  // -1 means not found
        } catch (Exception e) {
            Log.d("DB","isFieldExist: " + e.getMessage());
        } finally {
            try {
                // Closing is guarded separately, so a close failure is logged and does not change
                // the result.
                if(c != null) c.close();
            } catch (Exception e) {
                Log.d("DB","isFieldExist: " + e.getMessage());
            }
        }
        return exists;
    }

    /**
     * Builds one altimeter_altitude_database_error analytics event. The error type is stored under
     * the event's own name, alongside free space in MB, the 10 MB flag, table, session, heap
     * figures and OS release. An errorCode of -1 means none and the field is left out. Example:
     * availableSpace 15,728,640 gives available_space_mb 15.0 and enough_disk_space true.
     */
    private void logAltitudeError(FirebaseAnalytics analytics, String errorType, long availableSpace,
                                  int errorCode, String sessionId) {
        Bundle bundle = new Bundle();
        bundle.putString("altimeter_altitude_database_error", errorType);
        bundle.putDouble("available_space_mb", bytesToMb(availableSpace));
        bundle.putBoolean("enough_disk_space", isLargerThanLimit(availableSpace));
        bundle.putString("database_name", DATABASE_NAME);
        bundle.putString("table_name", "altitudes");
        bundle.putString("session_id", sessionId);

        if (errorCode != -1) {
            bundle.putInt("error_code", errorCode);
        }

        // Add memory info for debugging
        bundle.putLong("total_memory", Runtime.getRuntime().totalMemory());
        bundle.putLong("free_memory", Runtime.getRuntime().freeMemory());
        bundle.putString("android_version", Build.VERSION.RELEASE);

        analytics.logEvent("altimeter_altitude_database_error", bundle);

        // Also log locally for immediate debugging
        Log.e("DatabaseError", String.format("Altitude database error: %s, Available space: %.2f MB, Enough space: %b, Session: %s",
                errorType, bytesToMb(availableSpace), isLargerThanLimit(availableSpace), sessionId));
    }

    /**
     * Sends the same payload as logAltitudeError, without the table and session fields, under the
     * altimeter_checkpoints_database_error event; insertCheckpoint is its only caller.
     */
    private void logCheckpointError(FirebaseAnalytics analytics, String errorType, long availableSpace, int errorCode) {
        Bundle bundle = new Bundle();
        bundle.putString("altimeter_checkpoints_database_error", errorType);
        bundle.putDouble("available_space_mb", bytesToMb(availableSpace));
        bundle.putBoolean("enough_disk_space", isLargerThanLimit(availableSpace));
        bundle.putString("database_name", DATABASE_NAME);

        if (errorCode != -1) {
            bundle.putInt("error_code", errorCode);
        }

        // Add memory info for debugging
        bundle.putLong("total_memory", Runtime.getRuntime().totalMemory());
        bundle.putLong("free_memory", Runtime.getRuntime().freeMemory());
        bundle.putString("android_version", Build.VERSION.RELEASE);

        analytics.logEvent("altimeter_checkpoints_database_error", bundle);

        // Also log locally for immediate debugging
        Log.e("DatabaseError", String.format("Database error: %s, Available space: %.2f MB, Enough space: %b",
                errorType, bytesToMb(availableSpace), isLargerThanLimit(availableSpace)));
    }

    // Helper method to convert bytes to MB
    private double bytesToMb(long bytes) {
        // Divides by 1,048,576.0 in floating point so fractions are kept: 5,242,880 bytes gives
        // 5.0, and the unknown value -1 gives about -0.00000095.
        return bytes / (1024.0 * 1024.0);
    }

    /**
     * Builds the full version 9 schema in one pass for a fresh file. onUpgrade must reach the same
     * tables and columns for older files, so a new column belongs in both places. Every table has
     * an INTEGER PRIMARY KEY _id, which aliases the rowid, plus a session_id text column; there
     * are no foreign keys or indexes.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Create the original altimeter table
        db.execSQL("CREATE TABLE altimeter " +
                "(" +
                "_id INTEGER PRIMARY KEY," +
                "session_id TEXT," +
                "timestamp INTEGER," +
                "latitude DOUBLE," +
                "longitude DOUBLE," +
                "altitude INTEGER," +
                "pause INTEGER " +
                ")");

        // Create routes table
        db.execSQL("CREATE TABLE routes " +
                "(" +
                "_id INTEGER PRIMARY KEY," +
                "session_id TEXT," +
                "timestamp INTEGER," +
                "latitude DOUBLE," +
                "longitude DOUBLE," +
                "altitude INTEGER," +
                "max_speed REAL DEFAULT 0 ," +
                "max_speed_time INTEGER DEFAULT 0  " +
                ")");

        // Create markers table
        db.execSQL("CREATE TABLE markers " +
                "(" +
                "_id INTEGER PRIMARY KEY," +
                "session_id TEXT," +
                "timestamp INTEGER," +
                "latitude DOUBLE," +
                "longitude DOUBLE," +
                "altitude INTEGER " +
                ")");

        // Create tracker table
        db.execSQL("CREATE TABLE tracker " +
                "(" +
                "_id INTEGER PRIMARY KEY," +
                "session_id TEXT," +
                "timestamp INTEGER," +
                "gps_fix_time INTEGER," +
                "altitude DOUBLE," +
                "latitude DOUBLE," +
                "longitude DOUBLE," +
                "speed DOUBLE," +
                "accuracy DOUBLE " +
                ")");

        // Create tracker data table
        db.execSQL("CREATE TABLE tracker_data " +
                "(" +
                "_id INTEGER PRIMARY KEY," +
                "session_id TEXT," +
                "max_speed DOUBLE," +
                "avg_speed DOUBLE," +
                "pace INTEGER," +
                "burned_calories INTEGER," +
                "elevation_gain DOUBLE " +
                ")");

        // Create checkpoints table
        db.execSQL("CREATE TABLE checkpoints " +
                "(" +
                "_id INTEGER PRIMARY KEY," +
                "session_id TEXT," +
                "time INTEGER," +
                "distance INTEGER," +
                "speed DOUBLE," +
                "pace INTEGER " +
                ")");

        // Holds one time value per session; saveTime updates that row in place or inserts it.
        db.execSQL("CREATE TABLE time_data " +
                "(" +
                "_id INTEGER PRIMARY KEY," +
                "session_id TEXT," +
                "time INTEGER " +
                ")");

        // Holds one row per session. activity_type holds 0, 1 or 2, written by saveActivityType
        // and decoded by getActivityTypes.
        db.execSQL("CREATE TABLE activity_type " +
                "(" +
                "_id INTEGER PRIMARY KEY," +
                "session_id TEXT," +
                "activity_type INTEGER " +
                ")");

        // Keeps each altitude sample's GPS, network and sensor readings side by side.
        // insertAltitude writes this table and getAltitudes reads one session from it in timestamp
        // order.
        db.execSQL("CREATE TABLE altitudes " +
                "(" +
                "_id INTEGER PRIMARY KEY," +
                "session_id TEXT," +
                "timestamp INTEGER," +
                "gps_altitude DOUBLE," +
                "network_altitude DOUBLE," +
                "network_altitude_type INTEGER," +
                "sensor_altitude DOUBLE," +
                "latitude DOUBLE," +
                "longitude DOUBLE " +
                ")");
    }

    /**
     * Routing a downgrade through onUpgrade avoids the helper's default downgrade exception.
     * Because oldVersion is then above newVersion, none of the version blocks match and the schema
     * is left as it is.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }

    /**
     * Each block crosses one version boundary, tested as newVersion >= k && oldVersion < k, so an
     * upgrade from 2 runs blocks 3 through 9 in order. Each block swallows its own exceptions, so
     * a table or column that already exists does not stop later blocks. A statement that fails
     * after earlier statements in the same block leaves those earlier ones applied.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs only for an upgrade that starts at version 1. routes is created here with its speed
        // columns already present.
        if (oldVersion==1) {
            try {
                // Create routes table
                db.execSQL("CREATE TABLE routes " +
                        "(" +
                        "_id INTEGER PRIMARY KEY," +
                        "session_id TEXT," +
                        "timestamp INTEGER," +
                        "latitude DOUBLE," +
                        "longitude DOUBLE," +
                        "altitude INTEGER," +
                        "max_speed REAL DEFAULT 0 ," +
                        "max_speed_time INTEGER DEFAULT 0  " +
                        ")");

                // Create markers table
                db.execSQL("CREATE TABLE markers " +
                        "(" +
                        "_id INTEGER PRIMARY KEY," +
                        "session_id TEXT," +
                        "timestamp INTEGER," +
                        "latitude DOUBLE," +
                        "longitude DOUBLE," +
                        "altitude INTEGER " +
                        ")");
            } catch (Exception e) {
                // If it fails, ignore
            }
        }

        if (newVersion >= 3 && oldVersion < 3) {
            try {
                db.execSQL("CREATE TABLE tracker " +
                        "(" +
                        "_id INTEGER PRIMARY KEY," +
                        "session_id TEXT," +
                        "timestamp INTEGER," +
                        "gps_fix_time INTEGER," +
                        "altitude DOUBLE," +
                        "latitude DOUBLE," +
                        "longitude DOUBLE," +
                        "speed DOUBLE," +
                        "accuracy DOUBLE " +
                        ")");

                // Create tracker data table
                db.execSQL("CREATE TABLE tracker_data " +
                        "(" +
                        "_id INTEGER PRIMARY KEY," +
                        "session_id TEXT," +
                        "max_speed DOUBLE," +
                        "avg_speed DOUBLE," +
                        "pace INTEGER," +
                        "burned_calories INTEGER," +
                        "elevation_gain DOUBLE " +
                        ")");

                // For an upgrade from 1, routes was just created with these columns, so these
                // ALTERs fail on a duplicate column and the catch ignores it. The two CREATE
                // statements before them have already run by then.
                db.execSQL("ALTER TABLE routes ADD COLUMN max_speed REAL DEFAULT 0;");
                db.execSQL("ALTER TABLE routes ADD COLUMN max_speed_time INTEGER DEFAULT 0;");
            } catch (Exception e) {
                // If it fails, ignore
            }
        }

        // Adds checkpoints for any file below version 4.
        if (newVersion >= 4 && oldVersion < 4) {
            try {
                // Create checkpoints table
                db.execSQL("CREATE TABLE checkpoints " +
                        "(" +
                        "_id INTEGER PRIMARY KEY," +
                        "session_id TEXT," +
                        "time INTEGER," +
                        "distance INTEGER," +
                        "speed DOUBLE," +
                        "pace INTEGER " +
                        ")");
            } catch (Exception e) {
                // If it fails, ignore
            }
        }

        if (newVersion >= 5 && oldVersion < 5) {
            try {
                db.execSQL("CREATE TABLE time_data " +
                        "(" +
                        "_id INTEGER PRIMARY KEY," +
                        "session_id TEXT," +
                        "time INTEGER " +
                        ")");
            } catch (Exception e) {
                // If it fails, ignore
            }
        }

        if (newVersion >= 6 && oldVersion < 6) {
            try {
                db.execSQL("CREATE TABLE activity_type " +
                        "(" +
                        "_id INTEGER PRIMARY KEY," +
                        "session_id TEXT," +
                        "activity_type INTEGER " +
                        ")");
            } catch (Exception e) {
                // If it fails, ignore
            }

            // Files below version 3 just got tracker_data from the version 3 block with
            // elevation_gain included, so the column is only added to files that already had the
            // table.
            if (oldVersion >= 3) {
                try {
                    db.execSQL("ALTER TABLE tracker_data ADD COLUMN elevation_gain DOUBLE DEFAULT 0;");
                } catch (Exception e) {
                    // If it fails, ignore
                }
            }
        }

        // The table is created with latitude and longitude included, so for files below version 7
        // the ALTERs in the next block fail on duplicate columns and the failure is ignored.
        if (newVersion >= 7 && oldVersion < 7) {
            try {
                db.execSQL("CREATE TABLE altitudes " +
                        "(" +
                        "_id INTEGER PRIMARY KEY," +
                        "session_id TEXT," +
                        "timestamp INTEGER," +
                        "gps_altitude DOUBLE," +
                        "network_altitude DOUBLE," +
                        "network_altitude_type INTEGER," +
                        "sensor_altitude DOUBLE," +
                        "latitude DOUBLE," +
                        "longitude DOUBLE " +
                        ")");
            } catch (Exception e) {
                // If it fails, ignore
            }
        }

        // Adds coordinates to an altitudes table that was created at version 7 without them;
        // existing rows get 0 for both.
        if (newVersion >= 8 && oldVersion < 8) {
            try {
                db.execSQL("ALTER TABLE altitudes ADD COLUMN latitude DOUBLE DEFAULT 0;");
                db.execSQL("ALTER TABLE altitudes ADD COLUMN longitude DOUBLE DEFAULT 0;");
            } catch (Exception e) {
                // If it fails, ignore
            }
        }
        if (newVersion >= 9 && oldVersion < 9) {
            try {
                db.execSQL("ALTER TABLE altitudes ADD COLUMN latitude DOUBLE DEFAULT 0;");
                db.execSQL("ALTER TABLE altitudes ADD COLUMN longitude DOUBLE DEFAULT 0;");
            } catch (Exception e) {
                // If it fails, ignore
            }
        }
    }

    /**
     * Returns the distinct session ids of the local altimeter table, one per group from the GROUP
     * BY on session_id; other tables are not consulted. It closes the database before returning,
     * and importFrom then reopens it through getWritableDatabase.
     */
    private String[] getSessionIds() {
        SQLiteDatabase db = getReadableDatabase();

        String[] columns = new String[] {"session_id"};

        Cursor cursor = db.query("altimeter", columns, null, null, "session_id", null, null);

        String[] sessionIds = new String[0];

        if (cursor != null) {
            int count = cursor.getCount();

            // Sized from the row count of the grouped query, so each distinct id gets exactly one
            // slot.
            sessionIds = new String[count];

            int i = 0;

            while (cursor.moveToNext()) {
                int sessionIndex = cursor.getColumnIndex("session_id");
                String sessionId = cursor.getString(sessionIndex);

                sessionIds[i] = sessionId;

                i++;
            }

            cursor.close();
        }

        db.close();

        return sessionIds;
    }


    /**
     * Merges another database file into this one. Session ids already in the local altimeter table
     * are excluded from every copied table. All nine copies run in one transaction on the local
     * database, and any exception rolls back the whole merge and is rethrown. Copied rows are
     * inserted without their _id, so they get new local ids.
     */
    public synchronized void importFrom(File importFile) {
        String[] columns = getSessionIds();

        // Builds an SQL list of quoted ids: local ids 100 and 200 give ("100", "200"). With no
        // local sessions the list is (), which SQLite accepts, and every row of the import file is
        // then selected.
        String sessionIds = "(";

        if (columns.length > 0) {
            for (int i = 0; i < columns.length; i++) {
                sessionIds += "\"" + columns[i] + "\"";

                if (i < columns.length - 1) {
                    sessionIds += ", ";
                }
            }
        }

        sessionIds += ")";

        // Opens the import file directly, outside this helper, and closes it in the finally below
        // after the local transaction ends. A missing path creates an empty file; the first
        // copyTable then throws because the table does not exist, and the merge rolls back.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(importFile, null);

        SQLiteDatabase writableDb = getWritableDatabase();

        // From here on every insert belongs to this transaction, so the merge either applies
        // completely or not at all.
        writableDb.beginTransaction();

        try {
            // altimeter
            String[] altimeterColumns = new String[] {"session_id", "timestamp", "latitude", "longitude",
                    "altitude", "pause"};
            // Every table gets the same filter, so whether a session is imported depends only on
            // whether its id is in the local altimeter table. A session that exists locally only
            // in other tables is still copied.
            String altimeterSelection = "session_id"+" NOT IN " + sessionIds;
            String altimeterOrderBy = "session_id ASC"  + ",  timestamp ASC";

            copyTable(db, writableDb, "altimeter", altimeterColumns, altimeterSelection, altimeterOrderBy);

            // routes
            String[] routesColumns = new String[] {"session_id", "timestamp", "latitude", "longitude",
                    "altitude", "max_speed", "max_speed_time"};
            String selectionRoutes = "session_id"+" NOT IN " + sessionIds;
            String orderByRoutes = "session_id ASC"  + ",  timestamp ASC";

            copyTable(db, writableDb, "routes", routesColumns, selectionRoutes, orderByRoutes);

            // markers
            String[] markersColumns = new String[] {"session_id", "timestamp", "latitude", "longitude",
                    "altitude"};
            String selectionMarkers = "session_id"+" NOT IN " + sessionIds;
            String orderByMarkers = "session_id ASC"  + ",  timestamp ASC";

            copyTable(db, writableDb, "markers", markersColumns, selectionMarkers, orderByMarkers);

            // tracker
            String[] trackerColumns = new String[] {"session_id", "timestamp", "gps_fix_time",  "altitude",
                    "latitude", "longitude", "speed", "accuracy"};
            String selectionTracker = "session_id"+" NOT IN " + sessionIds;
            String orderByTracker = "session_id ASC"  + ",  timestamp ASC";

            copyTable(db, writableDb, "tracker", trackerColumns, selectionTracker, orderByTracker);

            // trackerData
            String[] trackerDataColumns = new String[] {"session_id", "max_speed", "avg_speed", "pace",
                    "burned_calories", "elevation_gain"};
            String selectionTrackerData = "session_id"+" NOT IN " + sessionIds;
            // tracker_data and the per-session tables below have no timestamp, so their rows are
            // ordered by session only.
            String orderByTrackerData = "session_id ASC";

            copyTable(db, writableDb, "tracker_data", trackerDataColumns, selectionTrackerData, orderByTrackerData);

            // checkpoints
            String[] checkpointsColumns = new String[] {"session_id", "time", "distance", "speed", "pace"};
            String selectionCheckpoints = "session_id"+" NOT IN " + sessionIds;
            String orderByCheckpoints = "session_id ASC";

            copyTable(db, writableDb, "checkpoints", checkpointsColumns, selectionCheckpoints, orderByCheckpoints);

            // time_data
            String[] timeDataColumns = new String[] {"session_id", "time"};
            String selectionTimeData = "session_id"+" NOT IN " + sessionIds;
            String orderByTimeData = "session_id ASC";

            copyTable(db, writableDb, "time_data", timeDataColumns, selectionTimeData, orderByTimeData);

            // activity_type
            String[] activityTypeColumns = new String[] {"session_id", "activity_type"};
            String selectionActivityType = "session_id"+" NOT IN " + sessionIds;
            String orderByActivityType = "session_id ASC";

            copyTable(db, writableDb, "activity_type", activityTypeColumns, selectionActivityType, orderByActivityType);

            // altitudes
            String[] altitudesColumns = new String[] {"session_id", "timestamp", "gps_altitude", "network_altitude",
                    "network_altitude_type", "sensor_altitude", "latitude", "longitude"};
            String selectionAltitudes = "session_id"+" NOT IN " + sessionIds;
            String orderByAltitudes = "session_id ASC"  + ",  timestamp ASC";

            // Import files from before version 8 have an altitudes table without coordinate
            // columns. Checking the source file decides which copy path is used.
            boolean hasLatitude = hasColumn(db, "altitudes", "latitude");

            if (hasColumn(db, "altitudes", "longitude") && hasLatitude) {
                copyTable(db, writableDb, "altitudes", altitudesColumns, selectionAltitudes, orderByAltitudes);
            } else {
                String[] altitudesColumnsOld = new String[] {"session_id", "timestamp", "gps_altitude", "network_altitude",
                        "network_altitude_type", "sensor_altitude"};

                // Queries only the six old columns but builds values for all eight, so rowToValues
                // fills latitude and longitude with 0.0 for every imported sample.
                copyTableMapped(db, writableDb, "altitudes", altitudesColumnsOld, altitudesColumns, selectionAltitudes, orderByAltitudes);
            }


            // Marks success only after all nine copies have run; without this call, endTransaction
            // rolls back.
            writableDb.setTransactionSuccessful();
        } catch (Exception e) {
            // Rethrows the exception unchanged. The finally still ends the transaction, which
            // rolls back because success was never marked.
            throw e;
        } finally {
            try {
                // The nested finally closes the import file even if ending the transaction throws.
                writableDb.endTransaction();
            } finally {
                db.close();
            }
        }
    }

    /**
     * Reads every matching row into memory, closes the cursor, then inserts the rows, so memory
     * use grows with the size of the table. CONFLICT_IGNORE skips a row that breaks a constraint
     * and returns -1 for it instead of throwing, so one such row does not roll back the import.
     */
    private void copyTable(SQLiteDatabase source, SQLiteDatabase target, String table, String[] columns,
                           String selection, String orderBy) {
        Cursor cursor = source.query(
                table,
                columns,
                selection,
                null,
                null,
                null,
                orderBy
        );

        ArrayList<ContentValues> values = new ArrayList<>();

        while (cursor.moveToNext()) {
            values.add(rowToValues(columns, cursor));
        }

        cursor.close();

        for (ContentValues value : values) {
            target.insertWithOnConflict(
                    table,
                    null,
                    value,
                    SQLiteDatabase.CONFLICT_IGNORE
            );
        }
    }

    /**
     * Works like copyTable, but queries sourceColumns and builds each row from insertColumns.
     * Names present in both are copied, and names found only in insertColumns get the 0.0
     * placeholder from rowToValues.
     */
    private void copyTableMapped(SQLiteDatabase source, SQLiteDatabase target, String table, String[] sourceColumns,
                                 String[] insertColumns, String selection, String orderBy) {
        Cursor cursor = source.query(
                table,
                sourceColumns,
                selection,
                null,
                null,
                null,
                orderBy
        );

        ArrayList<ContentValues> values = new ArrayList<>();

        while (cursor.moveToNext()) {
            values.add(rowToValues(insertColumns, cursor));
        }

        cursor.close();

        for (ContentValues value : values) {
            target.insertWithOnConflict(
                    table,
                    null,
                    value,
                    SQLiteDatabase.CONFLICT_IGNORE
            );
        }
    }

    /**
     * Turns the current cursor row into insert values for the given names and keeps each stored
     * SQLite type: BLOB, REAL, INTEGER and TEXT become byte[], Double, Long and String.
     */
    private ContentValues rowToValues(String[] columns, Cursor cursor) {
        ContentValues values = new ContentValues();

        for (String column : columns) {
            int index = cursor.getColumnIndex(column);

            // A column the cursor does not have is written as the float 0.0, which SQLite stores
            // as 0 or 0.0 depending on the column's affinity.
            if (index == -1) {
                values.put(column, 0.0f);

                continue;
            }

            int type = cursor.getType(index);

            // NULL cells match no case and are left out, so the insert falls back to that column's
            // default.
            switch (type) {
                case Cursor.FIELD_TYPE_BLOB:
                    values.put(column, cursor.getBlob(index));
                    break;
                case Cursor.FIELD_TYPE_FLOAT:
                    values.put(column, cursor.getDouble(index));
                    break;
                case Cursor.FIELD_TYPE_INTEGER:
                    values.put(column, cursor.getLong(index));
                    break;
                case Cursor.FIELD_TYPE_STRING:
                    values.put(column, cursor.getString(index));
                    break;
            }
        }
        return values;
    }

    /**
     * Streams the raw database file into out in 1 KB chunks and closes out as well as the file, so
     * the caller cannot reuse the stream. It does not go through the helper, so it reads whatever
     * is on disk at that moment.
     */
    public void exportDatabase(OutputStream out, Context context) throws IOException {
        String dbPath = context.getDatabasePath(DATABASE_NAME).getPath();
        File inputFile = new File(dbPath);
        FileInputStream fis = new FileInputStream(inputFile);

        try {
            try {
                int length;
                byte[] buffer = new byte[1024];

                // read returns -1 at end of file, which ends the loop; it never returns 0 for this
                // non-empty buffer.
                while ((length = fis.read(buffer)) > 0) {
                    out.write(buffer, 0, length);
                }

                out.flush();
            } finally {
                // out is closed in this inner finally and the input file in the outer one, so both
                // are closed even if a write throws.
                out.close();
            }
        } finally {
            fis.close();
        }

    }

    /**
     * Performs the same byte copy as exportDatabase, but to a file path. FileOutputStream creates
     * the file or truncates an existing one. If opening the output throws, the outer finally still
     * closes the input.
     */
    public void copyDatabaseTo(String path, Context context) throws IOException {
        String dbPath = context.getDatabasePath(DATABASE_NAME).getPath();
        File inputFile = new File(dbPath);
        FileInputStream fis = new FileInputStream(inputFile);

        try {
            OutputStream out = new FileOutputStream(path);

            try {
                int length;
                byte[] buffer = new byte[1024];

                while ((length = fis.read(buffer)) > 0) {
                    out.write(buffer, 0, length);
                }

                out.flush();
            } finally {
                out.close();
            }
        } finally {
            fis.close();
        }
    }

    /**
     * Deletes every row of each listed session from all nine tables. The list is raw, so
     * String.valueOf turns each element into its match text. There is no transaction: an exception
     * stops the loop, leaves earlier deletes in place, and is only printed.
     */
    public synchronized void deleteSessions(ArrayList sessionIds) {
        SQLiteDatabase db = getWritableDatabase();

        try {
            for (int i=0; i<sessionIds.size(); i++) {
                // altimeter
                String[] altimeterWhereArgs = new String[] {String.valueOf(sessionIds.get(i))};
                // LIKE with a bound argument compares ASCII letters case-insensitively, and a % or
                // _ inside an id acts as a wildcard; a plain numeric id such as 12 matches only
                // 12.
                String altimeterWhereClause = "session_id"+" LIKE ?";

                db.delete("altimeter", altimeterWhereClause, altimeterWhereArgs);

                // routes
                String[] routesWhereArgs = new String[] {String.valueOf(sessionIds.get(i))};
                String routesWhereClause = "session_id"+" LIKE ?";

                db.delete("routes", routesWhereClause, routesWhereArgs);

                // markers
                String[] markersWhereArgs = new String[] {String.valueOf(sessionIds.get(i))};
                String markersWhereClause = "session_id"+" LIKE ?";

                db.delete("markers", markersWhereClause, markersWhereArgs);

                // tracker
                String[] trackerWhereArgs = new String[] {String.valueOf(sessionIds.get(i))};
                String trackerWhereClause = "session_id"+" LIKE ?";

                db.delete("tracker", trackerWhereClause, trackerWhereArgs);

                // time_data
                String[] timeDataWhereArgs = new String[] {String.valueOf(sessionIds.get(i))};
                String timeDataWhereClause = "session_id"+" LIKE ?";

                db.delete("time_data", timeDataWhereClause, timeDataWhereArgs);

                // tracker_data
                String[] trackerDataWhereArgs = new String[] {String.valueOf(sessionIds.get(i))};
                String trackerDataWhereClause = "session_id"+" LIKE ?";

                db.delete("tracker_data", trackerDataWhereClause, trackerDataWhereArgs);

                // checkpoints
                String[] checkpointsWhereArgs = new String[] {String.valueOf(sessionIds.get(i))};
                String checkpointsWhereClause = "session_id"+" LIKE ?";

                db.delete("checkpoints", checkpointsWhereClause, checkpointsWhereArgs);

                // activity_type
                String[] activityTypeWhereArgs = new String[] {String.valueOf(sessionIds.get(i))};
                String activityTypeWhereClause = "session_id"+" LIKE ?";

                db.delete("activity_type", activityTypeWhereClause, activityTypeWhereArgs);

                // altitudes
                String[] altitudesWhereArgs = new String[] {String.valueOf(sessionIds.get(i))};
                String altitudesWhereClause = "session_id"+" LIKE ?";

                db.delete("altitudes", altitudesWhereClause, altitudesWhereArgs);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                // Closing here means the next call reopens the database through the helper.
                db.close();
            }
        }
    }

    /**
     * Single-id form of deleteSessions over the same nine tables. Errors are printed, and the
     * database is closed either way.
     */
    public synchronized void deleteSession(String sessionId) {
        SQLiteDatabase db = getWritableDatabase();

        try {
            // altimeter
            String[] altimeterWhereArgs = new String[] {String.valueOf(sessionId)};
            String altimeterWhereClause = "session_id"+" LIKE ?";

            db.delete("altimeter", altimeterWhereClause, altimeterWhereArgs);

            // routes
            String[] routesWhereArgs = new String[] {String.valueOf(sessionId)};
            String routesWhereClause = "session_id"+" LIKE ?";

            db.delete("routes", routesWhereClause, routesWhereArgs);

            // markers
            String[] markersWhereArgs = new String[] {String.valueOf(sessionId)};
            String markersWhereClause = "session_id"+" LIKE ?";

            db.delete("markers", markersWhereClause, markersWhereArgs);

            // tracker
            String[] trackerWhereArgs = new String[] {String.valueOf(sessionId)};
            String trackerWhereClause = "session_id"+" LIKE ?";

            db.delete("tracker", trackerWhereClause, trackerWhereArgs);

            // time_data
            String[] timeDataWhereArgs = new String[] {String.valueOf(sessionId)};
            String timeDataWhereClause = "session_id"+" LIKE ?";

            db.delete("time_data", timeDataWhereClause, timeDataWhereArgs);

            // tracker_data
            String[] trackerDataWhereArgs = new String[] {String.valueOf(sessionId)};
            String trackerDataWhereClause = "session_id"+" LIKE ?";

            db.delete("tracker_data", trackerDataWhereClause, trackerDataWhereArgs);

            // checkpoints
            String[] checkpointsWhereArgs = new String[] {String.valueOf(sessionId)};
            String checkpointsWhereClause = "session_id"+" LIKE ?";

            db.delete("checkpoints", checkpointsWhereClause, checkpointsWhereArgs);

            // activity_type
            String[] activityTypeWhereArgs = new String[] {String.valueOf(sessionId)};
            String activityTypeWhereClause = "session_id"+" LIKE ?";

            db.delete("activity_type", activityTypeWhereClause, activityTypeWhereArgs);

            // altitudes
            String[] altitudesWhereArgs = new String[] {String.valueOf(sessionId)};
            String altitudesWhereClause = "session_id"+" LIKE ?";

            db.delete("altitudes", altitudesWhereClause, altitudesWhereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }

    }

    /**
     * Stores one activity type per session: it updates the matching row and inserts a new one only
     * when none matched.
     */
    public synchronized void saveActivityType(String session, AppPreferences.ActivityType activityType) {
        try {
            SQLiteDatabase db = getWritableDatabase();

            String mSelection = "session_id LIKE ?";
            String[] mSelectionArgs = new String[] {session};

            int type = 0;

            AppPreferences.ActivityType type1 = activityType;

            // HIKING, RUNNING and CYCLING map to 0, 1 and 2; any other constant keeps the initial
            // 0. A null activityType throws at the switch, the empty catch swallows the exception,
            // and nothing is saved.
            switch (type1) {
                case HIKING:
                    type = 0;
                    break;

                case RUNNING:
                    type = 1;
                    break;

                case CYCLING:
                    type = 2;
                    break;
            }

            ContentValues mValues = new ContentValues();
            mValues.put("session_id", session);
            mValues.put("activity_type", type);

            // update returns the number of rows changed; 0 means this session has no row yet.
            int count = db.update("activity_type",
                    mValues,
                    mSelection,
                    mSelectionArgs);

            if (count == 0) {
                mValues = new ContentValues();
                mValues.put("session_id", session);
                mValues.put("activity_type", type);

                db.insert("activity_type", null, mValues);
            }

            db.close();
        } catch (Exception e) {
        }
    }


    /**
     * Unpacks a sample into insertAltitude. The lock is reentrant, so the nested synchronized call
     * on the same instance does not block.
     */
    public synchronized long insertAltitudePoint(AltitudeSample point) {
        return insertAltitude(
                point.getSessionId(),
                point.getTimestamp(),
                point.getGpsAltitude(),
                point.getNetworkAltitude(),
                point.getNetworkAltitudeType(),
                point.getSensorAltitude(),
                point.getLatitude(),
                point.getLongitude()
        );
    }

    /**
     * Inserts one altitudes row and returns its new row id, or -1. A closed or read-only database,
     * an insert that returns -1, and each exception type are logged locally and sent as an
     * analytics event with a type name such as database_full. No exception leaves this method.
     */
    public synchronized long insertAltitude(String sessionId, long timestamp, double gpsAltitude,
                                            double networkAltitude, int networkAltitudeType, double sensorAltitude,
                                            double latitude, double longitude) {
        long id = -1;
        // Fetched before the try so every error branch can report through it.
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);

        SQLiteDatabase db = null;

        try {
            db = getWritableDatabase();

            // These checks return -1 early; the finally still runs and closes the database if it
            // is open.
            if (db == null || !db.isOpen()) {
                long availableSpace = availableDiskSpace();
                Log.e("DatabaseError", "Database is null or not open");

                logAltitudeError(firebaseAnalytics, "database_not_open", availableSpace, -1, sessionId);
                return -1;
            }

            if (db.isReadOnly()) {
                long availableSpace = availableDiskSpace();
                Log.e("DatabaseError", "Database is read only");

                logAltitudeError(firebaseAnalytics, "database_readonly", availableSpace, -1, sessionId);
                return -1;
            }

            ContentValues values = new ContentValues();
            values.put("session_id", sessionId);
            values.put("timestamp", timestamp);
            values.put("gps_altitude", gpsAltitude);
            values.put("network_altitude", networkAltitude);
            values.put("network_altitude_type", networkAltitudeType);
            values.put("sensor_altitude", sensorAltitude);
            values.put("latitude", latitude);
            values.put("longitude", longitude);

            // insert returns -1 on failure instead of throwing, so this result is checked
            // separately from the catches below.
            id = db.insert("altitudes", null, values);

            if (id == -1) {
                long availableSpace = availableDiskSpace();
                Log.e("DatabaseError", "Failed to insert altitude data - insert returned -1");

                logAltitudeError(firebaseAnalytics, "insert_failed", availableSpace, -1, sessionId);
            }

        } catch (SQLiteCantOpenDatabaseException e) {
            Log.e("DatabaseError", "Cannot open database for altitudes", e);
            long availableSpace = availableDiskSpace();

            // error_code carries the exception object's hashCode, which tells events apart but is
            // not an SQLite result code.
            logAltitudeError(firebaseAnalytics, "cant_open_database", availableSpace, e.hashCode(), sessionId);
        } catch (SQLiteDiskIOException e) {
            Log.e("DatabaseError", "Disk I/O error during altitude save", e);
            long availableSpace = availableDiskSpace();

            logAltitudeError(firebaseAnalytics, "disk_io_error", availableSpace, e.hashCode(), sessionId);
        } catch (SQLiteFullException e) {
            Log.e("DatabaseError", "Database is full during altitude save", e);
            long availableSpace = availableDiskSpace();

            logAltitudeError(firebaseAnalytics, "database_full", availableSpace, e.hashCode(), sessionId);
        } catch (SQLiteException e) {
            // The three catches above are subclasses of SQLiteException and must come before this
            // one; moving this catch higher would report all of them as sqlite_error.
            Log.e("DatabaseError", "SQLite error during altitude save", e);
            long availableSpace = availableDiskSpace();

            logAltitudeError(firebaseAnalytics, "sqlite_error", availableSpace, e.hashCode(), sessionId);
        } catch (Exception e) {
            Log.e("DatabaseError", "Unexpected error during altitude database operation", e);
            long availableSpace = availableDiskSpace();

            logAltitudeError(firebaseAnalytics, "unexpected_error", availableSpace, e.hashCode(), sessionId);
        } finally {
            // Closes on every path, including the early returns above.
            if (db != null && db.isOpen()) {
                db.close();
            }
        }

        return id;
    }

    /**
     * Follows the same flow as insertAltitude for the checkpoints table, keyed by the sessionId
     * argument rather than a field of the model. A closed database and a read-only one share a
     * single database_not_writable event.
     */
    public synchronized long insertCheckpoint(CheckpointModel point, String sessionId) {
        long id = -1;
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);

        SQLiteDatabase db = null;

        try {
            db = getWritableDatabase();

            if (!db.isOpen() || db.isReadOnly()) {
                long availableSpace = availableDiskSpace();
                Log.e("DatabaseError", "Database is not writable");

                logCheckpointError(firebaseAnalytics, "database_not_writable", availableSpace, -1);
                return -1;
            }

            ContentValues values = new ContentValues();
            values.put("session_id", sessionId);
            values.put("time", point.getTime());
            values.put("distance", point.getDistanceInMeters());
            values.put("speed", point.getSpeed());
            values.put("pace", point.getPace());

            // Like the altitude insert, a -1 here is checked separately because insert does not
            // throw on failure.
            id = db.insert("checkpoints", null, values);

            if (id == -1) {
                long availableSpace = availableDiskSpace();
                Log.e("DatabaseError", "Failed to insert data - insert returned -1");

                logCheckpointError(firebaseAnalytics, "insert_failed", availableSpace, -1);
            }

        } catch (SQLiteCantOpenDatabaseException e) {
            Log.e("DatabaseError", "Cannot open database", e);
            long availableSpace = availableDiskSpace();

            logCheckpointError(firebaseAnalytics, "cant_open_database", availableSpace, e.hashCode());
        } catch (SQLiteDiskIOException e) {
            Log.e("DatabaseError", "Disk I/O error", e);
            long availableSpace = availableDiskSpace();

            logCheckpointError(firebaseAnalytics, "disk_io_error", availableSpace, e.hashCode());
        } catch (SQLiteFullException e) {
            Log.e("DatabaseError", "Database is full", e);
            long availableSpace = availableDiskSpace();

            logCheckpointError(firebaseAnalytics, "database_full", availableSpace, e.hashCode());
        } catch (SQLiteException e) {
            Log.e("DatabaseError", "SQLite error", e);
            long availableSpace = availableDiskSpace();

            logCheckpointError(firebaseAnalytics, "sqlite_error", availableSpace, e.hashCode());
        } catch (Exception e) {
            Log.e("DatabaseError", "Unexpected error during database operation", e);
            long availableSpace = availableDiskSpace();

            logCheckpointError(firebaseAnalytics, "unexpected_error", availableSpace, e.hashCode());
        } finally {
            if (db != null && db.isOpen()) {
                db.close();
            }
        }

        return id;
    }

    /**
     * Inserts into altimeter and returns the row id, or -1 after printing any exception. pause is
     * stored as 1 or 0, and getAltimeterPoints reads only 1 as true.
     */
    public synchronized long insertAltimeterPoint(AltimeterPoint point) {
        try {
            SQLiteDatabase db = getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("session_id", point.getSessionId());
            values.put("timestamp", point.getTimestamp());
            values.put("latitude", point.getLatitude());
            values.put("longitude", point.getLongitude());
            values.put("altitude", point.getAltitude());
            values.put("pause", point.isPause() ? 1 : 0);

            long id = db.insert("altimeter", null, values);

            db.close();

            return id;
        } catch (Exception e) {
            e.printStackTrace();

            return -1;
        }
    }

    /**
     * Inserts one routes row; on an exception the stack trace is printed and -1 is returned, and
     * the database is closed on both paths.
     */
    public synchronized long insertRoute(TrackPoint point) {
        SQLiteDatabase db = null;

        long id = -1;

        try {
            db = getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("session_id", point.getSessionId());
            values.put("timestamp", point.getTimestamp());
            values.put("latitude", point.getLatitude());
            values.put("longitude", point.getLongitude());
            // Passed as a double. getRoutes reads it back with getInt, which drops any fraction:
            // 250.8 comes back as 250.
            values.put("altitude", (double) point.getAltitude());
            values.put("max_speed", point.getMaxSpeed());
            values.put("max_speed_time", point.getMaxSpeedTime());

            id = db.insert("routes", null, values);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }

        return id;
    }

    /**
     * Stores one generated route point at the default coordinates, with the timestamp in decimal
     * as its session id. GPS altitude falls in [100, 300), network altitude in [1, 5) and sensor
     * altitude in [6, 12). The sample timestamp is 5000 below timestamp. This method and
     * insertRoute are both synchronized.
     */
    public synchronized void insertRandomSample(long timestamp) {
        // Insert a randomly generated route point at the default coordinates
        Random random = new Random();

        // nextDouble lies in [0, 1), so a draw of 0.37 gives 0.37 * 200 + 100 = 174.
        double gpsAltitude = random.nextDouble() * 200 + 100;

        float networkAltitude = random.nextFloat() * 4 + 1;

        float sensorAltitude = random.nextFloat() * 6 + 6;
        long sampleTimestamp = timestamp - 5000;

        TrackPoint trackPoint = new TrackPoint(latitude, longitude, timestamp, gpsAltitude, networkAltitude,
                sensorAltitude, sampleTimestamp);

        // Concatenation gives the decimal form, so timestamp 123456 becomes session id "123456".
        String sessionId = ""+timestamp;

        trackPoint.setSessionId(sessionId);

        getWritableDatabase().execSQL("PRAGMA foreign_keys = false");

        insertRoute(trackPoint);

        getWritableDatabase().execSQL("PRAGMA foreign_keys = true");
    }

    /**
     * Inserts one markers row, with the same error and close handling as insertRoute.
     */
    public synchronized long insertMarker(LocationEvent point) {
        SQLiteDatabase db = null;
        long id = -1;

        try {
            db = getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("session_id", point.getSessionId());
            values.put("timestamp", point.getTimestamp());
            values.put("latitude", point.getLatitude());
            values.put("longitude", point.getLongitude());
            values.put("altitude", (double) point.getAltitude());

            id = db.insert("markers", null, values);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }

        return id;
    }

    /**
     * Saves the session's time by updating first and inserting only when no row matched. As long
     * as time_data is written only here, a session keeps a single row.
     */
    public synchronized long saveTime(String sessionId, long time) {
        SQLiteDatabase db = null;
        long id = -1;

        try {
            db = getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("session_id", sessionId);
            values.put("time", time);

            String[] whereArgs = new String[] {sessionId};
            String whereClause = "session_id"+" LIKE ?";

            int count = db.update("time_data", values, whereClause, whereArgs);

            if (count == 0) {
                db.insert("time_data", null, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }

        return id;
    }

    /**
     * Returns every marker as a LocationEvent, newest insert first by _id. Errors are printed, and
     * whatever was read before the error is returned.
     */
    public synchronized ArrayList getMarkers() {
        ArrayList sessions = new ArrayList();

        SQLiteDatabase db = getReadableDatabase();

        try {
            String[] mProjection = new String[] {"_id", "session_id", "timestamp", "latitude", "longitude",
                "altitude"};
            String mSelection = null;
            String[] mSelectionArgs = null;
            String mSortOrder = "_id DESC";

            Cursor cursor = db.query("markers", mProjection, mSelection, mSelectionArgs, null, null, mSortOrder);

            try  {
                while (cursor.moveToNext()) {
                    long itemId = cursor.getLong(cursor.getColumnIndex("_id"));
                    String sessionId = cursor.getString(cursor.getColumnIndex("session_id"));
                    long timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));

                    double latitude = cursor.getDouble(cursor.getColumnIndex("latitude"));
                    double longitude = cursor.getDouble(cursor.getColumnIndex("longitude"));

                    // Altitude was written as a double; getInt drops any fraction.
                    int altitude = cursor.getInt(cursor.getColumnIndex("altitude"));

                    LocationEvent session = new LocationEvent(itemId, sessionId, latitude, longitude,
                            timestamp, altitude);

                    sessions.add(session);
                }
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }

        return sessions;
    }

    /**
     * Returns all route points across sessions, newest insert first, each as a TrackPoint carrying
     * its speed maximum and its time.
     */
    public synchronized ArrayList getRoutes() {
        ArrayList sessions = new ArrayList();

        SQLiteDatabase db = getReadableDatabase();

        try {
            String[] mProjection = new String[] {"_id", "session_id", "timestamp", "latitude", "longitude",
                "altitude", "max_speed", "max_speed_time"};
            String mSelection = null;
            String[] mSelectionArgs = null;
            String mSortOrder = "_id DESC";

            Cursor cursor = db.query("routes", mProjection, mSelection, mSelectionArgs, null, null, mSortOrder);

            try  {
                while (cursor.moveToNext()) {
                    long itemId = cursor.getLong(cursor.getColumnIndex("_id"));
                    String sessionId = cursor.getString(cursor.getColumnIndex("session_id"));
                    long timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));

                    double latitude = cursor.getDouble(cursor.getColumnIndex("latitude"));
                    double longitude = cursor.getDouble(cursor.getColumnIndex("longitude"));

                    int altitude = cursor.getInt(cursor.getColumnIndex("altitude"));

                    // max_speed is stored as REAL; getFloat narrows it to a float.
                    float maxSpeed = cursor.getFloat(cursor.getColumnIndex("max_speed"));
                    long maxSpeedTime = cursor.getLong(cursor.getColumnIndex("max_speed_time"));

                    TrackPoint session = new TrackPoint(itemId, sessionId, latitude, longitude,
                            timestamp, altitude, maxSpeed, maxSpeedTime);

                    sessions.add(session);
                }
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }

        return sessions;
    }

    /**
     * Returns one TimeDataModel per time_data row, newest first; errors are printed and the rows
     * read so far are returned.
     */
    public synchronized ArrayList getTimeData () {
        ArrayList sessions = new ArrayList();

        SQLiteDatabase db = null;

        try {
            db = getReadableDatabase();

            String[] mProjection = new String[] {"_id", "session_id", "time"};
            String mSelection = null;
            String[] mSelectionArgs = null;
            String mSortOrder = "_id DESC";

            Cursor cursor = db.query("time_data", mProjection, mSelection, mSelectionArgs, null, null, mSortOrder);

            try  {
                while (cursor.moveToNext()) {
                    long itemId = cursor.getLong(cursor.getColumnIndex("_id"));
                    String sessionId = cursor.getString(cursor.getColumnIndex("session_id"));
                    long time = cursor.getLong(cursor.getColumnIndex("time"));

                    TimeDataModel session = new TimeDataModel(sessionId, time);

                    sessions.add(session);
                }
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }

        return sessions;
    }


    /**
     * Returns the per-session summaries as TrackerDataInfoDbModel objects, newest first. Any error
     * is printed, and the rows read so far are returned.
     */
    public synchronized List getTrackerData () {
        List sessions = new ArrayList();

        SQLiteDatabase db = getReadableDatabase();

        try {
            String[] mProjection = new String[] {"_id", "session_id", "max_speed", "avg_speed", "pace",
                "burned_calories", "elevation_gain"};
            String mSelection = null;
            String[] mSelectionArgs = null;
            String mSortOrder = "_id DESC";

            Cursor cursor = db.query("tracker_data", mProjection, mSelection, mSelectionArgs, null, null, mSortOrder);

            try  {
                while (cursor.moveToNext()) {
                    long itemId = cursor.getLong(cursor.getColumnIndex("_id"));
                    String sessionId = cursor.getString(cursor.getColumnIndex("session_id"));

                    float maxSpeed = cursor.getFloat(cursor.getColumnIndex("max_speed"));
                    float averageSpeed = cursor.getFloat(cursor.getColumnIndex("avg_speed"));

                    long pace = cursor.getLong(cursor.getColumnIndex("pace"));
                    int calories = cursor.getInt(cursor.getColumnIndex("burned_calories"));

                    float elevationGain = cursor.getFloat(cursor.getColumnIndex("elevation_gain"));

                    TrackerDataInfoDbModel trackerSummary = new TrackerDataInfoDbModel(sessionId, maxSpeed,
                            averageSpeed, pace, calories, elevationGain);

                    sessions.add(trackerSummary);
                }
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }

        return sessions;
    }

    /**
     * Inserts one tracker row and returns its id. There is no catch here, so a failure reaches the
     * caller, with the database closed by the finally.
     */
    public synchronized long insertTrackerPoint(TrackerPoint point) {
        SQLiteDatabase db = getWritableDatabase();

        try {
            ContentValues values = new ContentValues();
            values.put("session_id", point.getSessionId());
            values.put("timestamp", point.getTimestamp());
            values.put("gps_fix_time", point.getGpsFixTime());
            values.put("altitude", point.getAltitude());
            values.put("latitude", point.getLatitude());
            values.put("longitude", point.getLongitude());
            values.put("speed", point.getSpeed());
            values.put("accuracy", point.getAccuracy());

            return db.insert("tracker", null, values);
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Saves the tracker summary for its session by updating first and inserting when no row
     * matched. Exceptions reach the caller, and the database is still closed.
     */
    public synchronized void saveTrackerData(TrackerDataInfoDbModel trackerSummary) {
        SQLiteDatabase db = getWritableDatabase();

        try {
            ContentValues values = new ContentValues();
            values.put("session_id", trackerSummary.getSessionId());
            values.put("max_speed", trackerSummary.getMaxSpeed());
            values.put("avg_speed", trackerSummary.getAvgSpeed());
            values.put("pace", trackerSummary.getPace());
            values.put("burned_calories", trackerSummary.getBurnedCalories());
            values.put("elevation_gain", trackerSummary.getElevationGain());

            String[] whereArgs = new String[] {trackerSummary.getSessionId()};
            String whereClause = "session_id"+" LIKE ?";

            // The match uses LIKE, like the other per-session writes, so the same wildcard and
            // case rules apply to the session id.
            int count = db.update("tracker_data", values, whereClause, whereArgs);

            if (count==0) {
                values = new ContentValues();
                values.put("session_id", trackerSummary.getSessionId());
                values.put("max_speed", trackerSummary.getMaxSpeed());
                values.put("avg_speed", trackerSummary.getAvgSpeed());
                values.put("pace", trackerSummary.getPace());
                values.put("burned_calories", trackerSummary.getBurnedCalories());
                values.put("elevation_gain", trackerSummary.getElevationGain());

                db.insert("tracker_data", null, values);
            }
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Returns each stored activity type as an ActivityTypeHistoryModel, newest first; errors are
     * printed and the rows read so far are returned.
     */
    public synchronized ArrayList getActivityTypes() {
        ArrayList sessions = new ArrayList();

        SQLiteDatabase db = null;

        try {
            db = getReadableDatabase();

            String[] mProjection = new String[] {"_id", "session_id", "activity_type"};
            String mSelection = null;
            String[] mSelectionArgs = null;
            String mSortOrder = "_id DESC";

            Cursor cursor = db.query("activity_type", mProjection, mSelection, mSelectionArgs, null, null, mSortOrder);

            try {
                while (cursor.moveToNext()) {
                    long itemId = cursor.getLong(cursor.getColumnIndex("_id"));
                    String sessionId = cursor.getString(cursor.getColumnIndex("session_id"));
                    int activityType = cursor.getInt(cursor.getColumnIndex("activity_type"));

                    // Any stored value other than 0, 1 or 2 keeps this HIKING default.
                    AppPreferences.ActivityType type = AppPreferences.ActivityType.HIKING;

                    switch (activityType) {
                        case 0:
                            type = AppPreferences.ActivityType.HIKING;
                            break;

                        case 1:
                            type = AppPreferences.ActivityType.RUNNING;
                            break;

                        case 2:
                            type = AppPreferences.ActivityType.CYCLING;
                            break;
                    }

                    ActivityTypeHistoryModel trackerSummary = new ActivityTypeHistoryModel(sessionId, type);

                    sessions.add(trackerSummary);
                }
            } finally {
                // The cursor and the database are closed together once the loop ends or fails.
                cursor.close();

                db.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sessions;
    }

    /**
     * Returns free bytes on the volume holding the database directory, or on the files directory
     * if the database directory does not exist yet, and -1 when the lookup throws. getFreeSpace
     * counts all unallocated bytes, which can exceed what this app may actually use.
     */
    private long availableDiskSpace() {
        try {
            // Get the database path and check available space
            String dbPath = context.getDatabasePath("Altimeter.db").getParent();

            if (dbPath != null) {
                File dbDir = new File(dbPath);
                if (dbDir.exists()) {
                    return dbDir.getFreeSpace();
                }
            }

            // Fallback to app's files directory
            File filesDir = context.getFilesDir();
            return filesDir.getFreeSpace();
        } catch (Exception e) {
            Log.w("DatabaseError", "Could not determine available disk space", e);
            return -1; // Unknown space
        }
    }

    /**
     * Returns one session's altitude samples in timestamp order. This query matches with = rather
     * than LIKE, so the id must match exactly, case included. Exceptions reach the caller after
     * the cursor and database are closed.
     */
    public synchronized ArrayList getAltitudes(String sessionId) {
        SQLiteDatabase db = getReadableDatabase();
        ArrayList altitudes = new ArrayList();

        try {
            String[] columns = new String[] {"session_id", "timestamp", "gps_altitude", "network_altitude",
                    "network_altitude_type", "sensor_altitude", "latitude", "longitude"};

            String selection = "session_id = ?";
            String[] selectionArgs = new String[] {String.valueOf(sessionId)};

            Cursor cursor = db.query("altitudes", columns, selection, selectionArgs, null, null,
                    "timestamp ASC");

            try {
                while (cursor.moveToNext()) {
                    String id = cursor.getString(cursor.getColumnIndex("session_id"));
                    long timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
                    double gpsAltitude = cursor.getDouble(cursor.getColumnIndex("gps_altitude"));
                    double networkAltitude = cursor.getDouble(cursor.getColumnIndex("network_altitude"));
                    int networkAltitudeType = cursor.getInt(cursor.getColumnIndex("network_altitude_type"));
                    double sensorAltitude = cursor.getDouble(cursor.getColumnIndex("sensor_altitude"));
                    double latitude = cursor.getDouble(cursor.getColumnIndex("latitude"));
                    double longitude = cursor.getDouble(cursor.getColumnIndex("longitude"));

                    AltitudeSample altitude = new AltitudeSample(id, timestamp, gpsAltitude, networkAltitude,
                            networkAltitudeType, sensorAltitude, latitude, longitude);

                    altitudes.add(altitude);
                }
            } finally {
                cursor.close();
            }
        } finally {
            db.close();
        }

        return altitudes;
    }

    /**
     * Returns all altimeter points sorted by session_id as text, descending. The query sets no
     * order for rows within one session.
     */
    public synchronized ArrayList getAltimeterPoints() {
        ArrayList sessions = new ArrayList();

        SQLiteDatabase db = getReadableDatabase();

        try {
            String[] mProjection = new String[] {"_id", "session_id", "timestamp", "latitude", "longitude",
                    "altitude", "pause"};
            String mSelection = null;
            String[] mSelectionArgs = null;
            String mSortOrder = "session_id DESC";

            Cursor cursor = db.query("altimeter", mProjection, mSelection, mSelectionArgs, null, null, mSortOrder);

            try  {
                while (cursor.moveToNext()) {
                    long itemId = cursor.getLong(cursor.getColumnIndex("_id"));
                    String sessionId = cursor.getString(cursor.getColumnIndex("session_id"));
                    long timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));

                    double latitude = cursor.getDouble(cursor.getColumnIndex("latitude"));
                    double longitude = cursor.getDouble(cursor.getColumnIndex("longitude"));

                    int altitude = cursor.getInt(cursor.getColumnIndex("altitude"));

                    // Only a stored 1 counts as paused, matching the 1/0 encoding of
                    // insertAltimeterPoint.
                    boolean pause = cursor.getInt(cursor.getColumnIndex("pause"))==1;

                    AltimeterPoint point = new AltimeterPoint(itemId, sessionId, timestamp, latitude, longitude,
                            altitude, pause);

                    sessions.add(point);
                }
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }

        return sessions;
    }

    /**
     * Returns a session's checkpoints in insertion order (ascending _id) as CheckpointModel
     * objects. Exceptions reach the caller after the cursor and database are closed.
     */
    public synchronized List getCheckpoints(String sessionId) {
        SQLiteDatabase db = getReadableDatabase();
        List checkpoints = new ArrayList();

        try {
            String[] columns = new String[] {"time", "distance", "speed", "pace"};

            String selection = "session_id"+" LIKE ?";
            String[] selectionArgs = new String[] {sessionId};

            Cursor cursor = db.query("checkpoints", columns, selection, selectionArgs, null, null,
                    "_id ASC");

            try {
                while (cursor.moveToNext()) {
                    long time = cursor.getLong(cursor.getColumnIndex("time"));
                    long distance = cursor.getLong(cursor.getColumnIndex("distance"));
                    float speed = cursor.getFloat(cursor.getColumnIndex("speed"));
                    long pace = cursor.getLong(cursor.getColumnIndex("pace"));

                    CheckpointModel checkpoint = new CheckpointModel(time, distance, speed, pace);

                    checkpoints.add(checkpoint);
                }
            } finally {
                cursor.close();
            }
        } finally {
            db.close();
        }

        return checkpoints;
    }

    // Timestamp of the oldest route point stored at the default coordinates, or -1
    public synchronized long getFirstRouteTimestamp() {
        ArrayList sessions = new ArrayList();

        SQLiteDatabase db = getReadableDatabase();

        try {
            String[] mProjection = new String[] {"_id", "session_id", "timestamp", "latitude", "longitude",
                    "altitude", "max_speed", "max_speed_time"};

            // The coordinates are bound as text in their Double.toString form. The column's REAL
            // affinity turns them back into numbers, so the match is exact equality with the
            // stored doubles.
            String mSelection = "latitude = ? AND longitude = ? ";
            String[] mSelectionArgs = new String[] {latitude+"", longitude+""};

            String mSortOrder = "timestamp ASC";

            Cursor cursor = db.query("routes", mProjection, mSelection, mSelectionArgs, null, null, mSortOrder);

            try  {
                // Only the first row of the ascending sort is needed. Returning here still runs
                // both finally blocks, so the cursor and the database are closed.
                if (cursor.moveToNext()) {
                    long timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));

                    return timestamp;
                }
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }

        return -1;
    }
}
