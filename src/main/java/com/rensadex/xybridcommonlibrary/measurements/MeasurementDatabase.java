/*
 * Stores a location fix together with the Wi-Fi and cell readings taken with it in one SQLite
 * file, and reads them back either as RawMeasurement objects or as joined cursors. Each
 * measurement row gets an id from MeasurementTable, and the Wi-Fi, GSM and CDMA tables link their
 * rows to that id. open() must run first: it builds the helper, whose constructor creates the four
 * table objects, then hands all four the same writable database. addMeasurement and the
 * fetch...Measurements methods check isOpen() and return false, an empty list or null when closed.
 */
package com.rensadex.xybridcommonlibrary.measurements;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.rensadex.xybridcommonlibrary.datacollector.RadioInfo;
import com.rensadex.xybridcommonlibrary.datacollector.RadioInfoType;
import com.rensadex.xybridcommonlibrary.location.RXN_RefLocation_t;
import com.rensadex.xybridcommonlibrary.telephony.cdma.CdmaRadioInfo;
import com.rensadex.xybridcommonlibrary.telephony.gsm.GsmRadioInfo;
import com.rensadex.xybridcommonlibrary.wifi.WifiRadioInfo;

import java.util.ArrayList;
import java.util.List;

public class MeasurementDatabase {
    private static final String TAG = "MeasurementDatabase";
    private static final String DATABASE_NAME = "measurement_database.db";
    private static final int DATABASE_VERSION = 1;

    private Context mContext;
    private MeasurementDatabaseHelper mMeasurementDatabaseHelper;
    private SQLiteDatabase mDatabase;

    private MeasurementTable mMeasurementTable = null;
    private WifiMeasurementTable mWifiMeasurementTable = null;
    private GsmMeasurementTable mGsmMeasurementTable = null;
    private CdmaMeasurementTable mCdmaMeasurementTable = null;

    /**
     * Set by open() before the database is obtained and cleared by close(); the guarded methods
     * rely on it instead of the SQLiteDatabase state.
     */
    private boolean mOpened = false;

    public MeasurementDatabase(Context context) {
        mOpened = false;
        mContext = context;
    }

    /**
     * A second call while open does nothing and returns the same instance. getWritableDatabase
     * runs onCreate on first use, which needs the table objects the helper constructor has just
     * built; the tables' open() calls need them too, so the helper must be constructed before
     * either.
     */
    public MeasurementDatabase open() {
        Log.d(TAG, "open()");

        if (!mOpened) {
            mOpened = true;
            mMeasurementDatabaseHelper = new MeasurementDatabaseHelper(mContext);
            mDatabase = mMeasurementDatabaseHelper.getWritableDatabase();
            mMeasurementTable.open(mDatabase);
            mWifiMeasurementTable.open(mDatabase);
            mGsmMeasurementTable.open(mDatabase);
            mCdmaMeasurementTable.open(mDatabase);

            mDatabase.execSQL("PRAGMA synchronous = NORMAL;");
        }

        return this;
    }

    /**
     * Only the helper is closed; the next open() builds a fresh helper, fresh table objects and a
     * new database handle.
     */
    public void close() {
        Log.d(TAG, "close()");
        if (mOpened) {
            mOpened = false;
            mMeasurementDatabaseHelper.close();
        }
    }

    public boolean isOpen() {
        return mOpened;
    }

    /**
     * Closes, removes the database file and reopens, so onCreate recreates all four tables empty;
     * it returns true on every path without checking what Context.deleteDatabase reported.
     */
    public boolean deleteDatabase() {
        Log.d(TAG, "deleteDatabase()");
        close();
        mContext.deleteDatabase(DATABASE_NAME);
        open();
        return true;
    }

    /**
     * These three pass straight to the database handle without checking isOpen(), so calling them
     * before the first open() meets a null handle.
     */
    public void beginTransaction() {
        mDatabase.beginTransaction();
    }

    public void setTransactionSuccessful() {
        mDatabase.setTransactionSuccessful();
    }

    public void endTransaction() {
        mDatabase.endTransaction();
    }

    /**
     * Writes one location row and links the readings to its id inside one outer transaction;
     * MeasurementTable nests its own transaction for the location insert. Returns false when
     * closed, when the location is null or empty, or when a child table reports failure.
     */
    public boolean addMeasurement(final RXN_RefLocation_t location,
                                  final List<RadioInfo> cellInfoList,
                                  final List<RadioInfo> wifiInfoList) {
        Log.d(TAG, "addMeasurement()");
        boolean success = true;

        if(!isOpen()) {
            Log.d(TAG, "Measurements DB not open, returning.");
            success = false;
        } else {
            // start a transaction
            long primaryId = -1L;
            beginTransaction();
            primaryId = mMeasurementTable.addMeasurement(location);
            // An id of -1 means the location was skipped or its insert failed, so no readings are
            // stored for it.
            if (primaryId > -1) {
                success &= mWifiMeasurementTable.addMeasurement(primaryId, wifiInfoList);
                // Element 0 decides the table for the whole list: a list starting with a GSM
                // reading goes entirely to the GSM table, and a list starting with any type other
                // than GSM or CDMA is not stored.
                if (cellInfoList !=  null && cellInfoList.size() > 0) {
                    RadioInfoType radioType = cellInfoList.get(0).getRadioType();
                    if (radioType == RadioInfoType.RADIO_TYPE_GSM) {
                        success &= mGsmMeasurementTable.addMeasurement(primaryId, cellInfoList);
                    } else if (radioType == RadioInfoType.RADIO_TYPE_CDMA) {
                        success &= mCdmaMeasurementTable.addMeasurement(primaryId, cellInfoList);
                    }
                }
            } else {
                success = false;
            }
            // The transaction is marked successful on every path, so rows already written stay
            // committed even when success ends up false; the flag only reports the outcome to the
            // caller.
            setTransactionSuccessful();
            endTransaction();
        }
        return success;
    }

    /**
     * Rebuilds every stored measurement: for each location row it reads the id, insert time and
     * fix, then attaches the Wi-Fi, GSM and CDMA lists stored under that id, in that order. Empty
     * lists are skipped, so list positions do not mark the type: a row with only GSM readings
     * holds one list, not three.
     */
    public List<RawMeasurement> fetchMeasurements() {
        Log.d(TAG, "fetchMeasurements()");
        List<RawMeasurement> measurementList = new ArrayList<RawMeasurement>();
        RawMeasurement measurement = null;
        List<RadioInfo> radioInfoList = null;
        Cursor cursor = null;
        RXN_RefLocation_t location = null;
        long utc = 0L;

        if(!this.isOpen()) {
            Log.d(TAG, "Measurements DB not open, returning.");
        } else {
            beginTransaction();
            cursor = mMeasurementTable.fetchMeasurements();

            // A null cursor means the query threw inside MeasurementTable; with zero rows the
            // do-while must not run at all.
            if(null != cursor && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    long primaryId = cursor.getLong(cursor.getColumnIndex(MeasurementTable.KEY_PRIMARY_ID));
                    if (primaryId > -1) {
                        // key_utc is the wall-clock time of insertion, while key_gps_utc below is
                        // the fix's own time.
                        utc = cursor.getLong(cursor.getColumnIndex(MeasurementTable.KEY_UTC));

                        location = new RXN_RefLocation_t();
                        location.setTime(cursor.getLong(cursor.getColumnIndex(MeasurementTable.KEY_GPS_UTC)));
                        location.setLat(cursor.getDouble(cursor.getColumnIndex(MeasurementTable.KEY_LAT)));
                        location.setLon(cursor.getDouble(cursor.getColumnIndex(MeasurementTable.KEY_LON)));
                        location.setAlt(cursor.getFloat(cursor.getColumnIndex(MeasurementTable.KEY_ALT)));
                        location.setUncertainty(cursor.getInt(cursor.getColumnIndex(MeasurementTable.KEY_UNCERTAINTY)));

                        measurement = new RawMeasurement();
                        measurement.setUtc(utc);
                        measurement.setLocation(location);

                        // fetch the wifi measurements associated with the id.
                        radioInfoList = mWifiMeasurementTable.fetchWifiInfoList(primaryId);
                        if (radioInfoList != null && radioInfoList.size() > 0) {
                            measurement.addRadioInfoList(radioInfoList);
                        }

                        // fetch the gsm measurements associated with the id.
                        radioInfoList = mGsmMeasurementTable.fetchCellList(primaryId);
                        if(radioInfoList != null && radioInfoList.size() > 0) {
                            measurement.addRadioInfoList(radioInfoList);
                        }

                        // fetch the cdma measurements associated with the id.
                        radioInfoList = mCdmaMeasurementTable.fetchCellList(primaryId);
                        if(radioInfoList != null && radioInfoList.size() > 0) {
                            measurement.addRadioInfoList(radioInfoList);
                        }
                        measurementList.add(measurement);
                    }
                } while (cursor.moveToNext());
            }
            // Closed here because every row has already been copied into objects.
            if (cursor != null) {
                cursor.close();
            }
            setTransactionSuccessful();
            endTransaction();
        }
        return measurementList;
    }

    /**
     * Returns each Wi-Fi row joined to its location row with the columns of both tables,
     * positioned on the first row when not empty, or null when closed; a location with three Wi-Fi
     * readings yields three rows repeating its location columns. The caller owns the cursor and
     * decodes rows with fetchWifiInfo, fetchLocation and fetchUtc.
     */
    public Cursor fetchWifiMeasurements() {
        Log.d(TAG, "fetchWifiMeasurements()");
        Cursor cursor = null;
        if(!isOpen()) {
            Log.d(TAG, "Measurements DB not open, returning.");
        } else {
            beginTransaction();

            // select * from
            // wifi_measurement_table as a inner join measurement_table as b
            // on
            // a.key_meas_primary_id = b.key_primary_id
            String sql = "SELECT * FROM " + WifiMeasurementTable.TABLE_NAME + " a " +" INNER JOIN "+MeasurementTable.TABLE_NAME +" b "
                            + " ON " + "a." + WifiMeasurementTable.KEY_MEAS_PRIMARY_ID
                            + " = " + "b." + MeasurementTable.KEY_PRIMARY_ID;

            cursor = mDatabase.rawQuery(sql, null);
            // On an empty result moveToFirst is skipped, leaving a cursor whose count is zero.
            if(null != cursor && cursor.getCount() > 0) {
                cursor.moveToFirst();
            }
            setTransactionSuccessful();
            endTransaction();
        }
        return cursor;
    }

    /**
     * Same join as fetchWifiMeasurements over the GSM table; rows decode with fetchGsmRadioInfo.
     */
    public Cursor fetchGsmMeasurements() {
        Log.d(TAG, "fetchGsmMeasurements()");
        Cursor cursor = null;
        if(!isOpen()) {
            Log.d(TAG, "Measurements DB not open, returning.");
        } else {
            beginTransaction();

            // select * from
            // gsm_measurement_table as a inner join measurement_table as b
            // on
            // a.key_meas_primary_id = b.key_primary_id
            String sql = "SELECT * FROM " + GsmMeasurementTable.TABLE_NAME + " a " +" INNER JOIN "+MeasurementTable.TABLE_NAME +" b "
                    + " ON " + "a." + GsmMeasurementTable.KEY_MEAS_PRIMARY_ID
                    + " = " + "b." + MeasurementTable.KEY_PRIMARY_ID;

            cursor = mDatabase.rawQuery(sql, null);
            if(null != cursor && cursor.getCount() > 0) {
                cursor.moveToFirst();
            }
            setTransactionSuccessful();
            endTransaction();
        }
        return cursor;
    }

    /**
     * Same join over the CDMA table; rows decode with fetchCdmaRadioInfo.
     */
    public Cursor fetchCdmaMeasurements() {
        Log.d(TAG, "fetchCdmaMeasurements()");
        Cursor cursor = null;
        if(!isOpen()) {
            Log.d(TAG, "Measurements DB not open, returning.");
        } else {
            beginTransaction();

            // select * from
            // cdma_measurement_table as a inner join measurement_table as b
            // on
            // a.key_meas_primary_id = b.key_primary_id
            String sql = "SELECT * FROM " + CdmaMeasurementTable.TABLE_NAME + " a " +" INNER JOIN "+MeasurementTable.TABLE_NAME +" b "
                    + " ON " + "a." + CdmaMeasurementTable.KEY_MEAS_PRIMARY_ID
                    + " = " + "b." + MeasurementTable.KEY_PRIMARY_ID;

            cursor = mDatabase.rawQuery(sql, null);
            if(null != cursor && cursor.getCount() > 0) {
                cursor.moveToFirst();
            }
            setTransactionSuccessful();
            endTransaction();
        }
        return cursor;
    }

    /**
     * The decoders below read only the cursor's current row and skip the isOpen() check; the
     * joined cursors carry both tables' columns, so each of them works on those rows.
     */
    public RXN_RefLocation_t fetchLocation(Cursor cursor) {
        return mMeasurementTable.fetchLocation(cursor);
    }

    public long fetchUtc(Cursor cursor) {
        return mMeasurementTable.fetchUtc(cursor);
    }

    public WifiRadioInfo fetchWifiInfo(Cursor cursor) {
        return mWifiMeasurementTable.fetchWifiInfo(cursor);
    }

    public GsmRadioInfo fetchGsmRadioInfo(Cursor cursor) {
        return mGsmMeasurementTable.fetchGsmRadioInfo(cursor);
    }

    public CdmaRadioInfo fetchCdmaRadioInfo(Cursor cursor) {
        return mCdmaMeasurementTable.fetchCdmaRadioInfo(cursor);
    }

    /**
     * Chooses the decoder by type; any type other than Wi-Fi, GSM or CDMA yields null.
     */
    public RadioInfo fetchRadioInfo(RadioInfoType type, Cursor cursor) {
        RadioInfo info = null;
        if(type == RadioInfoType.RADIO_TYPE_WIFI) {
            info = mWifiMeasurementTable.fetchWifiInfo(cursor);
        } else  if (type == RadioInfoType.RADIO_TYPE_GSM) {
            info = mGsmMeasurementTable.fetchGsmRadioInfo(cursor);
        } else if (type == RadioInfoType.RADIO_TYPE_CDMA) {
            info = mCdmaMeasurementTable.fetchCdmaRadioInfo(cursor);
        }
        return info;
    }

    /**
     * Each open() constructs a new helper, so the four table objects are replaced on every open.
     */
    private class MeasurementDatabaseHelper extends SQLiteOpenHelper {
        public MeasurementDatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            mMeasurementTable = new MeasurementTable();
            mWifiMeasurementTable = new WifiMeasurementTable();
            mGsmMeasurementTable = new GsmMeasurementTable();
            mCdmaMeasurementTable = new CdmaMeasurementTable();
        }

        /**
         * Runs only when the database file does not exist yet, such as on first open or after
         * deleteDatabase.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.d(TAG, "onCreate()");
            mMeasurementTable.create(db);
            mWifiMeasurementTable.create(db);
            mGsmMeasurementTable.create(db);
            mCdmaMeasurementTable.create(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }
}
