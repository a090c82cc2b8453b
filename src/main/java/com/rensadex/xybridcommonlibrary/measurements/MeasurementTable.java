/*
 * Owns the location table: its schema, inserting one fix stamped with the time of insertion, and
 * reading rows back as a cursor or as a location and time. MeasurementDatabase calls create() from
 * onCreate and open() on every open; the insert and query use the handle open() stores, so open()
 * must come first. The auto-assigned id returned by the insert is the key the Wi-Fi, GSM and CDMA
 * tables link to.
 */
package com.rensadex.xybridcommonlibrary.measurements;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.rensadex.xybridcommonlibrary.location.RXN_RefLocation_t;

public class MeasurementTable {
    private static final String TAG = "MeasurementTable";

    private SQLiteDatabase mDatabase;

    public static final String TABLE_NAME = "measurement_table";
    public static final String KEY_PRIMARY_ID = "key_primary_id";
    public static final String KEY_UTC = "key_utc";
    public static final String KEY_GPS_UTC = "key_gps_utc";
    public static final String KEY_LAT = "key_lat";
    public static final String KEY_LON = "key_lon";
    public static final String KEY_ALT = "key_alt";
    public static final String KEY_UNCERTAINTY = "key_uncertainty";

    protected MeasurementTable() {

    }

    /**
     * The fix columns are declared integer, but SQLite keeps a real value as REAL in such a column
     * unless it converts to an integer without loss, so a latitude of 51.5 is read back as 51.5
     * and 51.0 is stored as 51. "if not exists" makes a repeat call a no-op.
     */
    protected void create(SQLiteDatabase database) {
        String newMeasurementTableQueryString = "create table if not exists "
                + TABLE_NAME
                + " ("
                + KEY_PRIMARY_ID + " integer primary key autoincrement not null,"
                + KEY_UTC + " integer not null,"
                + KEY_GPS_UTC + " integer not null,"
                + KEY_LAT + " integer not null,"
                + KEY_LON + " integer not null,"
                + KEY_ALT + " integer not null,"
                + KEY_UNCERTAINTY + " integer not null);";
        database.execSQL(newMeasurementTableQueryString);
    }

    protected void open(SQLiteDatabase database) {
        mDatabase = database;
    }

    /**
     * Returns the new row's id, or -1 when the location is null or empty, when insert reports
     * failure by returning -1, or when it throws; the exception is logged and swallowed.
     */
    protected long addMeasurement(final RXN_RefLocation_t location) {
        long primaryId = -1L;

        // don't insert empty or null locations.
        if(null != location && !location.isEmpty()) {
            // Inside the caller's transaction this nests, and only the outermost endTransaction
            // commits.
            mDatabase.beginTransaction();
            long utc = System.currentTimeMillis();
            ContentValues values = new ContentValues();
            values.put(KEY_UTC, utc);
            values.put(KEY_GPS_UTC, location.getTime());
            values.put(KEY_LAT, location.getLat());
            values.put(KEY_LON, location.getLon());
            values.put(KEY_ALT, location.getAlt());
            values.put(KEY_UNCERTAINTY, location.getUncertainty());
            try {
                primaryId = mDatabase.insert(TABLE_NAME, null, values);
                mDatabase.setTransactionSuccessful();
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            } finally {
                mDatabase.endTransaction();
            }
        }
        return primaryId;
    }

    /**
     * Queries every row and column, distinct, with no filter or order, and returns null if the
     * query throws. Distinct removes nothing, since each row carries its own primary id.
     */
    protected Cursor fetchMeasurements() {
        // TODO sorted by, limit.
        Cursor cursor = null;
        mDatabase.beginTransaction();
        try {
            cursor =  mDatabase.query(true, TABLE_NAME,
                    new String[] {KEY_PRIMARY_ID, KEY_UTC, KEY_GPS_UTC, KEY_LAT, KEY_LON, KEY_ALT, KEY_UNCERTAINTY },
                    // FILTER
                    null,
                    null,
                    null,
                    null,
                    // ORDER BY
                    null,
                    null);
            mDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        } finally {
            mDatabase.endTransaction();
        }

        return cursor;
    }

    /**
     * A cursor lacking key_utc yields 0 after logging, so 0 cannot be told apart from a missing
     * column.
     */
    protected long fetchUtc(Cursor cursor) {
        long utc = 0L;
        try {
            utc = cursor.getLong(cursor.getColumnIndexOrThrow(KEY_UTC));
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Exception trying to fetch UTC from cursor: " + e.getMessage());
        }
        return utc;
    }

    /**
     * If a column is missing, the fields read before it keep their values and the rest stay as the
     * constructor left them.
     */
    protected RXN_RefLocation_t fetchLocation(Cursor cursor) {
        RXN_RefLocation_t location = new RXN_RefLocation_t();
        try {
            location.setTime(cursor.getLong(cursor.getColumnIndexOrThrow(KEY_GPS_UTC)));
            location.setLat(cursor.getDouble(cursor.getColumnIndexOrThrow(KEY_LAT)));
            location.setLon(cursor.getDouble(cursor.getColumnIndexOrThrow(KEY_LON)));
            location.setAlt(cursor.getFloat(cursor.getColumnIndexOrThrow(KEY_ALT)));
            location.setUncertainty(cursor.getInt(cursor.getColumnIndexOrThrow(KEY_UNCERTAINTY)));
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Exception trying to fetch location from cursor: " + e.getMessage());
        }
        return location;
    }
}
