package com.rensadex.xybridclientlibrary.xybridrequest.formatter;

import com.rensadex.xybridcommonlibrary.datacollector.RadioInfo;
import com.rensadex.xybridcommonlibrary.telephony.gsm.GsmRadioInfo;

public class GsmRadioInfoFormatter implements RadioInfoFormatter {
	private GsmRadioInfo radioInfo;
	
	/**
	 * Create a GSM formatter for a RadioInfo object. 
	 * 
	 * @param radioInfo RadioInfo object. This must be an instance of GsmRadioInfo.
	 * @throws IllegalArgumentException 
	 */
	protected GsmRadioInfoFormatter(RadioInfo radioInfo) throws IllegalArgumentException
	{
		// Rejects null and any RadioInfo that is not a GsmRadioInfo, so the cast below cannot
		// fail.
		if (radioInfo == null || radioInfo instanceof GsmRadioInfo == false)
			throw new IllegalArgumentException();
		else
			this.radioInfo = (GsmRadioInfo)radioInfo;
	}
	
	/**
	 * Returns a formatted String object of the RadioInfo object used in creating this GsmRadioInfoFormatter.
	 * 
	 * @Override
	 *
	 * @return Formatted String of the GsmRadioInfo object. 
	 */
	public String toString()
	{
		StringBuilder outputUrlString = new StringBuilder();
		outputUrlString.append("ctype:gsm");
		outputUrlString.append(";").append("mcc:").append(radioInfo.getMcc());
		outputUrlString.append(";").append("mnc:").append(radioInfo.getMnc());
		outputUrlString.append(";").append("lac:").append(radioInfo.getLac());
		outputUrlString.append(";").append("cid:").append(radioInfo.getCid());
		
		// MCC, MNC, LAC and CID are always emitted. TA and RXLEV are dropped when zero, so the
		// line may end at cid, e.g. "ctype:gsm;mcc:1;mnc:2;lac:3;cid:4"; negative values are kept.
		if(radioInfo.getTa() != 0)
		{
			outputUrlString.append(";").append("ta:").append(radioInfo.getTa());
		}
		if(radioInfo.getRxLev() != 0)
		{
			outputUrlString.append(";").append("rxlev:").append(radioInfo.getRxLev());
		}
		
		return outputUrlString.toString();		
	}
}
