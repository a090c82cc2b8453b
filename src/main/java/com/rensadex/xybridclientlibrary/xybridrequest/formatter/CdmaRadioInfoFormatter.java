package com.rensadex.xybridclientlibrary.xybridrequest.formatter;

import com.rensadex.xybridcommonlibrary.datacollector.RadioInfo;
import com.rensadex.xybridcommonlibrary.telephony.cdma.CdmaRadioInfo;

/**
 * Formats one CDMA cell as a single line of key:value pairs separated by ";", always starting with
 * "ctype:cdma".
 */
public class CdmaRadioInfoFormatter implements RadioInfoFormatter {
	
	private CdmaRadioInfo radioInfo;
	
	/**
	 * Create a CDMA formatter for a RadioInfo object. 
	 * 
	 * @param radioInfo RadioInfo object. This must be an instance of CdmaRadioInfo.
	 * @throws IllegalArgumentException 
	 */
	protected CdmaRadioInfoFormatter(RadioInfo radioInfo) throws IllegalArgumentException
	{
		// Rejects null and any RadioInfo that is not a CdmaRadioInfo, so toString can use the cast
		// field without further checks.
		if (radioInfo == null || radioInfo instanceof CdmaRadioInfo == false)
			throw new IllegalArgumentException();
		else
			this.radioInfo = (CdmaRadioInfo)radioInfo;
	}
	
	
	
	/*
	 * Returns a formatted String object of the RadioInfo object used in creating this CdmaRadioInfoFormatter.
	 * 
	 * @Override
	 *
	 * @return Formatted String of the CdmaRadioInfo object. 
	 */
	public String toString()
	{
		StringBuilder outputUrlString = new StringBuilder();
		outputUrlString.append("ctype:cdma");
		outputUrlString.append(";").append("nid:").append(radioInfo.getNid());
		outputUrlString.append(";").append("sid:").append(radioInfo.getSid());
		outputUrlString.append(";").append("baseid:").append(radioInfo.getBaseId());
		
		// NID, SID and BASEID are always emitted, even when zero. REFPN and RXLEV treat zero as
		// unset, e.g. "ctype:cdma;nid:4;sid:2;baseid:7"; negative values are still emitted.
		if (radioInfo.getRefPn() != 0)
		{
			outputUrlString.append(";").append("refpn:").append(radioInfo.getRefPn());
		}
		if (radioInfo.getRxLev() != 0)
		{
			outputUrlString.append(";").append("rxlev:").append(radioInfo.getRxLev());
		}
		
		return outputUrlString.toString();
	}
}
