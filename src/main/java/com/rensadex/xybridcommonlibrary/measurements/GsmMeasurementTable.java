/*
 * Stores GSM cell readings in a SQLite table, each row tied to a parent measurement key, and
 * rebuilds them as RadioInfo lists. create builds the table, and open stores the handle that
 * addMeasurement and fetchCellList rely on, so open has to run before either. addMeasurement
 * inserts one row per cell in a single transaction. fetchCellList returns the distinct cells for a
 * parent key, and fetchGsmRadioInfo converts one cursor row that the caller has already
 * positioned.
 */
package com.rensadex.xybridcommonlibrary.measurements;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.rensadex.xybridcommonlibrary.datacollector.RadioInfo;
import com.rensadex.xybridcommonlibrary.telephony.gsm.GsmRadioInfo;

import java.util.ArrayList;
import java.util.List;

public class GsmMeasurementTable {
	/* Keys used for database table */
	public static final String TABLE_NAME = "gsm_measurement_table";
	public static final String KEY_PRIMARY_ID = "key_primary_id";
	/**
	 * Links each cell row to its measurement; all cells from one addMeasurement call carry the
	 * same value.
	 */
	public static final String KEY_MEAS_PRIMARY_ID = "key_meas_primary_id";
	public static final String KEY_MCC = "key_mcc";
	public static final String KEY_MNC = "key_mnc";
	public static final String KEY_LAC = "key_lac";
	public static final String KEY_CID = "key_cid";
	public static final String KEY_TA = "key_ta";
	public static final String KEY_RXLEV = "key_rxlev";
	
	private static final String TAG = "GsmMeasurementTable";
	
	private SQLiteDatabase mDatabase;
	
	protected GsmMeasurementTable() {
		
	}
	
	/**
	 * Safe to call on every database setup because "if not exists" skips an existing table.
	 */
	protected void create(SQLiteDatabase db) {
		String createQuery = 
			"create table if not exists " + TABLE_NAME + " (" +
			KEY_PRIMARY_ID + " integer primary key autoincrement not null," +
			KEY_MEAS_PRIMARY_ID + " integer not null," +
			KEY_MCC + " integer not null," + 
			KEY_MNC + " integer not null," +
			KEY_LAC + " integer not null," +
			KEY_CID + " integer not null," +
			KEY_TA + " integer not null," +
			KEY_RXLEV + " integer not null" +
			");";
		
		db.execSQL(createQuery);
	}
	
	protected void open(SQLiteDatabase db) {
		mDatabase = db;
	}
	
	/**
	 * Adds collected cell information to the table.
	 * @param primaryKey The primary key of the measurement the cells belong to.
	 * @param cellInfo The cell information collected.
	 * @return true if this operation was successful, otherwise false.
	 */
	protected boolean addMeasurement(long primaryKey, List<RadioInfo> cellInfo) {
		boolean status = true;
		
		Log.d(TAG, "addMeasurement()");
		
		// A null or empty list starts no transaction and still reports success.
		if (cellInfo != null && cellInfo.size() > 0) {
		
			mDatabase.beginTransaction();
			
			SQLiteStatement insertStmt = null;
			
			try {
				// Create prepared statement
				insertStmt = mDatabase.compileStatement(
						"INSERT into " + TABLE_NAME + " (" + 
						KEY_MEAS_PRIMARY_ID + "," +
						KEY_MCC + "," +
						KEY_MNC + "," +
						KEY_LAC + "," +
						KEY_CID + "," +
						KEY_TA + "," +
						KEY_RXLEV +
						") values (" +
						primaryKey + ",?,?,?,?,?,?)");

				// The parent key is part of the SQL text, so the six binds fill the six ?
				// placeholders in column order, from MCC to RXLEV. Example: two cells under key 12
				// produce two rows with key_meas_primary_id 12.
				for (int current = 0; current < cellInfo.size(); current++) {
					
					// A list element that is not a GsmRadioInfo throws here, and the catch then
					// rolls back all rows of this call.
					GsmRadioInfo info = (GsmRadioInfo)cellInfo.get(current);
					
					insertStmt.bindLong(1, info.getMcc());
		            insertStmt.bindLong(2, info.getMnc());
		            insertStmt.bindLong(3, info.getLac());
		            insertStmt.bindLong(4, info.getCid());
		            insertStmt.bindLong(5, info.getTa());
		            insertStmt.bindLong(6, info.getRxLev().intValue());

		            long result = insertStmt.executeInsert();
		            // A negative id means that one insert failed. The result turns false, but the
		            // remaining cells are still inserted and committed.
		            if (result < 0) {
		            	status = false;
		            }
				}
	            mDatabase.setTransactionSuccessful();
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
				// Because setTransactionSuccessful was not reached, endTransaction rolls back
				// everything inserted in this call.
				status = false;
			} finally {
				if (insertStmt != null) {
					insertStmt.close();
				}
				mDatabase.endTransaction();
			}
		}
		return status;
	}
	
	protected List<RadioInfo> fetchCellList(long primaryKey) {
		List<RadioInfo> result = new ArrayList<RadioInfo>();
		
		mDatabase.beginTransaction();
		
		Cursor cellList = null;
		
		try {
			// distinct=true returns duplicate cell readings under one key as a single entry.
			cellList = mDatabase.query(true, 
				TABLE_NAME, new String[]{
					KEY_MCC,
					KEY_MNC,
					KEY_LAC,
					KEY_CID,
					KEY_TA,
					KEY_RXLEV,
				}, 
				KEY_MEAS_PRIMARY_ID + " = " + primaryKey, 
				null, null, null, null, null);
			
			mDatabase.setTransactionSuccessful();
	
			// The result is empty rather than null when nothing matches; an exception during the
			// loop keeps the cells built before it.
			if (cellList != null && cellList.getCount() > 0) {
				cellList.moveToFirst();
				do {
					GsmRadioInfo info = new GsmRadioInfo();
					info.setMcc(cellList.getInt(cellList.getColumnIndex(KEY_MCC)));
					info.setMnc(cellList.getInt(cellList.getColumnIndex(KEY_MNC)));
					info.setLac(cellList.getInt(cellList.getColumnIndex(KEY_LAC)));
					info.setCid(cellList.getInt(cellList.getColumnIndex(KEY_CID)));
					info.setTa(cellList.getInt(cellList.getColumnIndex(KEY_TA)));
					info.setRxLev(cellList.getInt(cellList.getColumnIndex(KEY_RXLEV)));
					result.add(info);
				} while (cellList.moveToNext());
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		} finally {
			if (cellList != null) {
				cellList.close();
			}
			mDatabase.endTransaction();
		}
		
		return result;
	}
	
	protected GsmRadioInfo fetchGsmRadioInfo(Cursor cursor) {
		GsmRadioInfo info = new GsmRadioInfo();
		
		try {
			// getColumnIndexOrThrow throws IllegalArgumentException for a column missing from the
			// cursor, and the catch turns that into a logged, partly filled object. Example: a
			// cursor without key_ta keeps MCC, MNC, LAC and CID but not TA or RXLEV.
			info.setMcc(cursor.getInt(cursor.getColumnIndexOrThrow(KEY_MCC)));
			info.setMnc(cursor.getInt(cursor.getColumnIndexOrThrow(KEY_MNC)));
			info.setLac(cursor.getInt(cursor.getColumnIndexOrThrow(KEY_LAC)));
			info.setCid(cursor.getInt(cursor.getColumnIndexOrThrow(KEY_CID)));
			info.setTa(cursor.getInt(cursor.getColumnIndexOrThrow(KEY_TA)));
			info.setRxLev(cursor.getInt(cursor.getColumnIndexOrThrow(KEY_RXLEV)));
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "Exception trying to fetch GSM Cell Info from cursor: " + e.getMessage());
		}
		
		return info;
	}
}
