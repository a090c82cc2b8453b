package com.rensadex.xybridcommonlibrary.csv;

import com.rensadex.xybridcommonlibrary.datacollector.RadioInfo;
import com.rensadex.xybridcommonlibrary.wifi.WifiRadioInfo;

/**
 * This class holds the values found in an observation file line.
 */
public class WifiCsvReader extends CsvReader {
	
	private static final int MAC_TOKEN_INDEX = 6;
	
	private static final int RXLEV_TOKEN_INDEX = 7;
	
	private static final int SSID_TOKEN_INDEX = 8;
	
	private static final int SPEED_TOKEN_INDEX = 9;
	
	private static final int TYPE_TOKEN_INDEX = 10;
	
	WifiRadioInfo mRadioInfo;
		
	protected WifiCsvReader() {
	}

	@Override
	protected void parseRadioInfo(String[] tokens) throws NumberFormatException {			    
	    mRadioInfo = new WifiRadioInfo();
        // Index 6 must exist, so a line needs at least seven tokens. Later fields are set only when
        // present. Trailing empty columns are dropped by split, while an empty RXLEV or speed
        // earlier in the line throws NumberFormatException.
        mRadioInfo.setMacAddress(tokens[MAC_TOKEN_INDEX]);
             
        if (tokens.length > RXLEV_TOKEN_INDEX) {
               mRadioInfo.setRxLev(Integer.parseInt(tokens[RXLEV_TOKEN_INDEX]));
        }
        
        if (tokens.length > SSID_TOKEN_INDEX){
              mRadioInfo.setSsid(tokens[SSID_TOKEN_INDEX]);
        }
        
        if (tokens.length > SPEED_TOKEN_INDEX){
              mRadioInfo.setLinkSpeed(Integer.parseInt(tokens[SPEED_TOKEN_INDEX]));
        }
        
        if (tokens.length > TYPE_TOKEN_INDEX){
              mRadioInfo.setType(tokens[TYPE_TOKEN_INDEX]);
        }
    }
	
	/**
	 * Get the RadioInfo for the line.
	 *  
	 * @return The WifiRadioInfo object.
	 */
	public RadioInfo getRadioInfo() {
	      return mRadioInfo;
	}
}
