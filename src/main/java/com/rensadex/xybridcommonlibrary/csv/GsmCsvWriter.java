package com.rensadex.xybridcommonlibrary.csv;

import com.rensadex.xybridcommonlibrary.datacollector.RadioInfo;
import com.rensadex.xybridcommonlibrary.location.RXN_RefLocation_t;
import com.rensadex.xybridcommonlibrary.telephony.gsm.GsmRadioInfo;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * This writer can write the GSM message which is in the following format to File:
 * UTC LAT LON ALT UNCERTAINTY OBSERVATION_TYPE MCC MNC LAC CID RXLEV TA
 * and writes a header as
 * # Filename : filename
 * # Version : 3
 * # Network Type : GSM
 * # Comments : 
 * UTC,LAT,LON,ALT,UNCERTAINTY,OBSERVATION_TYPE,MCC,MNC,LAC,CID,RXLEV,TA
 * 
 */
public class GsmCsvWriter extends CsvWriter {
	
	private GsmRadioInfo mCacheGsmInfo;
	
	private String mCacheGsmString;
	
	private StringBuilder mSb;
	
	
	/**
	 * Protected constructor.  Use CsvWriter.getCsvWriter() to create a CsvWriter.
	 * 
	 */
	protected GsmCsvWriter() {
		super();
	}
	
	
	@Override
	public void open(String filePath, String filename, boolean append) 
			throws FileNotFoundException, IOException {
		super.open(filePath, filename, append);
		
		// A fresh identity cache on every open, so values from a previously opened file are never
		// compared against.
		mCacheGsmInfo = new GsmRadioInfo();
		mCacheGsmString = null;
		mSb = new StringBuilder();
		
		// Checked after super.open, so a file truncated with append == false gets the header
		// again, while appending to a non-empty file does not repeat it.
		if (this.getLength() == 0)
		{
			StringBuffer sb = new StringBuffer();
			sb.append("# Filename : ").append(filename).append(LINE_BREAK);					
			sb.append("# Version : ").append(Integer.toString(VERSION)).append(LINE_BREAK);
			sb.append("# Network Type : GSM").append(LINE_BREAK);
			sb.append("# Comments : ").append(LINE_BREAK);
			sb.append("UTC,LAT,LON,ALT,UNCERTAINTY,OBSERVATION_TYPE,MCC,MNC,LAC,CID,RXLEV,TA").append(LINE_BREAK);
			super.write(sb.toString());
		}
	}
	

	@Override
	public void writeInfo(long utc, RXN_RefLocation_t location, RadioInfo radioInfo)
			throws IOException {
				
		// write location info
		super.writeLocation(utc, location);
		
		// radioInfo must be a GsmRadioInfo. Any other type throws ClassCastException after the
		// location prefix has already been written.
		GsmRadioInfo gsmRadioInfo = (GsmRadioInfo)radioInfo;
		
		// build the cached cell identity string on the first line after open, or if it changed
		if (mCacheGsmString == null ||
			mCacheGsmInfo.getMcc() != gsmRadioInfo.getMcc() ||
			mCacheGsmInfo.getMnc() != gsmRadioInfo.getMnc() ||
			mCacheGsmInfo.getLac() != gsmRadioInfo.getLac() ||
			mCacheGsmInfo.getCid() != gsmRadioInfo.getCid() )
		{
			// MCC,MNC,LAC,CID, each followed by a separator, is rebuilt only when needed and
			// copied into the cache so later lines reuse the string.
			this.mSb.setLength(0);
			
	        this.mSb.append(Integer.toString(gsmRadioInfo.getMcc()));
	        this.mSb.append(CsvReader.DEFAULT_SEPARATOR);
	                
	        this.mSb.append(Integer.toString(gsmRadioInfo.getMnc()));
	        this.mSb.append(CsvReader.DEFAULT_SEPARATOR);
	        
	        this.mSb.append(Integer.toString(gsmRadioInfo.getLac()));
	        this.mSb.append(CsvReader.DEFAULT_SEPARATOR);
	        
	        this.mSb.append(Integer.toString(gsmRadioInfo.getCid()));
	        this.mSb.append(CsvReader.DEFAULT_SEPARATOR);
	        
	        this.mCacheGsmInfo.setMcc(gsmRadioInfo.getMcc());
	        this.mCacheGsmInfo.setMnc(gsmRadioInfo.getMnc());
	        this.mCacheGsmInfo.setLac(gsmRadioInfo.getLac());
	        this.mCacheGsmInfo.setCid(gsmRadioInfo.getCid());
	        
	        this.mCacheGsmString = this.mSb.toString();	        														
		}
		
		super.write(this.mCacheGsmString);
		
		// RXLEV is always written, even when zero. TA is written only when positive, so otherwise
		// the last column is empty, e.g. "...,1,2,3,4,12," then the line break.
		super.write(Integer.toString(gsmRadioInfo.getRxLev()));
		super.write(CsvReader.DEFAULT_SEPARATOR);
		
		if (gsmRadioInfo.getTa() > 0)
		{
			super.write(Integer.toString(gsmRadioInfo.getTa()));
		}
		
		// terminate line
		super.write(LINE_BREAK);
	}
}
