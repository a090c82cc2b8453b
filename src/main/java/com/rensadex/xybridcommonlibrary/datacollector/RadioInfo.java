package com.rensadex.xybridcommonlibrary.datacollector;

/**
 * RadioInfo is an abstract class from which radio information objects are created.
 */
public abstract class RadioInfo implements Comparable {

	// *********************************************
	// Member Variables
	// *********************************************
	private RadioInfoType mRadioType;
	/**
	 * This is never null, because setRxLev() maps null to 0, so compareTo() cannot throw
	 * NullPointerException on it.
	 */
	private Integer mRxLev = 0;
	
	// *********************************************
	// Functions
	// *********************************************
	public void setRadioType(RadioInfoType radioType) {
		mRadioType = radioType;
	}
	
	public RadioInfoType getRadioType() {
		return mRadioType;
	}
	
	public void setRxLev(Integer rxLev) {
		mRxLev =  (rxLev == null ? 0 : rxLev);
	}
	
	/**
	 * Retrieve the received signal level (rxLev) value.
	 * @returns Integer, the signal level
	 */
	public Integer getRxLev() {
		return mRxLev;
	}
	
	/**
	 * Comparison function to support sorting of radio cells by signal strength, in descending order.
	 */
	@Override
	public int compareTo(Object arg0) {
		RadioInfo ri = (RadioInfo)arg0;
		// Negation gives descending order. For example, -50 against -70 gives a positive result,
		// negated to negative, so -50 sorts first. A non-RadioInfo argument throws
		// ClassCastException.
		return (-1 * this.getRxLev().compareTo(ri.getRxLev()));
	}
}
