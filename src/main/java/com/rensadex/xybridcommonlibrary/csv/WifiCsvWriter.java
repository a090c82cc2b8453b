/*
 * Writes Wi-Fi observations as CSV text: open adds a "#" preamble and a column header when
 * getLength() returns 0, and writeInfo appends one row per observation. Each row starts with
 * whatever the base class writeLocation writes, followed by the Wi-Fi columns. open must be called
 * before writeInfo.
 */
package com.rensadex.xybridcommonlibrary.csv;

import com.rensadex.xybridcommonlibrary.datacollector.RadioInfo;
import com.rensadex.xybridcommonlibrary.location.RXN_RefLocation_t;
import com.rensadex.xybridcommonlibrary.wifi.WifiRadioInfo;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Wrapper class for writing Wifi observations to a file
 */
public class WifiCsvWriter extends CsvWriter {
	// *********************************************
	// Functions
	// *********************************************
	protected WifiCsvWriter() {
		super();
	}

	@Override
	public void open(String filePath, String filename, boolean append) throws FileNotFoundException, IOException {
		super.open(filePath, filename, append);

		// The header is written only when getLength() is 0, so reopening in append mode a file
		// that already has content does not repeat it.
		if (getLength() == 0) {
			StringBuffer sb = new StringBuffer();
			sb.append("# Filename : ").append(filename).append(LINE_BREAK);
			sb.append("# Version : ").append(Integer.toString(VERSION)).append(LINE_BREAK);
			sb.append("# Network Type : WIFI").append(LINE_BREAK);
			sb.append("# Comments : ").append(LINE_BREAK);
	
			sb.append("UTC").append(',');
			sb.append("LAT").append(',');
			sb.append("LON").append(',');
			sb.append("ALT").append(',');
			sb.append("UNCERTAINTY").append(',');
			sb.append("OBSERVATION_TYPE").append(',');
			sb.append("MAC").append(',');
			sb.append("RXLEV").append(',');
			sb.append("SSID").append(',');
			sb.append("SPEED").append(',');
			sb.append("TYPE").append(LINE_BREAK);
			
			super.write(sb.toString());
		}
	}
	
	/**
	 * Write the Wifi Radio and Location information
	 * @param utc - timestamp
	 * @param location - location record to write
	 * @param radioInfo - Wifi observation data
	 * @throws IOException 
	 */
	@Override
	public void writeInfo(long utc, RXN_RefLocation_t location, RadioInfo radioInfo) throws IOException {
		super.writeLocation(utc, location);
		
		// Any RadioInfo that is not a WifiRadioInfo throws ClassCastException here.
		WifiRadioInfo wifiInfo = (WifiRadioInfo)radioInfo;
		
		super.write(wifiInfo.getMacAddress());
		super.write(",");
		super.write(wifiInfo.getRxLev().toString());
		super.write(",");
		// Only the SSID goes through escapeCsv; MAC, level, speed and type are written exactly as
		// returned.
		super.write(escapeCsv(wifiInfo.getSsid()));
		super.write(",");
		super.write(wifiInfo.getLinkSpeed().toString());
		super.write(",");
		// The comma before TYPE is always written, so a row with an empty type ends in an empty
		// last field and keeps the same column count as the header.
		if (wifiInfo.getType().length() > 0) {
			super.write(wifiInfo.getType());
		}
		super.write(LINE_BREAK);
	}
}
