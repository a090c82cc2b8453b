package com.rensadex.xybridcommonlibrary.datacollector;

/**
 * RadioInfoType enumeration is used to identify the type of RadioInfo.
 */
public enum RadioInfoType {
	RADIO_TYPE_NONE("none"),
	RADIO_TYPE_WIFI("wifi"),
	RADIO_TYPE_GSM("gsm"),
	RADIO_TYPE_CDMA("cdma"),
	RADIO_TYPE_SENSOR("sensor");
	
	private String name;
	private RadioInfoType(String name) {
		this.name = name;
	}
	
	/**
	 * This returns the lowercase label, such as "wifi"; name() still returns the constant's name.
	 */
	@Override
	public String toString() {
		return name;
	}
}
