package com.rensadex.xybridcommonlibrary.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.rensadex.xybridcommonlibrary.datacollector.RadioInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WifiReceiver {
	private static final String TAG = "WifiReceiver";
	
	/** indicates to Xybrid that Wifi data is available */
	public static final String XYBRID_WIFI_AVAILABLE = "com.rensadex.xybridclientlibrary.WIFI_AVAILABLE";
	/** Maximum received signal level */
	public static final int MAXIMUM_RX_LEV = -21;
	
	/** state to indicate whether the receiver is enabled or not */
	private boolean mEnabled = false;
	/** state to indicate whether the receiver is started or not */
	private boolean mStarted = false;
	/** indicator that a scan is available */
	private boolean mScanAvail = false;
	/** The list of WiFi data */
	private List<RadioInfo> mWifiInfoList = null;
	/** The time of the last collection */
	private long mCollectionTime = 0L;
	
	/** The application context */
	private Context mContext;
	/** A reference to the WiFi manager */
	private WifiManager mWifiManager;
	/** Indicates to Xybrid that wifi data is available */
	private Intent mWifiAvailableIntent = new Intent(XYBRID_WIFI_AVAILABLE);
	
	/** 
	 * Handles broadcasts regarding Wifi
	 * Notifies any listening components that Wifi data is available
	 */
	private BroadcastReceiver mWifiReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context c, Intent intent) {
			Log.d(TAG, "onReceive()");
            // A scan has finished, so the receiver is no longer started. The results are marked
            // available and collected straight away.
            if (intent.filterEquals(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION))) {
            	Log.d(TAG, "SCAN_RESULTS_AVAILABLE_ACTION");
            	mStarted = false;
            	mScanAvail = true;
            	collectWifiInfoList();
            } 
            if (intent.filterEquals(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION))) {
            	Log.d(TAG, "WIFI_STATE_CHANGED_ACTION");
            	// If Wifi is switched off, the receiver is unregistered and any pending scan is
            	// dropped, so getWifiInfoList returns null until Wifi is re-enabled.
            	if (!mWifiManager.isWifiEnabled()) { 	// Is Wifi disabled
            		disable();
            		mScanAvail = false;
            	}
            }
		}
	};
	
	/**
	 * Constructor for a WifiReceiver.  Although this class collects Wifi data, it is doing 
	 * so for another class that will use it.  Therefore, this class will send a broadcast 
	 * when the data is available.
	 */
	public WifiReceiver(Context context) {
		mContext = context;
		mWifiManager = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
	}
	
	/**
	 * Enables the broadcast receiver for Wifi actions
	 * if Wifi is enabled
	 */
	public void enable() {
		// mEnabled keeps the receiver from being registered twice. Nothing is registered while
		// Wifi is off.
		if (!isEnabled()) {
			if (mWifiManager.isWifiEnabled()) {
				Log.d(TAG, "Wifi Receiver Started");
				mEnabled = true;
				IntentFilter filter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
				filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
				mContext.registerReceiver(mWifiReceiver, filter);
			}
		}
	}
	
	public boolean isEnabled() {
		return mEnabled;
	}
	
	/**
	 * Disables the broadcast receiver for Wifi actions
	 * and stops the Wifi collection process
	 */
	public void disable() {
		if (isStarted()) {
			mStarted = false;
		}
		// The receiver is only unregistered if it was registered. Unregistering an unregistered
		// receiver throws IllegalArgumentException.
		if (isEnabled()) {
			Log.d(TAG, "Wifi Receiver Stopped");
			mEnabled = false;
			mContext.unregisterReceiver(mWifiReceiver);
		}
	}
	
	/**
	 * Start a wifi scan activity if it has been
	 * enabled
	 */
	public void start() {
		// The scan runs asynchronously. Its results arrive later as a
		// SCAN_RESULTS_AVAILABLE_ACTION broadcast.
		if (mWifiManager.isWifiEnabled() && isEnabled()) {
    		mStarted = true;
    		mWifiManager.startScan();
    	}
	}
	
	/**
	 * Am I started?
	 */
	public boolean isStarted() {
		return mStarted;
	}
	
	/**
	 * Collects the latest list of WiFi data
	 */
	public void collectWifiInfoList() {
		if (mScanAvail && (mWifiManager != null)) {
			if (!mWifiManager.isWifiEnabled()) {
				mScanAvail = false;
			} else {
				List<ScanResult> scanList = mWifiManager.getScanResults();
				if (scanList != null) {
					WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
					mWifiInfoList = new ArrayList<RadioInfo>();
					for (ScanResult result : scanList) {
						// Ad-hoc (IBSS) networks are skipped.
						if (!result.capabilities.contains("[IBSS]")) {
							WifiRadioInfo info = new WifiRadioInfo();
							info.setMacAddress(result.BSSID);
							info.setSsid(result.SSID);
							info.setRxLev(result.level);
							Log.d(TAG,
									"SSID/MAC/RXLEV = " + 
									info.getSsid() + "/" + 
									info.getMacAddress() + "/" + 
									info.getRxLev());
							// Only the access point we are connected to gets a link speed. The
							// others keep the default 0.
							if (wifiInfo.getBSSID() != null) {
								if (info.getMacAddress().compareTo(wifiInfo.getBSSID()) == 0) {
									info.setLinkSpeed(wifiInfo.getLinkSpeed());
								}
							}
							mWifiInfoList.add(info);
						}
					}
					// The time is stamped and the broadcast sent only when a new list was built.
					mCollectionTime = System.currentTimeMillis();
					Log.d(TAG, "Sending broadcast wifi data available");
					mContext.sendBroadcast(mWifiAvailableIntent);
				} else {
					// No list came with this scan, so there is nothing new to hand out.
					mScanAvail = false;
				}
			}
		}
	}
	
	/**
	 * Returns the latest set of Wifi data and clears the 
	 * data stored so that new scans can be performed
	 */
	public List<RadioInfo> getWifiInfoList() {
		List<RadioInfo> wifiInfoList;
		
		// Each scan can be read once. A later call before the next scan returns null and resets
		// the collection time to 0.
		if (mScanAvail) {
			mScanAvail = false;
			wifiInfoList = new ArrayList<RadioInfo>();
			wifiInfoList.addAll(mWifiInfoList);
			// The copy is sorted by RadioInfo's natural ordering. The stored list itself is left
			// unchanged.
			Collections.sort(wifiInfoList);
		} else {
			mCollectionTime = 0L;
			wifiInfoList = null;
		}
		
		return wifiInfoList;
	}
	
	
	/**
	 * Returns the last time a collection was taken
	 */
	public long getCollectionTime() {
		return mCollectionTime;
	}
}
