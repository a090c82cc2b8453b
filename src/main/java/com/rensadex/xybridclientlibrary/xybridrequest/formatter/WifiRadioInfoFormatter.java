package com.rensadex.xybridclientlibrary.xybridrequest.formatter;

import com.rensadex.xybridcommonlibrary.datacollector.RadioInfo;
import com.rensadex.xybridcommonlibrary.wifi.WifiRadioInfo;

public class WifiRadioInfoFormatter implements RadioInfoFormatter {
	
	private WifiRadioInfo wifiInfo;
	
	/**
	 * Create a Wifi formatter for a RadioInfo object. 
	 * 
	 * @param radioInfo RadioInfo object. This must be an instance of WifiRadioInfo.
	 * @throws IllegalArgumentException 
	 */
	protected WifiRadioInfoFormatter(RadioInfo radioInfo) throws IllegalArgumentException
	{
		// Rejects null and any RadioInfo that is not a WifiRadioInfo.
		if (radioInfo == null || radioInfo instanceof WifiRadioInfo == false)
			throw new IllegalArgumentException();
		else
			this.wifiInfo = (WifiRadioInfo)radioInfo;
	}

	/*
	 * Returns the one-line String representation of a WifiRadioInfo object to be used in a url String for the request
	 * to the XYBRID-M server. If any of the objects are not set, they are omitted from the returned string. 
	 * 
	 * @Override
	 *  
	 */
	public String toString() {
		StringBuilder outputUrlString = new StringBuilder();
		outputUrlString.append("ctype:wifi");

		// Each field is appended only when set: null means unset, and an empty type is also
		// skipped. The SSID is never part of this output. With nothing set the result is just
		// "ctype:wifi".
		if (wifiInfo.getMacAddress() != null)
		{
			outputUrlString.append(";").append("mac:").append(wifiInfo.getMacAddress());
		}
		if (wifiInfo.getRxLev() != null)
		{
			outputUrlString.append(";").append("rssi:").append(wifiInfo.getRxLev());
		}
		if (wifiInfo.getLinkSpeed() != null)
		{
			outputUrlString.append(";").append("speed:").append(wifiInfo.getLinkSpeed());
		}
		if (wifiInfo.getType() != null && wifiInfo.getType().length() > 0)
		{
			outputUrlString.append(";").append("type:").append(wifiInfo.getType());
		}
		
		return outputUrlString.toString();
	}

}
