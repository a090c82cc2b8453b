/*
 * Holds one snapshot of a phone's cell service: service state, network type, roaming flag, phone
 * type and operator name, each set through a plain setter. A new or cleared object reads as out of
 * service, unknown network, home, no phone type and an empty operator name. The copy constructor
 * takes over every field from another instance, and the three string getters turn the integer
 * codes into fixed labels for display or logging.
 */
package com.rensadex.xybridcommonlibrary.telephony;

import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

public class CellSiteInfo {

	private int mServiceState;
	private int mNetworkType;
	private boolean mRoaming;
	private int mPhoneType;

	private String mNetworkOperatorName;

	public CellSiteInfo() {
		// Start in a cleared state
		clear();
	}

	/**
	 * Copies each field through the source's getters; a null source gives the same cleared state
	 * as the no-argument constructor instead of throwing.
	 */
	public CellSiteInfo(CellSiteInfo source) {
		if (source == null) {
			clear();
		} else {
			this.mServiceState = source.getServiceState();
			this.mNetworkType = source.getNetworkType();
			this.mRoaming = source.getRoaming();
			this.mPhoneType = source.getPhoneType();
			this.mNetworkOperatorName = source.getNetworkOperatorName();
		}
	}

	/**
	 * Resets every field to its "nothing known" value; the operator name becomes an empty string
	 * rather than null, so callers can concatenate it without a null check.
	 */
	public void clear() {
		this.mServiceState = ServiceState.STATE_OUT_OF_SERVICE;
		this.mNetworkType = TelephonyManager.NETWORK_TYPE_UNKNOWN;
		this.mRoaming = false;
		this.mPhoneType = TelephonyManager.PHONE_TYPE_NONE;

		this.mNetworkOperatorName = "";
	}

	public int getPhoneType() {
		return mPhoneType;
	}

	public void setPhoneType(int phoneType) {
		this.mPhoneType = phoneType;
	}

	public String getNetworkOperatorName() {
		return mNetworkOperatorName;
	}

	public void setNetworkOperatorName(String networkOperatorName) {
		this.mNetworkOperatorName = networkOperatorName;
	}

	public int getNetworkType() {
		return mNetworkType;
	}

	public void setNetworkType(int networkType) {
		this.mNetworkType = networkType;
	}

	/**
	 * Only the nine listed network codes get a name; any other code, including
	 * NETWORK_TYPE_UNKNOWN and network types not listed here, yields "UNKNOWN".
	 */
	public String getNetworkTypeString() {
		String networkTypeString;

		switch (mNetworkType) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
			networkTypeString = "GPRS";
			break;
		case TelephonyManager.NETWORK_TYPE_EDGE:
			networkTypeString = "EDGE";
			break;
		case TelephonyManager.NETWORK_TYPE_UMTS:
			networkTypeString = "UMTS";
			break;
		case TelephonyManager.NETWORK_TYPE_CDMA:
			networkTypeString = "CDMA";
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
			networkTypeString = "EVDO_0";
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
			networkTypeString = "EVDO_A";
			break;
		case TelephonyManager.NETWORK_TYPE_HSDPA:
			networkTypeString = "HSDPA";
			break;
		case TelephonyManager.NETWORK_TYPE_HSPA:
			networkTypeString = "HSPA";
			break;
		case TelephonyManager.NETWORK_TYPE_HSUPA:
			networkTypeString = "HSUPA";
			break;
		default:
			networkTypeString = "UNKNOWN";
			break;

		}
		return networkTypeString;
	}

	public int getServiceState() {
		return mServiceState;
	}

	public void setServiceState(int serviceState) {
		this.mServiceState = serviceState;
	}

	/**
	 * Covers the four ServiceState constants; any other integer passed to setServiceState reads as
	 * "UNKNOWN".
	 */
	public String getServiceStateString() {
		String serviceStateString;

		switch (mServiceState) {
		case ServiceState.STATE_IN_SERVICE:
			serviceStateString = "IN SERVICE";
			break;
		case ServiceState.STATE_OUT_OF_SERVICE:
			serviceStateString = "OUT OF SERVICE";
			break;
		case ServiceState.STATE_EMERGENCY_ONLY:
			serviceStateString = "EMERGENCY ONLY";
			break;
		case ServiceState.STATE_POWER_OFF:
			serviceStateString = "POWER OFF";
			break;
		default:
			serviceStateString = "UNKNOWN";
			break;
		}

		return serviceStateString;
	}

	public boolean getRoaming() {
		return mRoaming;
	}

	public void setRoaming(boolean roaming) {
		this.mRoaming = roaming;
	}

	/**
	 * A cleared object reports "HOME", since clearing sets the roaming flag to false.
	 */
	public String getRoamingString() {
		return mRoaming ? "ROAMING" : "HOME";
	}
}
