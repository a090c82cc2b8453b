/*
 * Gathers GPS, Wi-Fi, cell and pressure readings into one shared DataSet and announces each update
 * with a broadcast. Call enable to listen for the three source-ready actions, turn on the wanted
 * sources with the enable methods, then call start. Each time a source broadcasts, onReceive
 * records which source fired and collectData copies the current readings of every enabled source
 * into the DataSet, then sends XYBRID_DATA_SET_AVAILABLE. Listeners read getBroadcastDataType for
 * the trigger and getDataSet for a copy of the data; disable unregisters and shuts every source
 * down.
 */
package com.rensadex.xybridcommonlibrary.datacollector;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.rensadex.xybridcommonlibrary.gps.GpsReceiver;
import com.rensadex.xybridcommonlibrary.sensors.PressureSensorListener;
import com.rensadex.xybridcommonlibrary.telephony.CellSiteInfo;
import com.rensadex.xybridcommonlibrary.telephony.TelephonyListener;
import com.rensadex.xybridcommonlibrary.wifi.WifiReceiver;

/**
 * DataCollector gathers location, radio and sensor data and sends
 * a broadcast whenever a new data set is available.
 * 
 * Before using, enable the desired collectors using enableGps, enableWifi or enableTelephony.
 */
public class DataCollector {
	// *********************************************
	// Constants
	// *********************************************
	private static final String TAG = "DataCollector";
	/**
	 * Action sent after each collectData; the intent carries no extras, so listeners fetch the
	 * data through getDataSet.
	 */
	public static final String XYBRID_DATA_SET_AVAILABLE = "com.rensadex.xybridclientlibrary.DATA_SET_AVAILABLE";
	
	// broadcastDataType values
	public static final int BROADCAST_DATA_TYPE_NONE = 0;
	/**
	 * Stored by onReceive to tell listeners which source triggered the latest data set; it stays
	 * NONE after start until the first source reports.
	 */
	public static final int BROADCAST_DATA_TYPE_GPS = 1;
	public static final int BROADCAST_DATA_TYPE_WIFI = 2;
	public static final int BROADCAST_DATA_TYPE_CELL = 3;
	
	// *********************************************
	// Member Variables
	// *********************************************
	private Context mContext = null;
	private TelephonyListener mTelephonyListener = null;
	private WifiReceiver mWifiReceiver = null;
	private GpsReceiver mGpsReceiver = null;
	private PressureSensorListener mPressureSensor = null;
	private boolean mPressureSensorStarted = false;
	private DataSet mDataSet = null;
	/**
	 * The same Intent instance is reused for every broadcast.
	 */
	private Intent mDataSetAvailableIntent = new Intent(XYBRID_DATA_SET_AVAILABLE);
	
	private boolean mEnabled = false;
	private int mBroadcastDataType = BROADCAST_DATA_TYPE_NONE;
	
	// *********************************************
	// Functions
	// *********************************************
	
	public DataCollector(Context context) {
		mContext = context;
		mDataSet = new DataSet();
		
		mTelephonyListener = new TelephonyListener(mContext);
		mWifiReceiver = new WifiReceiver(mContext);
		mGpsReceiver = new GpsReceiver(mContext);
		mPressureSensor = new PressureSensorListener(mContext);
		mEnabled = false;
	}
	
	public void enable() {
		// Repeated calls do nothing while enabled, so the receiver is registered only once.
		if (mEnabled == false) {
			mEnabled = true;
			
			IntentFilter filter = new IntentFilter(GpsReceiver.XYBRID_GPS_AVAILABLE);
			filter.addAction(WifiReceiver.XYBRID_WIFI_AVAILABLE);
			filter.addAction(TelephonyListener.XYBRID_CELL_AVAILABLE);
			mContext.registerReceiver(mBroadcastReceiver, filter);
		}
	}

	public void disable() {
		// Unregisters only after enable registered the receiver; unregisterReceiver throws
		// IllegalArgumentException for a receiver that is not registered.
		if (mEnabled == true) {
			mEnabled = false;
			
			mContext.unregisterReceiver(mBroadcastReceiver);
			
			disableGps();
			disableWifi();
			disableTelephony();
			stopPressureSensor();
		}
	}
	
	public void enableTelephony() {
		mTelephonyListener.enable();
	}
	
	public void disableTelephony() {
		mTelephonyListener.disable();
	}
	
	public boolean isTelephonyEnabled() {
		return mTelephonyListener.isEnabled();
	}
	
	public void enableWifi() {
		mWifiReceiver.enable();
	}
	
	public void disableWifi() {
		mWifiReceiver.disable();
	}
	
	public boolean isWifiEnabled() {
		return mWifiReceiver.isEnabled();
	}

	public void enableGps() {
		mGpsReceiver.enable();
	}
	
	public void disableGps() {
		mGpsReceiver.disable();
	}
	public void startGps() {
		// Unlike stopGps, this does nothing while GPS is not enabled.
		if(mGpsReceiver.isEnabled()) {
			mGpsReceiver.start();
		}		
	}
	public void stopGps() {
		mGpsReceiver.stop();
	}
	
	public void stopPressureSensor(){
		// Stops the sensor only if the last start reported success.
		if(mPressureSensorStarted == true){
			mPressureSensor.stop();
		}
	}
	
	public void start() {
		Log.d(TAG, "start()");
		
		// Resets the trigger type and empties the data set, so listeners do not see readings from
		// an earlier run.
		setBroadcastDataType(BROADCAST_DATA_TYPE_NONE);
		mDataSet.clear();
		
		if (mGpsReceiver.isEnabled())
			mGpsReceiver.start();
		
		if (mWifiReceiver.isEnabled())
			mWifiReceiver.start();
		
		if (mTelephonyListener.isEnabled())
			mTelephonyListener.start();
		
		// The result decides whether collectData reads pressure and whether stopPressureSensor
		// stops the sensor.
		mPressureSensorStarted = mPressureSensor.start();
	}

	/**
	 * Gather the data and send DataSetAvailable broadcast 
	 */
	private void collectData() {
		Log.d(TAG, "collectData()");
		
		// For a disabled source the data is set to null (for cells, an empty CellSiteInfo), while
		// its collection time keeps its last value.
		if(mGpsReceiver.isEnabled()) {
			mDataSet.setLocation(mGpsReceiver.getLocation());
			mDataSet.setGpsCollectionTime(mGpsReceiver.getCollectionTime());
		}
		else {
			mDataSet.setLocation(null);
		}
		
		if (mWifiReceiver.isEnabled()) {
			mDataSet.setWifiInfoList(mWifiReceiver.getWifiInfoList());
			mDataSet.setWifiCollectionTime(mWifiReceiver.getCollectionTime());
		}
		else {
			mDataSet.setWifiInfoList(null);
		}
		
		// Get default instance of CellSiteInfo
		CellSiteInfo cellSiteInfo = new CellSiteInfo();
		
		if (mTelephonyListener.isEnabled()) {
			mDataSet.setCellInfoList(mTelephonyListener.getCellInfoList());
			
			cellSiteInfo.setPhoneType(mTelephonyListener.getPhoneType());
			cellSiteInfo.setNetworkOperatorName(mTelephonyListener.getNetworkOperatorName());
			cellSiteInfo.setNetworkType(mTelephonyListener.getNetworkType());
			cellSiteInfo.setRoaming(mTelephonyListener.getRoaming());
			cellSiteInfo.setServiceState(mTelephonyListener.getServiceState());
			
			mDataSet.setCellSiteInfo(cellSiteInfo);
		}
		else {
			// fill the cellInfoList with null, but leave cellSiteInfo instantiated but empty
			Log.d(TAG, "TelephonyListener not enabled, cellInfoList is NULL and cellSiteInfo is empty");			
			mDataSet.setCellInfoList(null);
			mDataSet.setCellSiteInfo(cellSiteInfo);
		}
		
		// When the sensor did not start, sensor info from an earlier collection stays in the data
		// set.
		if(mPressureSensorStarted == true){
			SensorInfo sensorInfo = new SensorInfo().setPressure(mPressureSensor.getPressure());		
			mDataSet.setSensorInfo(sensorInfo);
		}
		
		// Broadcast collected data
		if (mDataSet != null) {
			Log.d(TAG, "Send DataSetAvailable broadcast...");
			// sendBroadcast returns before receivers run, so a receiver's later getDataSet call
			// may already see a newer collection.
			mContext.sendBroadcast(mDataSetAvailableIntent);
		}
	}

	public DataSet getDataSet() {
		// Built through the copy constructor, so callers cannot replace the collector's location
		// or lists; list elements are shared.
		return new DataSet(mDataSet);
	}
	
	/**
	 * Synchronized so that a value set on the receiver's thread is visible to readers on other
	 * threads.
	 */
	public synchronized int getBroadcastDataType() {
		return mBroadcastDataType;
	}

	private synchronized void setBroadcastDataType(int broadcastDataType) {
		mBroadcastDataType = broadcastDataType;
	}

        private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(TAG, "onReceive()");
			String action = intent.getAction();
			
			// The three checks are separate ifs; each matching one sets its type and runs
			// collectData.
			if (action.matches(GpsReceiver.XYBRID_GPS_AVAILABLE)) {
				Log.d(TAG, "XYBRID_GPS_AVAILABLE");
				setBroadcastDataType(BROADCAST_DATA_TYPE_GPS);
				collectData();
			}
			if (action.matches(WifiReceiver.XYBRID_WIFI_AVAILABLE)) {
				Log.d(TAG, "XYBRID_WIFI_AVAILABLE");
				setBroadcastDataType(BROADCAST_DATA_TYPE_WIFI);
				collectData();
			}
			if (action.matches(TelephonyListener.XYBRID_CELL_AVAILABLE)) {
				Log.d(TAG, "XYBRID_CELL_AVAILABLE");
				setBroadcastDataType(BROADCAST_DATA_TYPE_CELL);
				collectData();
			}
		}
	};
}
