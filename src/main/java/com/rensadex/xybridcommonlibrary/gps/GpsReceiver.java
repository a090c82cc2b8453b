/*
 * Collects GPS fixes from the platform LocationManager for a caller that polls them. A caller
 * enables the receiver and then starts it, which registers a location listener and a GNSS status
 * callback; stop or disable removes both. Each fix overwrites the shared mRxLocation, stamps
 * mCollectionTime, sets mLocationAvail and sends the GPS_AVAILABLE broadcast. getLocation then
 * hands out a copy of that fix once. A status change away from AVAILABLE, a disabled provider or a
 * GNSS stop clears the stored fix, and the first-fix callback supplies the time to first fix that
 * later fixes carry.
 */
package com.rensadex.xybridcommonlibrary.gps;

import android.content.Context;
import android.content.Intent;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.util.Log;

import com.rensadex.xybridcommonlibrary.location.RXN_RefLocation_t;
import com.rensadex.xybridcommonlibrary.location.RXN_RefLocation_t.RXN_PositionType;

public class GpsReceiver
{
	private final static String TAG = "GpsReceiver";
	/**
	 * Action of the broadcast sent after every fix, so receivers know getLocation has something
	 * new to return.
	 */
	public static final String XYBRID_GPS_AVAILABLE = "com.rensadex.xybridclientlibrary.GPS_AVAILABLE";
			
	/* Private data members */
	private Context			mContext = null;
	private boolean         mEnabled = false;
	private boolean         mStarted = false;
	private LocationManager mLocationManager = null;
	private int             mGpsTtff = 0;
	/**
	 * Set by each fix and cleared when getLocation consumes it or when the provider stops, so one
	 * fix is returned at most once.
	 */
	private boolean			mLocationAvail = false;
	/**
	 * Wall-clock milliseconds when the latest fix arrived; getLocation zeroes it when it finds no
	 * new fix.
	 */
	private long			mCollectionTime = 0;
	private int				mGpsStatus = LocationProvider.TEMPORARILY_UNAVAILABLE;
	
	private Intent			mGpsAvailableIntent = new Intent(XYBRID_GPS_AVAILABLE);
	
	/**
	 * Single buffer that the listener overwrites in place; getLocation hands out copies of it.
	 */
	RXN_RefLocation_t       mRxLocation;
	
	public GpsReceiver(Context context)
	{		
		Log.d(TAG, "Creating Location Service");
		mContext = context;
		
		mLocationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
		mRxLocation = new RXN_RefLocation_t();
	}
	
	public RXN_RefLocation_t getLocation()
	{
		/* Get local copy of last good location */
		RXN_RefLocation_t refLocation = null;
		// A copy is returned so later fixes that overwrite mRxLocation don't change what the
		// caller holds. Example: two calls with one fix between them return a location, then null.
		if ( mLocationAvail == true ) {
			mLocationAvail = false;
			refLocation = new RXN_RefLocation_t(mRxLocation);
		}
		else {
			mCollectionTime = 0;
		}
		return refLocation;
	}
	
	public void enable()
	{
		mEnabled = true;
	}
	
	public boolean isEnabled()
	{
		return mEnabled;
	}
	
	public void disable()
	{
		// Listeners are removed before the flag is cleared so a disabled receiver keeps no
		// registrations.
		if ( isStarted() ) {
			stop();
		}
		mEnabled = false;
	}
	
	public void start()
	{
		/* Conditional to keep from adding more than one listener */
		if (( !isStarted() ) && ( isEnabled() )) {
			// Reached only after enable(); calling start before enable does nothing.
			Log.d(TAG, "GPS Receiver Started");
		
			mStarted = true;
			// Reset so a new session does not report the previous session's time to first fix. It
			// is set again only on the first-fix callback.
			mGpsTtff = 0;
			mRxLocation.clear();
			
			/* Setup LocationListeners to receive GPS updates */
			mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mLocationListener);
			mLocationManager.registerGnssStatusCallback(mGnssStatusCallback);
		}
	}
	
	public boolean isStarted()
	{
		return mStarted;
	}
	
	public void stop()
	{
		// A stop without a prior start, or a repeated stop, does nothing.
		if ( mStarted ) {
			Log.d(TAG, "GPS Receiver Stopped");
			
			mStarted = false;

			/* Stop LocationListeners for GPS updates */
			mLocationManager.unregisterGnssStatusCallback(mGnssStatusCallback);
			mLocationManager.removeUpdates(mLocationListener);
		}
	}
	
	public long getCollectionTime()
	{
		return mCollectionTime;
	}
	
	private LocationListener mLocationListener = new LocationListener()
	{
		public void onLocationChanged(Location loc)
		{
			Log.d(TAG, "onLocationChanged");
			
			Log.d(TAG, "Getting location fix data from GPS");
			
			// Every field except wifi scan time is overwritten; that one keeps whatever value it
			// already had.
			mRxLocation.setFixPositionType(RXN_PositionType.GPS);
			mRxLocation.setLat(loc.getLatitude());
			mRxLocation.setLon(loc.getLongitude());
			mRxLocation.setAlt(loc.getAltitude());
			mRxLocation.setUncertainty(loc.getAccuracy());
			// Stays 0 on fixes that arrive before the first-fix callback has been handled.
			mRxLocation.setTtff(mGpsTtff);
			mRxLocation.setTime(loc.getTime());
			
			mCollectionTime = System.currentTimeMillis();
			mLocationAvail = true;

			Log.d(TAG, "Lat = " + Double.toString(mRxLocation.getLat()));
			Log.d(TAG, "Lon = " + Double.toString(mRxLocation.getLon()));
			Log.d(TAG, "Alt = " + Double.toString(mRxLocation.getAlt()));
			Log.d(TAG, "Uncertainty = " + Float.toString(mRxLocation.getUncertainty()));
			Log.d(TAG, "TTFF = " + Integer.toString(mRxLocation.getTtff()));
			
			/* Broadcast that GPS is available */
			mContext.sendBroadcast(mGpsAvailableIntent);		
		}

		public void onStatusChanged(String provider, int status, Bundle extras)
		{
			Log.d(TAG, "onStatusChanged");
			mGpsStatus = status;
			// Any status other than AVAILABLE drops the stored fix, so getLocation returns null
			// until the next fix.
			if(mGpsStatus != LocationProvider.AVAILABLE) {
				Log.d(TAG, "mGpsStatus != LocationProvider.AVAILABLE");
				mRxLocation.clear();
				mLocationAvail = false;
			}
			
		}

		public void onProviderEnabled(String provider)
		{
			
		}

		public void onProviderDisabled(String provider)
		{
			Log.d(TAG, "onProviderDisabled");
			mRxLocation.clear();
			mLocationAvail = false;
			mGpsStatus = LocationProvider.OUT_OF_SERVICE;
		}
	};
	
	private GnssStatus.Callback mGnssStatusCallback = new GnssStatus.Callback() {
		@Override
		public void onStopped() {
			Log.d(TAG, "GNSS stopped");
			// Same reset as a disabled provider: the fix is dropped and the status is set to out
			// of service.
			mRxLocation.clear();
			mLocationAvail = false;
			mGpsStatus = LocationProvider.OUT_OF_SERVICE;
		}

		@Override
		public void onFirstFix(int ttffMillis) {
			Log.d(TAG, "GNSS first fix");
			
			/* Get GPS TTFF */
			Log.d(TAG, "Updating GPS TTFF");
			// Later fixes copy this value into their ttff field; it stays until the next start
			// resets it.
			mGpsTtff = ttffMillis;
			Log.d(TAG, "mGpsTtff = " + Integer.toString(mGpsTtff));
		}
	};
}
