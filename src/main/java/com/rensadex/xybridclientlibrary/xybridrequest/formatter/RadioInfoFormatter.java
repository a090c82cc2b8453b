package com.rensadex.xybridclientlibrary.xybridrequest.formatter;

/**
 * Interface for a RadioInfo formatter for the RadioInfoType type
 */
public interface RadioInfoFormatter {

	/**
	 * Returns the one-line String representation of radio object to be used in a url String for the request
	 * to the XYBRID-M server.
	 * 
	 * @Override
	 *
	 * @return the String representation of a RadioInfo object
	 */
	public String toString();
}
