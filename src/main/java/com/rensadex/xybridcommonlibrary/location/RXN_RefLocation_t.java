/*
 * Holds one reference position as a mutable value: latitude, longitude, altitude, uncertainty,
 * position type, time to first fix, fix time and wifi scan time. The public constructors all pass
 * through a private one that sets every field, and the copy constructor gives callers a detached
 * snapshot. clear resets every field to zero or NONE, and isEmpty treats a zero latitude with a
 * zero longitude as no position. equals compares all eight fields, while hashCode is derived from
 * four of them.
 */
package com.rensadex.xybridcommonlibrary.location;

import android.location.Location;

public class RXN_RefLocation_t {
	public enum RXN_PositionType { NONE, GPS, XYBRID, SYNCHRO, NETWORK, SURVEY, TRUTH };

	/* Private data members */
	private double			mLat;				/* Latitude */
	private double			mLon;				/* Longitude */
	private double			mAlt;				/* Altitude */
	private float			mUncertainty;		/* Accuracy */
	private RXN_PositionType mFixPositionType;	/* Position type */
	private int				mTtff;				/* Time to first fix */
	private long			mTime;				/* UTC time of fix */
	private long			mWifiScanTime;		/* Time of wifi scan */

	public RXN_RefLocation_t() {
		clear();
	}
	
	/**
	 * Sets all eight fields through the setters; the public constructors supply either defaults or
	 * the values of another object.
	 */
	private RXN_RefLocation_t(double latitude,
							  double longitude,
							  double altitude,
							  float  uncertainty,
							  RXN_PositionType fixPositionType,
							  int	 ttff,
							  long	 time,
							  long	 wifiScanTime) {
		setLat(latitude);
		setLon(longitude);
		setAlt(altitude);
		setUncertainty(uncertainty);
		setFixPositionType(fixPositionType);
		setTtff(ttff);
		setTime(time);
		setWifiScanTime(wifiScanTime);
	}

	public RXN_RefLocation_t(double latitude,
							 double longitude,
							 double altitude,
							 float  uncertainty) {
		// The position type defaults to NONE, and ttff, fix time and wifi scan time default to
		// zero.
		this(latitude, longitude, altitude, uncertainty, RXN_PositionType.NONE, 0, 0, 0);
	}
	
	/**
	 * Reads every field of loc, so a null loc throws a NullPointerException.
	 */
	public RXN_RefLocation_t(RXN_RefLocation_t loc) {
		this(loc.getLat(), loc.getLon(), loc.getAlt(), loc.getUncertainty(), loc.getFixPositionType(),
			 loc.getTtff(), loc.getTime(), loc.getWifiScanTime());
	}
	
	public void clear() {
		mLat = 0.0;
		mLon = 0.0;
		mAlt = 0.0;
		mUncertainty = 0.0f;
		mFixPositionType = RXN_PositionType.NONE;
		mTtff = 0;
		mTime = 0;
		mWifiScanTime = 0;
	}
	
	public boolean isEmpty() { 
		boolean isEmpty = false;
		// Only the coordinates are checked. A point at 0,0 that has a type and a time set still
		// counts as empty, while 0,5 does not.
		if ((getLat() == 0.0) && (getLon() == 0.0)) {
			isEmpty = true;
		}
		return isEmpty;
	}
	
	public float distanceBetween(RXN_RefLocation_t loc)
	{
		float result = 0;

		float[] results = new float[3];
		// Location.distanceBetween puts the distance in meters into results[0] and the bearings
		// into the other slots; only the distance is kept.
		Location.distanceBetween(getLat(), getLon(), loc.getLat(), loc.getLon(), results);
		
		if ((results != null) && (results.length > 0)) {
			result = results[0];
		}

		return result;
	}

	public double getLat() {
		return mLat;
	}

	public void setLat(double latitude) {
		mLat = latitude;
	}
	
	public double getLon() {
		return mLon;
	}
	
	public void setLon(double longitude) {
		mLon = longitude;
	}
	
	public double getAlt() {
		return mAlt;
	}
	
	public void setAlt(double altitude) {
		mAlt = altitude;
	}
	
	public float getUncertainty() {
		return mUncertainty;
	}
	
	public void setUncertainty(float uncertainty) {
		mUncertainty = uncertainty;
	}
		
	public RXN_PositionType getFixPositionType() {
	    return mFixPositionType;
	}
	
	public void setFixPositionType(RXN_PositionType fixPositionType) {
	    mFixPositionType = fixPositionType;
	}

	public void setTtff(int value) {
		mTtff = value;
	}
	
	public int getTtff() {
		return mTtff;
	}

	public void setTime(long value) {
		mTime = value;
	}
		
	public long getTime() {
		return mTime;
	}
	
	public void setWifiScanTime(long value) {
		mWifiScanTime = value;
	}
		
	public long getWifiScanTime() {
		return mWifiScanTime;
	}

	@Override
	public boolean equals(Object o) {
		boolean objectsAreEqual = false;

		// Is o null?
		if (o != null) {
			// Are instance references the same?
			if (o == this) {
				objectsAreEqual = true;
			}
			else if (o instanceof RXN_RefLocation_t) {
				/* Compare fields in the RXN_RefLocation_t */
				RXN_RefLocation_t compareRefLocation = (RXN_RefLocation_t)o;
				// Exact == on the doubles and the float, so values that differ in the last bit are
				// unequal.
				if ((getLat() == compareRefLocation.getLat()) &&
					(getLon() == compareRefLocation.getLon()) &&
					(getAlt() == compareRefLocation.getAlt()) &&
					(getUncertainty() == compareRefLocation.getUncertainty()) &&
					(getFixPositionType() == compareRefLocation.getFixPositionType()) &&
					(getTtff() == compareRefLocation.getTtff()) &&
					(getTime() == compareRefLocation.getTime()) &&
					(getWifiScanTime() == compareRefLocation.getWifiScanTime())) {
					objectsAreEqual = true;
				}
			}
		}

		return objectsAreEqual;
	}
	
	@Override
	public int hashCode() {
		// Sums four of the fields that equals compares, so equal objects hash alike. Example: lat
		// 1.5, lon 2.5 and lat 2.5, lon 1.5 with the same alt and uncertainty both sum to the same
		// value and collide.
		Double refLocationValue = getLat() + getLon() + getAlt() + getUncertainty();
		return refLocationValue.hashCode();
	}
	
}
