/*
 * Tracks the device's cellular service state and signal level through a PhoneStateListener, and
 * builds lists of serving and neighbouring cell records on request. A caller first calls enable(),
 * which only takes effect while the last known state is in service, then start(), which registers
 * for service-state and signal-strength changes; a later start() instead re-sends the
 * cell-available broadcast. The callbacks update the fields that the getters and getCellInfoList()
 * read, and each in-service update sends that broadcast so receivers know to fetch cell data.
 * stop() and disable() unregister the listener.
 */
package com.rensadex.xybridcommonlibrary.telephony;

import android.content.Context;
import android.content.Intent;
import android.telephony.NeighboringCellInfo;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;

import com.rensadex.xybridcommonlibrary.datacollector.RadioInfo;
import com.rensadex.xybridcommonlibrary.telephony.cdma.CdmaRadioInfo;
import com.rensadex.xybridcommonlibrary.telephony.gsm.GsmRadioInfo;

import java.util.ArrayList;
import java.util.List;

public class TelephonyListener {

	private static final String TAG = "TelephonyListener";
	public static final String XYBRID_CELL_AVAILABLE = "com.rensadex.xybridclientlibrary.CELL_AVAILABLE";

	// Context used to send broadcasts
	private Context mContext;

	private TelephonyManager mTelephonyManager;
	private int mServiceState;
	private int mNetworkType;
	private boolean mRoaming;
	/**
	 * Last signal level in dBm; 0 means no usable reading, either because the network type was not
	 * handled or the value fell outside -121..-25.
	 */
	private int mRxLev;
	/**
	 * Stays at Java's default 0 until the first service-state callback, so getCellInfoList()
	 * returns null before then because 0 matches neither the GSM nor the CDMA type.
	 */
	private int mPhoneType;
	private String mNetworkOperatorName;

	private boolean mEnabled;
	private boolean mStarted;

	private Intent mCellAvailableIntent;

	public TelephonyListener(Context context) {
		super();
		this.mEnabled = false;
		this.mStarted = false;

		// Save Context variable
		this.mContext = context;

		// Setup Intent
		mCellAvailableIntent = new Intent(XYBRID_CELL_AVAILABLE);

		// Set some state variables
		this.mServiceState = ServiceState.STATE_IN_SERVICE;
		this.mTelephonyManager = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		this.mNetworkType = mTelephonyManager.getNetworkType();
	}

	/**
	 * The constructor assumes in service, so enable() works before any callback; after an
	 * out-of-service callback it does nothing until a later callback reports service again.
	 */
	public void enable() {
		if (mServiceState == ServiceState.STATE_IN_SERVICE) {
			this.mEnabled = true;
		}
	}

	public boolean isEnabled() {
		return this.mEnabled;
	}

	/**
	 * Unregisters first when started, so a disabled instance no longer receives callbacks.
	 */
	public void disable() {
		if (this.isStarted()) {
			this.stop();
		}
		this.mEnabled = false;
	}

	/**
	 * Does nothing without a prior successful enable(). A call while already started does not
	 * register again but re-sends the cell-available broadcast, so callers can ask for a fresh
	 * notification.
	 */
	public void start() {
		// Only act if the telephony manager is available and the listener is enabled
		if (mTelephonyManager != null && this.isEnabled()) {
			if (this.isStarted()) {
				Log.d(TAG, "Sending broadcast cell data available");
				mContext.sendBroadcast(mCellAvailableIntent);
			} else {
				// Add a listener for signal strengths and service state
				mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_SERVICE_STATE
						| PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
				this.mStarted = true;
			}
		}
	}

	/**
	 * Leaves mEnabled unchanged, so start() can register again without another enable().
	 */
	public void stop() {
		if (this.mTelephonyManager != null) {
			mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
			this.mStarted = false;
		}
	}

	public boolean isStarted() {
		return this.mStarted;
	}

	/**
	 * Returns null when the manager is missing, the listener is not started, the phone type is
	 * neither GSM nor CDMA, or collection throws; the exception is logged and swallowed, so a
	 * partly built list is never returned.
	 */
	public List<RadioInfo> getCellInfoList() {
		Log.d(TAG, "+getCellInfoList()");
		List<RadioInfo> cellInfoList = null;
		if (mTelephonyManager != null && this.isStarted()) {
			try {
				if (this.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) {
					cellInfoList = collectGsmCellList();
				} else if (this.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
					cellInfoList = collectCdmaCellList();
				}

			} catch (Exception e) {
				Log.e(TAG, "CellSiteInfo collection error", e);
			}
		}

		Log.d(TAG, "-getCellInfoList()");
		return cellInfoList;
	}

	private List<RadioInfo> collectGsmCellList() {
		Log.d(TAG, "+collectGsmCellList()");
		List<RadioInfo> cellInfoList;
		GsmCellLocation cell;
		String mccmnc;

		cell = (GsmCellLocation) mTelephonyManager.getCellLocation();
		mccmnc = mTelephonyManager.getNetworkOperator();

		// The operator string is split as its first three digits for MCC and the rest for MNC,
		// e.g. "123456" gives 123 and 456; the serving cell's level is the latest mRxLev.
		GsmRadioInfo servingCell = new GsmRadioInfo(Integer.parseInt(mccmnc
				.substring(0, 3)), Integer.parseInt(mccmnc.substring(3)),
				cell.getLac(), cell.getCid(), getRxLev());

		Log.d(TAG, "servingCell cellID = " + servingCell.getCid());

		cellInfoList = new ArrayList<RadioInfo>();
		cellInfoList.add(servingCell);

		// Grab all the neighboring cell information
		List<NeighboringCellInfo> neighboringCellList = mTelephonyManager
				.getNeighboringCellInfo();

		// Iterate over all the neighboring cells
		int cellID;
		int rxLev;
		int lac;
		// Each neighbour reuses the serving cell's MCC and MNC, since only LAC, cell ID and RSSI
		// come from the neighbour entry.
		for (NeighboringCellInfo neighboringCell : neighboringCellList) {
			cellID = neighboringCell.getCid();
			rxLev = neighboringCell.getRssi();

			// Don't add the cell to the list if one of the values is listed as
			// unknown
			if ((cellID == NeighboringCellInfo.UNKNOWN_CID)
					|| (rxLev == NeighboringCellInfo.UNKNOWN_RSSI)) {
				continue;
			}

			// Calculate the received signal strength
			if ((neighboringCell.getNetworkType() == TelephonyManager.NETWORK_TYPE_GPRS)
					|| (neighboringCell.getNetworkType() == TelephonyManager.NETWORK_TYPE_EDGE)) {
				// For example an RSSI of 20 gives 2*20-113 = -73 dBm.
				rxLev = 2 * rxLev - 113; // in terms of dBm
			} else { // Assume CDMA
				// For example an RSSI of 40 gives -115+40 = -75 dBm.
				rxLev = -115 + rxLev; // in terms of dBm
			}

			// Get the Location Area Code
			lac = neighboringCell.getLac();

			// Add a new entry to the list
			cellInfoList.add(new GsmRadioInfo(servingCell.getMcc(), servingCell
					.getMnc(), lac, cellID, rxLev));
		}

		Log.d(TAG, "-collectGsmCellList()");
		return cellInfoList;
	}

	private List<RadioInfo> collectCdmaCellList() {
		CdmaCellLocation cell;
		List<RadioInfo> cellInfoList;

		cell = (CdmaCellLocation) mTelephonyManager.getCellLocation();

		CdmaRadioInfo servingCell = new CdmaRadioInfo();

		servingCell.setNid(cell.getNetworkId());
		servingCell.setSid(cell.getSystemId());
		servingCell.setBaseId(cell.getBaseStationId());
		servingCell.setRxLev(getRxLev());

		// Base lat/lon are given in units of 0.25 seconds
		if (cell.getBaseStationLatitude() != Integer.MAX_VALUE) {
			servingCell.setBaseLat(cell.getBaseStationLatitude()
					/ (60.0 * 60.0 * 4.0));
		}
		if (cell.getBaseStationLongitude() != Integer.MAX_VALUE) {
			servingCell.setBaseLon(cell.getBaseStationLongitude()
					/ (60.0 * 60.0 * 4.0));
		}

		cellInfoList = new ArrayList<RadioInfo>();
		cellInfoList.add(servingCell);

		return cellInfoList;
	}

	// Create a PhoneStateListener
	private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {

		// Re-reads phone type, network type and operator name from the manager on each service
		// change, so those getters show the values from the latest callback.
		@Override
		public void onServiceStateChanged(ServiceState serviceState) {
			Log.d(TAG, "onServiceStateChanged");
			
			mServiceState = serviceState.getState();
			mPhoneType = mTelephonyManager.getPhoneType();
			mNetworkType = mTelephonyManager.getNetworkType();

			mNetworkOperatorName = mTelephonyManager.getNetworkOperatorName();
			mRoaming = serviceState.getRoaming();

			// Going out of service clears the enabled flag. The listener stays registered, so the
			// state follows when service returns and enable() can succeed again.
			if (mServiceState != ServiceState.STATE_IN_SERVICE) {
				// Stop reporting while out of service
				mEnabled = false;
			} else {
				//Notify that cell data is available
				Log.d(TAG, "Sending broadcast cell data available");
				mContext.sendBroadcast(mCellAvailableIntent);
			}

		}

		@Override
		public void onSignalStrengthsChanged(SignalStrength signalStrength) {
			Log.d(TAG, "onSignalStrengthsChanged for 2.1+");

			switch (mNetworkType) {
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_UMTS:
			case TelephonyManager.NETWORK_TYPE_HSDPA:
			case TelephonyManager.NETWORK_TYPE_HSUPA:
			case TelephonyManager.NETWORK_TYPE_HSPA:
				// For example a GSM level of 10 gives -113+20 = -93 dBm; the level 99 gives 85,
				// which the bounds check below turns into 0.
				mRxLev = -113 + 2 * signalStrength.getGsmSignalStrength();
				Log.d(TAG, "GSM signal strength = " + Integer.toString(mRxLev));
				break;
			case TelephonyManager.NETWORK_TYPE_CDMA:
				mRxLev = signalStrength.getCdmaDbm();
				Log.d(TAG, "CDMA signal strength = " + Integer.toString(mRxLev));
				break;
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
				mRxLev = signalStrength.getEvdoDbm();
				Log.d(TAG, "EVDO signal strength = " + Integer.toString(mRxLev));
				break;
			default:
				Log.d(TAG, "Could not get signal strength");
				mRxLev = 0;
				break;
			}

			// Readings outside -121..-25 dBm are stored as 0, the same value used when the network
			// type is not handled.
			if ((mRxLev < -121) || (mRxLev > -25)) {
				Log.d(TAG, "RxLev out of bounds=" + mRxLev);
				Log.d(TAG, "Setting RxLev to 0");
				mRxLev = 0;
			}

		}
	};

	public int getPhoneType() {
		return mPhoneType;
	}

	public String getNetworkOperatorName() {
		return mNetworkOperatorName;
	}

	public int getNetworkType() {
		return mNetworkType;
	}

	public int getServiceState() {
		return mServiceState;
	}

	public boolean getRoaming() {
		return mRoaming;
	}

	public int getRxLev() {
		return mRxLev;
	}

}
