package com.rensadex.xybridcommonlibrary.csv;

import com.rensadex.xybridcommonlibrary.datacollector.RadioInfo;
import com.rensadex.xybridcommonlibrary.location.RXN_RefLocation_t;
import com.rensadex.xybridcommonlibrary.telephony.cdma.CdmaRadioInfo;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * This writer can write the CDMA message which is in the following format to File:
 * UTC LAT LON ALT UNCERTAINTY OBSERVATION_TYPE NID SID BASEID RXLEV REFPN
 * and writes a header as
 * # Filename : filename
 * # Version : 3
 * # Network Type : CDMA
 * # Comments : 
 * UTC,LAT,LON,ALT,UNCERTAINTY,OBSERVATION_TYPE,NID,SID,BASEID,RXLEV,REFPN
 * 
 */
public class CdmaCsvWriter extends CsvWriter {
	
	private CdmaRadioInfo mCacheCdmaInfo;
	
	private String mCacheCdmaString;
	
	private StringBuilder mSb;
	
	
	/**
	 * Protected constructor.  Use CsvWriter.getCsvWriter() to create a CsvWriter.
	 * 
	 */
	protected CdmaCsvWriter() {
		super();
	}
	
	
	@Override
	public void open(String filePath, String filename, boolean append) 
			throws FileNotFoundException, IOException {
		super.open(filePath, filename, append);
		
		// A fresh cache on every open, so cell identity from a previously opened file is never
		// compared against.
		mCacheCdmaInfo = new CdmaRadioInfo();
		mCacheCdmaString = null;
		mSb = new StringBuilder();
		
		// Checked after super.open, so a file truncated by append == false has length 0 here and
		// gets the header again. Appending to a non-empty file does not repeat it.
		if (this.getLength() == 0)
		{
			StringBuffer sb = new StringBuffer();
			sb.append("# Filename : ").append(filename).append(LINE_BREAK);					
			sb.append("# Version : ").append(Integer.toString(VERSION)).append(LINE_BREAK);
			sb.append("# Network Type : CDMA").append(LINE_BREAK);
			sb.append("# Comments : ").append(LINE_BREAK);
			sb.append("UTC,LAT,LON,ALT,UNCERTAINTY,OBSERVATION_TYPE,NID,SID,BASEID,RXLEV,REFPN").append(LINE_BREAK);
			super.write(sb.toString());
		}
	}
	

	@Override
	public void writeInfo(long utc, RXN_RefLocation_t location, RadioInfo radioInfo)
			throws IOException {				
		// write location info
		super.writeLocation(utc, location);
				
		CdmaRadioInfo cdmaRadioInfo = (CdmaRadioInfo)radioInfo;
		
		// The NID,SID,BASEID prefix, each field with a trailing separator, is built on the first
		// line after open and rebuilt only when one of the three changed. Otherwise the cached
		// string is reused.
		if (mCacheCdmaString == null ||
			mCacheCdmaInfo.getNid() != cdmaRadioInfo.getNid() ||
			mCacheCdmaInfo.getSid() != cdmaRadioInfo.getSid() ||
			mCacheCdmaInfo.getBaseId() != cdmaRadioInfo.getBaseId() )
		{		
			mSb.setLength(0);
			
	        mSb.append(Integer.toString(cdmaRadioInfo.getNid()));
	        mSb.append(CsvReader.DEFAULT_SEPARATOR);
	                
	        mSb.append(Integer.toString(cdmaRadioInfo.getSid()));
	        mSb.append(CsvReader.DEFAULT_SEPARATOR);
	        
	        mSb.append(Integer.toString(cdmaRadioInfo.getBaseId()));
	        mSb.append(CsvReader.DEFAULT_SEPARATOR);
	        
			mCacheCdmaInfo.setNid(cdmaRadioInfo.getNid());
			mCacheCdmaInfo.setSid(cdmaRadioInfo.getSid());
			mCacheCdmaInfo.setBaseId(cdmaRadioInfo.getBaseId());
			
			mCacheCdmaString = mSb.toString();						
		}
		
		super.write(mCacheCdmaString);
		
		super.write(Integer.toString(cdmaRadioInfo.getRxLev()));
		super.write(CsvReader.DEFAULT_SEPARATOR);
		
		// RXLEV is always written. REFPN is left empty when zero or negative, giving e.g.
		// "...,4,2,7,12," followed by the line break.
		if (cdmaRadioInfo.getRefPn() > 0)
		{
			super.write(Integer.toString(cdmaRadioInfo.getRefPn()));
		}
		
		// terminate line
		super.write(LINE_BREAK);
	}

}
