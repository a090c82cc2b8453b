/*
 * Holds one snapshot of location, Wi-Fi and cell radio lists, cell site details, pressure and
 * collection times. Setters and getters for location, lists and cell site info store and return
 * new objects built from the value, so a caller's reference cannot change these fields. The lists
 * are shallow and share their RadioInfo elements. Sensor info is kept and returned as the same
 * reference.
 */
package com.rensadex.xybridcommonlibrary.datacollector;

import com.rensadex.xybridcommonlibrary.location.RXN_RefLocation_t;
import com.rensadex.xybridcommonlibrary.telephony.CellSiteInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * DataSet holds one snapshot of collected location, radio and sensor data.
 */

public class DataSet {
	// *********************************************
	// Member Variables
	// *********************************************
	private RXN_RefLocation_t mLocation = null;
	private List<RadioInfo> mWifiInfoList = null;
	private List<RadioInfo> mCellInfoList = null;
	private SensorInfo mSensorInfo = null;
	
	private long mGpsCollectionTime = 0;
	private long mWifiCollectionTime = 0;
	private CellSiteInfo mCellSiteInfo = null;
	
	// *********************************************
	// Functions
	// *********************************************
	public DataSet() {
		// Besides nulling fields, clear stores an empty CellSiteInfo, so cell site info is never
		// null after construction.
		clear();
	}
	
	public DataSet(DataSet dataSet) {
		// Each field passes through the source's getter and then this object's setter, so
		// location, lists and cell site info are rebuilt twice, while sensor info is shared with
		// the source.
		setCellSiteInfo(dataSet.getCellSiteInfo());
		setLocation(dataSet.getLocation());
		setWifiInfoList(dataSet.getWifiInfoList());
		setCellInfoList(dataSet.getCellInfoList());
		setSensorInfo(dataSet.getSensorInfo());
		setGpsCollectionTime(dataSet.getGpsCollectionTime());
		setWifiCollectionTime(dataSet.getWifiCollectionTime());
	}
	
	public void clear() {
		mLocation = null;
		mWifiInfoList = null;
		mCellInfoList = null;
		mGpsCollectionTime = 0;
		mWifiCollectionTime = 0;
		// mSensorInfo is left unchanged by clear.
		mCellSiteInfo = new CellSiteInfo();
	}
	
	public RXN_RefLocation_t getLocation() {
		return (mLocation != null) ? new RXN_RefLocation_t(mLocation) : null;
	}
	
	public void setLocation(RXN_RefLocation_t location) {
		if (location != null)
			mLocation = new RXN_RefLocation_t(location);
		else
			mLocation = null;
	}
	
	public List<RadioInfo> getCellInfoList() {
		List<RadioInfo> list = null;
		
		// A null list is returned as null, not as an empty list, so the two cases stay distinct.
		if (mCellInfoList != null) {
			list = new ArrayList<RadioInfo>();
			list.addAll(mCellInfoList);
		}
		
		return list;
	}
	
	public void setCellInfoList(List<RadioInfo> radioInfo) {
		if (radioInfo != null) {
			mCellInfoList = new ArrayList<RadioInfo>();
			mCellInfoList.addAll(radioInfo);
		} else
			mCellInfoList = null;
	}
	
	public List<RadioInfo> getWifiInfoList() {
		List<RadioInfo> list = null;
		
		if (mWifiInfoList != null) {
			list = new ArrayList<RadioInfo>();
			list.addAll(mWifiInfoList);
		}
		
		return list;
	}
	
	public void setWifiInfoList(List<RadioInfo> radioInfo) {
		if (radioInfo != null) {
			mWifiInfoList = new ArrayList<RadioInfo>();
			mWifiInfoList.addAll(radioInfo);
		} else
			mWifiInfoList = null;
	}

	public void setSensorInfo(SensorInfo sensorInfo) {
		if(sensorInfo != null) {
			mSensorInfo = sensorInfo;
		} else 
			mSensorInfo = null;
	}
	
	public SensorInfo getSensorInfo() {
		return mSensorInfo;
	}
	
	public long getGpsCollectionTime() {
		return mGpsCollectionTime;
	}

	public void setGpsCollectionTime(long collectionTime) {
		mGpsCollectionTime = collectionTime;
	}
	
	public long getWifiCollectionTime() {
		return mWifiCollectionTime;
	}

	public void setWifiCollectionTime(long collectionTime) {
		mWifiCollectionTime = collectionTime;
	}
	
	public CellSiteInfo getCellSiteInfo() {
		// Never returns null: a null field is first replaced by a default CellSiteInfo.
		if(mCellSiteInfo != null) {
			return new CellSiteInfo(mCellSiteInfo);
		} else {
			mCellSiteInfo = new CellSiteInfo();
			return new CellSiteInfo(mCellSiteInfo);
		}
	}
	
	public void setCellSiteInfo(CellSiteInfo cellSiteInfo) {
		// Null is replaced by a default CellSiteInfo instead of being stored.
		if(cellSiteInfo != null) {
			mCellSiteInfo = new CellSiteInfo(cellSiteInfo);
		} else {
			mCellSiteInfo = new CellSiteInfo();
		}
	}
}
