package com.rensadex.xybridclientlibrary.xybridrequest.formatter;

import com.rensadex.xybridcommonlibrary.datacollector.RadioInfo;

public class RadioInfoFormatterFactory {
	private RadioInfoFormatterFactory()
    {
		// Do nothing
    }
	
	/**
	 * Factory method to create a RadioInfoFormatter object.
	 * 
	 * @param radioInfo The RadioInfo object to be formatted into a RadioInfoFormatter object.
	 * @return A RadioInfoFormatter object containing the radioType and appropriate radioInfo.
	 */
	public static RadioInfoFormatter getRadioInfoFormatter (RadioInfo radioInfo)
	{
		// Stays null for any other radio type, and when a formatter constructor rejects an object
		// whose class does not match its reported type. Callers must check for null.
		RadioInfoFormatter result = null;
		
		try {	
				switch(radioInfo.getRadioType())
				{
					case RADIO_TYPE_GSM:
						result = new GsmRadioInfoFormatter(radioInfo);						
						break;
					case RADIO_TYPE_CDMA:
						result = new CdmaRadioInfoFormatter(radioInfo);						
						break;
					case RADIO_TYPE_WIFI:						
						result = new WifiRadioInfoFormatter(radioInfo);						
						break;					
				}						
		}
		catch (IllegalArgumentException e) {														
				e.printStackTrace();
		}
				
		return result;
	}	
}
