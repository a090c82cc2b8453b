package com.rensadex.xybridcommonlibrary.csv;

import com.rensadex.xybridcommonlibrary.datacollector.RadioInfo;
import com.rensadex.xybridcommonlibrary.datacollector.RadioInfoType;
import com.rensadex.xybridcommonlibrary.location.RXN_RefLocation_t;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Base class for reading lines of data from observation files. It will read line by line the 
 * location data and wifi/cellular radio data.
 * Subclasses should implement getRadioInfo and parseRadioInfo. The lines that start with # or UTC
 * will be skipped and not parsed.
 *
 */
public abstract class CsvReader {
	
	private File mFile;
		
	private String mFilePath;
	
	private String mFilename;		
	
	private RXN_RefLocation_t mLocation;
	
	private long mRecordDatetime;
	
	private String mLine;
	
	private BufferedReader mBr;
	
	public static final String DEFAULT_SEPARATOR = ",";
	
	private static final int UTC_TOKEN_INDEX = 0;
	
	private static final int LAT_TOKEN_INDEX = 1;
	
	private static final int LON_TOKEN_INDEX = 2;
	
	private static final int ALT_TOKEN_INDEX = 3;
	
	private static final int UNCERTAINTY_TOKEN_INDEX = 4;
	
	/**
	 * Protected constructor.  Use getCsvReader() to create a CsvReader.
	 * 
	 */
	protected CsvReader() {
	}

	/**
	 * Get a CsvReader based on a RadioInfoType.  A RadioInfoType.RADIO_TYPE_WIFI
	 * will return a WifiCsvReader.
	 * 
	 * @param radioType The RadioInfoType
	 * @return CsvReader based on RadioInfoType
	 * @throws IOException
	 */
	public static CsvReader getCsvReader(RadioInfoType radioType) throws IOException
	{	
		CsvReader reader = null;
		
		// Only Wi-Fi observation files can be read; every other type throws IOException.
		if (radioType == RadioInfoType.RADIO_TYPE_WIFI)
		{
			reader = new WifiCsvReader();
		}
		else
		{
			throw new IOException("CsvWriter could not be created. " +
					"RadioType " + radioType.toString() + " does not exist.");
		}
		
		return reader;
	}
	
	/**
	 * Open an observation file for reading based on the file path and name.
	 * 
	 * @param filePath The data path and folder where the file is located
	 * @param filename The full filename.
	 * 
	 * @throws FileNotFoundException If file path/name doesn't exist
	 */
	public void open(String filePath, String filename)
			throws FileNotFoundException, IOException {		
		
		this.mFilePath = filePath;
		this.mFilename = filename;
				
		this.mFile = new File(filePath + filename);
		// filePath and filename are joined as given, so filePath must end with a path separator.
		// The file is decoded with the platform default charset.
		this.mBr = new BufferedReader(new InputStreamReader(new FileInputStream(this.mFile)));
	}
	
	/**
	 * Close a CsvReader
	 */
	public void close() throws IOException
	{		
		if (this.mBr != null)
		{
			this.mBr.close();
		}
	}
	
	/**
	 * Read a line (while not EOF) and skip any lines that aren't part of data to parse
	 * 
	 * @return True if a line was read successfully, false otherwise. 
	 * @throws IOException
	 * @throws ParseException if data line could not be parsed
	 */
	public boolean readLine() throws IOException, ParseException
	{
		boolean result = false;
		
		do
		{
		// Skips comment lines starting with "#" and the column title line starting with "UTC". A
		// null line means end of file and makes readLine return false.
		this.mLine = this.mBr.readLine();
		} while ((this.mLine != null && mLine.startsWith("#")) || 
				(this.mLine != null && this.mLine.startsWith("UTC")));
			
		if (this.mLine != null && !this.mLine.startsWith("#") && !this.mLine.startsWith("UTC"))
		{
			parse(this.mLine);
			result = true;
		}
		
		return result;
	}
	
	/**
	 * Parse token array into a RXN_RefLocation and radio information data.  
	 * 
	 * @param line Line to parse
	 * @throws ParseException if line could not be parsed
	 * @throws NumberFormatException
	 */
	private void parse(String line) throws ParseException, NumberFormatException {
		String[] tokens;
		
		if (line != null)
		{			
			// String.split drops trailing empty strings, so "t,1,2,3,4,m,,," yields 6 tokens.
			// Subclasses must check tokens.length before reading optional columns. A line with
			// fewer than 5 tokens throws ArrayIndexOutOfBoundsException.
			tokens = line.split(DEFAULT_SEPARATOR);
			
			// The timestamp is parsed in UTC, the zone the writer formats it in. Text that does not
			// start with this pattern throws ParseException.
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
			dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
			Date date = dateFormat.parse(tokens[UTC_TOKEN_INDEX]);		
		    mRecordDatetime = date.getTime();
		    
		    // A new location object is created for each line, so one returned earlier by
		    // getLocation is not changed by later reads.
		    mLocation = new RXN_RefLocation_t();
		    mLocation.setLat(Double.parseDouble(tokens[LAT_TOKEN_INDEX]));
		    mLocation.setLon(Double.parseDouble(tokens[LON_TOKEN_INDEX]));
		    mLocation.setAlt(Double.parseDouble(tokens[ALT_TOKEN_INDEX]));
		    mLocation.setUncertainty(Float.parseFloat(tokens[UNCERTAINTY_TOKEN_INDEX]));
		  		    
		    parseRadioInfo(tokens);		    		
		}
	}
	
	public long getRecordDatetime()
	{
		return this.mRecordDatetime;
	}
	
	public RXN_RefLocation_t getLocation()
	{
		return this.mLocation;
	}

	/**
	 * The parsed token array contains all the observation line data.
	 * This method would create a corresponding RadioInfo object and use the token array
	 *to set the parameters.
	 * 
	 * This assumes that the token array holds the full observation line data. It
	 * should not be thought of as only a RadioInfo data line.
	 * 
	 * @param tokens The token array representing the line of radio info data.
	 * @throws NumberFormatException 
	 */
	protected abstract void parseRadioInfo(String[] tokens) throws NumberFormatException;

	/**
	 * Get the RadioInfo for this reader.
	 *  
	 * @return The RadioInfo object.
	 */
	public abstract RadioInfo getRadioInfo();
	
}
