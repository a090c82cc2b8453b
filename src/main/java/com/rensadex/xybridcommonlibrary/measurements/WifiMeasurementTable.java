package com.rensadex.xybridcommonlibrary.measurements;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.rensadex.xybridcommonlibrary.datacollector.RadioInfo;
import com.rensadex.xybridcommonlibrary.wifi.WifiRadioInfo;

import java.util.ArrayList;
import java.util.List;

/**
 *  This table is a companion table to the Measurement and FileTables and 
 *  contains Wifi measurement records i.e all the Wifi measurements 
 *  that correspond to a single data record in the MeasurementTable.
 */
public class WifiMeasurementTable {
    
    private static final String TAG = "WifiMeasurementTable";
    
    // Table to store the wifi portion of measurement data
    public static final String TABLE_NAME = "wifi_measurement_table";
    public static final String KEY_PRIMARY_ID = "key_primary_id";
    public static final String KEY_MEAS_PRIMARY_ID = "key_meas_primary_id";
    public static final String KEY_MAC_ADDRESS = "key_mac_address";
    public static final String KEY_SSID = "key_ssid";
    public static final String KEY_RXLEV = "key_rxlev";
    public static final String KEY_SPEED = "key_speed";
    public static final String KEY_TYPE = "key_type";
    
    private SQLiteDatabase mDatabase;
    
    protected WifiMeasurementTable() {
    }
    
    /**
     *  This method creates this table.  It does not delete or
     *  open the table.
     *   
     *  @param database - database from Data Helper 
     *  that has executed the Database command.
     *  
     */
    protected void create(SQLiteDatabase database) {
        // "if not exists" makes repeated calls harmless, but it never alters a table that already
        // exists with other columns. KEY_PRIMARY_ID autoincrements, so inserts leave it out.
        String createTableQueryString = "create table if not exists " 
                        + TABLE_NAME + " ("
                        + KEY_PRIMARY_ID 
                        + " integer primary key autoincrement not null,"
                        + KEY_MEAS_PRIMARY_ID + " integer not null," 
                        + KEY_MAC_ADDRESS + " string not null," 
                        + KEY_SSID + " text not null," 
                        + KEY_RXLEV + " integer not null," 
                        + KEY_SPEED + " integer not null,"
                        + KEY_TYPE + " string not null" + ");";
        database.execSQL(createTableQueryString);
    }
    
    /**
     *  This method opens this table.  It does not create or
     *  delete the table.
     *   
     *  @param database - database from Data Helper 
     *  that has executed the Database command.
     *  
     */
    protected void open(SQLiteDatabase database) {
        // Only stores the handle. It must be called before addMeasurement or fetchWifiInfoList,
        // which use mDatabase directly.
        mDatabase = database;
    }
    
    /**
     * 
     * add measurement to the table
     * 
     * @param measPrimaryKey the primary key of the linked measurement data
     *                      that will be used to match all the measurement 
     *                      related data together. 
     * 
     * @param wifiInfoList the wifi neighbor list data to persist
     * 
     * @return boolean is true when successful; false when no records were created
     * 
     */
    protected boolean addMeasurement(long measPrimaryKey, List<RadioInfo> wifiInfoList) {
        Log.d(TAG, "addMeasurement()");
        SQLiteStatement statement = null;
        boolean result = true;
        
        // A negative key or a null list writes nothing and still returns true. An empty list
        // commits an empty transaction and also returns true.
        if (measPrimaryKey > -1 && wifiInfoList != null) {
            // All rows of one call go in one transaction, through one compiled statement that is
            // rebound for each entry.
            mDatabase.beginTransaction();
            try {
                statement = mDatabase.compileStatement("INSERT into " 
                        + WifiMeasurementTable.TABLE_NAME 
                        + " (" + WifiMeasurementTable.KEY_MEAS_PRIMARY_ID
                        + "," + WifiMeasurementTable.KEY_MAC_ADDRESS
                        + "," + WifiMeasurementTable.KEY_SSID 
                        + "," + WifiMeasurementTable.KEY_RXLEV
                        + "," + WifiMeasurementTable.KEY_SPEED
                        + "," + WifiMeasurementTable.KEY_TYPE+ ")" 
                        + " values (?,?,?,?,?,?)");
                for (RadioInfo info : wifiInfoList) {
                    // Entries that are not WifiRadioInfo are skipped without affecting the result.
                    if (info instanceof WifiRadioInfo) {
                        WifiRadioInfo wifiInfo = (WifiRadioInfo) info;
                        statement.bindLong(1, measPrimaryKey);
                        // bindString throws on a null value. That exception lands in the catch
                        // below, so none of this call's rows are committed.
                        statement.bindString(2, wifiInfo.getMacAddress());
                        statement.bindString(3, wifiInfo.getSsid());
                        statement.bindLong(4, wifiInfo.getRxLev());
                        statement.bindLong(5, wifiInfo.getLinkSpeed());
                        statement.bindString(6, wifiInfo.getType());
                        long rowId = statement.executeInsert();
                        // executeInsert returns -1 for a failed row. The loop still continues and
                        // the transaction is still committed, so the rows that did insert are
                        // kept.
                        if (rowId < 0) {
                            result = false;
                        }
                        // Clears this row's values so none can carry over into the next insert.
                        statement.clearBindings();
                    }
                }                
                // Reached only when no exception was thrown. Otherwise endTransaction rolls back
                // every row of this call.
                mDatabase.setTransactionSuccessful();
            }
            catch (Exception e) {
                Log.e(TAG, e.getMessage());
                result = false;
            }
            finally {
                if (statement != null) {
                    statement.close();
                }
                mDatabase.endTransaction();
            }
        }
        return result;
    }
    
    /**
     * 
     * get all Wifi Neighbor List info from the table
     * linked to the given measurement primary key.
     * 
     * @param primaryKey the KEY_MEAS_PRIMARY_ID
     * of the records in the table
     * 
     * @return a list of Wifi Neighbor List info
     * 
     */
    protected List<RadioInfo> fetchWifiInfoList(long primaryKey) {        
        WifiRadioInfo wifiInfo = null;
        List<RadioInfo> infoList = new ArrayList<RadioInfo>();
        mDatabase.beginTransaction();
        // distinct=true merges rows with the same mac, ssid, rxlev, speed and type for one
        // measurement into a single entry. The key is a long, so it needs no quoting in the where
        // clause.
        Cursor cursor = mDatabase.query(true, 
                WifiMeasurementTable.TABLE_NAME, 
                new String[] {WifiMeasurementTable.KEY_MAC_ADDRESS, 
                              WifiMeasurementTable.KEY_SSID, 
                              WifiMeasurementTable.KEY_RXLEV, 
                              WifiMeasurementTable.KEY_SPEED,
                              WifiMeasurementTable.KEY_TYPE}, 
                                KEY_MEAS_PRIMARY_ID + " = " + primaryKey, 
                                null, null, null, null, null);
        mDatabase.setTransactionSuccessful();
        if (cursor != null) {            
            // No matching rows gives an empty list, never null.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    wifiInfo = fetchWifiInfo(cursor);
                    // Rows whose columns cannot be found are left out rather than ending the
                    // fetch.
                    if (wifiInfo != null) {
                        infoList.add(wifiInfo);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }        
        mDatabase.endTransaction();
        return infoList;
    }
    
    /**
     * 
     * get Wifi info from the table
     * identified by the row or cursor from a query
     * 
     * @param cursor the cursor from a query
     * to the table
     * 
     * @return a Wifi info item, or null if a column is missing
     * 
     */
    protected WifiRadioInfo fetchWifiInfo(Cursor cursor) {
        // getColumnIndexOrThrow throws IllegalArgumentException when the cursor lacks a column.
        // Any one missing column makes the whole row null. The projection in fetchWifiInfoList
        // includes all five, so this only occurs with other cursors.
        WifiRadioInfo wifiInfo = new WifiRadioInfo();
        try {
            wifiInfo.setMacAddress(cursor.getString(cursor
                                                      .getColumnIndexOrThrow(WifiMeasurementTable.KEY_MAC_ADDRESS)));
            wifiInfo.setSsid(cursor.getString(cursor
                       .getColumnIndexOrThrow(WifiMeasurementTable.KEY_SSID)));
            wifiInfo.setRxLev(cursor.getInt(cursor
                       .getColumnIndexOrThrow(WifiMeasurementTable.KEY_RXLEV)));
            wifiInfo.setLinkSpeed(cursor.getInt(cursor
                       .getColumnIndexOrThrow(WifiMeasurementTable.KEY_SPEED)));
            wifiInfo.setType(cursor.getString(cursor
                       .getColumnIndexOrThrow(WifiMeasurementTable.KEY_TYPE)));
        }
        catch (IllegalArgumentException e) {
            Log.e(TAG, "Exception trying to fetch WifiInfo from cursor: " + e.getMessage());
            wifiInfo = null;
        }        
        return wifiInfo;
    }
}
