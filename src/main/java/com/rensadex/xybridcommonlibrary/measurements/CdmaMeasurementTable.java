/*
 * Stores CDMA cell readings in a SQLite table, each row tied to a parent measurement key, and
 * reads them back as RadioInfo lists. create builds the table, and open stores the database handle
 * that addMeasurement and fetchCellList both use, so open must come before either. addMeasurement
 * writes one row per cell inside a single transaction. fetchCellList selects the distinct rows for
 * a parent key, and fetchCdmaRadioInfo builds one CdmaRadioInfo from a cursor row that the caller
 * has already positioned.
 */
package com.rensadex.xybridcommonlibrary.measurements;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.rensadex.xybridcommonlibrary.datacollector.RadioInfo;
import com.rensadex.xybridcommonlibrary.telephony.cdma.CdmaRadioInfo;

import java.util.ArrayList;
import java.util.List;

public class CdmaMeasurementTable {

	/* Keys used for database table */
	public static final String TABLE_NAME = "cdma_measurement_table";
	public static final String KEY_PRIMARY_ID = "key_primary_id";
	/**
	 * Id of the measurement the cell belongs to; many cell rows share one value.
	 */
	public static final String KEY_MEAS_PRIMARY_ID = "key_meas_primary_id";
	public static final String KEY_SID = "key_sid";
	public static final String KEY_NID = "key_nid";
	public static final String KEY_BASEID = "key_baseid";
	public static final String KEY_REFPN = "key_refpn";
	public static final String KEY_RXLEV = "key_rxlev";
	
	private static final String TAG = "CdmaMeasurementTable";
	
	private SQLiteDatabase mDatabase;
	
	protected CdmaMeasurementTable() {
		
	}
	
	/**
	 * "if not exists" lets this run against a database that already has the table without failing.
	 */
	protected void create(SQLiteDatabase db) {
		String createQuery = 
			"create table if not exists " + TABLE_NAME + " (" +
			KEY_PRIMARY_ID + " integer primary key autoincrement not null," +
			KEY_MEAS_PRIMARY_ID + " integer not null," +
			KEY_SID + " integer not null," + 
			KEY_NID + " integer not null," +
			KEY_BASEID + " integer not null," +
			KEY_REFPN + " integer not null," +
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
		
		// A null or empty list writes nothing and returns true.
		if (cellInfo != null && cellInfo.size() > 0) {
		
			mDatabase.beginTransaction();
			
			SQLiteStatement insertStmt = null;
			
			try {
				// Create prepared statement
				insertStmt = mDatabase.compileStatement(
						"INSERT into " + TABLE_NAME + " (" + 
						KEY_MEAS_PRIMARY_ID + "," +
						KEY_SID + "," +
						KEY_NID + "," +
						KEY_BASEID + "," +
						KEY_REFPN + "," +
						KEY_RXLEV +
						") values (" +
						primaryKey + ",?,?,?,?,?)");

				// The parent key is written into the SQL text, so bind positions 1 to 5 map to the
				// five ? placeholders, and one compiled statement is reused for every cell.
				// Example: three cells with key 7 give three rows whose key_meas_primary_id is 7.
				for (int current = 0; current < cellInfo.size(); current++) {
					
					// Every element must be a CdmaRadioInfo; any other type throws, which the
					// catch below handles by rolling back the whole batch.
					CdmaRadioInfo info = (CdmaRadioInfo)cellInfo.get(current);
					
					insertStmt.bindLong(1, info.getSid());
		            insertStmt.bindLong(2, info.getNid());
		            insertStmt.bindLong(3, info.getBaseId());
		            insertStmt.bindLong(4, info.getRefPn());
		            insertStmt.bindLong(5, info.getRxLev().intValue());

		            long result = insertStmt.executeInsert();
		            // A negative row id marks a failed insert. status becomes false, but the loop
		            // continues and the transaction still commits.
		            if (result < 0) {
		            	status = false;
		            }
				}
	            mDatabase.setTransactionSuccessful();
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
				// Reaching here skips setTransactionSuccessful, so endTransaction discards every
				// row inserted by this call.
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
			// distinct=true merges cells whose five values are identical into one entry.
			cellList = mDatabase.query(true, 
				TABLE_NAME, new String[]{
					KEY_SID,
					KEY_NID,
					KEY_BASEID,
					KEY_REFPN,
					KEY_RXLEV,
				}, 
				KEY_MEAS_PRIMARY_ID + " = " + primaryKey, 
				null, null, null, null, null);
			
			mDatabase.setTransactionSuccessful();
	
			// No matching rows gives an empty list, never null; an exception partway through
			// returns the cells read up to that point.
			if (cellList != null && cellList.getCount() > 0) {
				cellList.moveToFirst();
				do {
					CdmaRadioInfo info = new CdmaRadioInfo();
					info.setSid(cellList.getInt(cellList.getColumnIndex(KEY_SID)));
					info.setNid(cellList.getInt(cellList.getColumnIndex(KEY_NID)));
					info.setBaseId(cellList.getInt(cellList.getColumnIndex(KEY_BASEID)));
					info.setRefPn(cellList.getInt(cellList.getColumnIndex(KEY_REFPN)));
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
	
	/**
	 * Reads only the current row; the caller positions and closes the cursor. If an exception is
	 * caught, the fields after the failing one are left unset.
	 */
	protected CdmaRadioInfo fetchCdmaRadioInfo(Cursor cursor) {
		CdmaRadioInfo info = new CdmaRadioInfo();
		
		try {
			info.setSid(cursor.getInt(cursor.getColumnIndex(KEY_SID)));
			info.setNid(cursor.getInt(cursor.getColumnIndex(KEY_NID)));
			info.setBaseId(cursor.getInt(cursor.getColumnIndex(KEY_BASEID)));
			info.setRefPn(cursor.getInt(cursor.getColumnIndex(KEY_REFPN)));
			info.setRxLev(cursor.getInt(cursor.getColumnIndex(KEY_RXLEV)));
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "Exception trying to fetch CDMA Cell Info from cursor: " + e.getMessage());
		}
		return info;
	}
}
