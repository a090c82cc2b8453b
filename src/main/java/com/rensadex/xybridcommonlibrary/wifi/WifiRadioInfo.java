/*
 * Holds one Wi-Fi access point reading as a RadioInfo tagged with the Wi-Fi radio type. Every
 * constructor and setter keeps the four fields non-null: a null string becomes "", a null link
 * speed becomes 0, and an unrecognized type becomes "".
 */
package com.rensadex.xybridcommonlibrary.wifi;

import com.rensadex.xybridcommonlibrary.datacollector.RadioInfo;
import com.rensadex.xybridcommonlibrary.datacollector.RadioInfoType;

public class WifiRadioInfo extends RadioInfo {
	/** The MAC address of the WiFi access point */
	private String mMacAddress;
	/** The link speed in Mbps */
	private Integer mLinkSpeed;
	/** The Service Set Identifier */
	private String mSsid;
	/** The type of Wi-Fi */
	private String mType;
	
	/**
	 * A class to represent Wi-Fi access point radio information
	 */
	public WifiRadioInfo() {
		// All four defaults give an empty MAC, so any two instances built this way are equal under
		// equals.
		this("", 0, 0, "", "");
	}
	
	public WifiRadioInfo(String macAddress) {
		this(macAddress, 0, 0, "", "");
	}
	
	public WifiRadioInfo(String macAddress, Integer rxLev, Integer linkSpeed, String ssid, String type) {
		setRadioType(RadioInfoType.RADIO_TYPE_WIFI);
		setMacAddress(macAddress);
		setRxLev(rxLev);
		setLinkSpeed(linkSpeed);
		setSsid(ssid);
		setType(type);
	}
	
	/**
	 * Values are copied through the setters, so they are normalized again.
	 */
	public WifiRadioInfo(WifiRadioInfo wifiInfo) {
		setRadioType(wifiInfo.getRadioType());
		setMacAddress(wifiInfo.getMacAddress());
		setRxLev(wifiInfo.getRxLev());
		setLinkSpeed(wifiInfo.getLinkSpeed());
		setSsid(wifiInfo.getSsid());
		setType(wifiInfo.getType());
	}
	
	/** Setters and getters ---------------------------------------*/
	public void setMacAddress(String macAddress) {
		mMacAddress = (macAddress == null) ? "" : macAddress;
	}
	
	public String getMacAddress() {
		return mMacAddress;
	}
	
	public void setLinkSpeed(Integer linkSpeed) {
		mLinkSpeed = (linkSpeed == null) ? 0 : linkSpeed;
	}
	
	public Integer getLinkSpeed() {
		return mLinkSpeed;
	}
		
	public void setSsid(String ssid) {
		mSsid = (ssid == null) ? "" : ssid;
	}
	
	public String getSsid() {
		return mSsid;
	}
	
	public void setType(String type) {
		if (type != null) {
			// The match is case-sensitive, so "n" or "AC" is stored as "".
			if (type.equals("A") || type.equals("B") || type.equals("G") || type.equals("N")) {
				mType = type;
			} else {
				mType = "";
			}
		} else {
			mType = "";
		}
	}
	
	public String getType() {
		return mType;
	}
	
	/** Override general class functions --------------------------*/
	@Override
	public boolean equals(Object another) {
		if((another == null || !(another instanceof WifiRadioInfo))) {
			return false;
		}
		
		if (another == this) {
			return true;
		}
		
		WifiRadioInfo wifiInfo = (WifiRadioInfo)another;
		// Only the MAC address counts, so two scans of the same access point with different signal
		// levels are equal; getMacAddress cannot be null here.
		return (this.getMacAddress().equals(wifiInfo.getMacAddress()));
	}
	
	@Override
	public int hashCode() {
		// Hashing the MAC keeps hashCode consistent with equals for sets and maps.
		return getMacAddress().hashCode();
	}

} // end of WifiRadioInfo class
