package com.rensadex.xybridcommonlibrary.csv;

import android.util.Log;

import com.rensadex.xybridcommonlibrary.datacollector.RadioInfo;
import com.rensadex.xybridcommonlibrary.datacollector.RadioInfoType;
import com.rensadex.xybridcommonlibrary.location.RXN_RefLocation_t;
import com.rensadex.xybridcommonlibrary.util.TimeUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Base class for writing lines of location and radio data to observation files.  
 * Subclasses should minimally implementing writeInfo. That limits testing for duplicate data 
 * based on the implementation.  It is highly recommended that implemented subclasses override
 * the open method to write the observation header and set up any cache comparison data.
 * 
 * writeInfo should follow two paths depending on whether duplication is the 
 * requirement.  In the case where duplicate values are possible, the simplest means is to build
 * a buffer using the line format and new data on each write, compared to the prior line string written.
 * 
 * The other path to writing information is to compare each piece of data from the prior write, determining
 * if the information is a duplicate.  Essentially a copy of the prior result is kept for comparison.
 * 
 * It is highly recommended that a subclass should override the open method
 * to set up any such caches and writing the header record.
 * 
 * In the case of non-duplicate data, re-use buffers (such as StringBuilder) to avoid creation of
 * new objects. 
 *
 */
public abstract class CsvWriter {
	
	public static final String DEFAULT_SEPARATOR = ",";
	public static final String LINE_BREAK = "\r\n";
	
	/**
	 * Written data is held in this buffer. getLength and getNumLines see only bytes already
	 * flushed to disk.
	 */
	private static final int BUFFER_SIZE = 8192;
	
	private static final double ROUND_VALUE_SIG_FIGS_8 = 1.0E8;
	
	/**
	 * The four "#" lines plus the column title line written by the subclass headers.
	 */
	private static final int NUM_HEADER_LINES = 5;
	
	public static final int VERSION = 3;
	
	private StringBuilder mSb;
	
	private String mFilename;
	
	private File mFile;
	
	private String mFilePath;
	
	private BufferedOutputStream mBos;
	
	/**
	 * Cache for prior GPS time
	 */
	private long mCacheUtc;
	
	/**
	 * Cache for prior GPS location string
	 */
	private String mCacheGpsLocationString;
	
	/**
	 * Protected constructor.  Use getCsvWriter() to create a CsvWriter.
	 */
	protected CsvWriter() {
	}

	/**
	 * Get a CsvWriter based on a RadioInfoType.  A RadioInfoType.RADIO_TYPE_WIFI
	 * will return a WifiCsvWriter and RadioInfoType.RADIO_TYPE_GSM will return a
	 * GsmCsvWriter.
	 * 
	 * @param radioType The RadioInfoType
	 * @return CsvWriter based on RadioInfoType
	 * @throws IOException
	 */
	public static CsvWriter getCsvWriter(RadioInfoType radioType) throws IOException
	{	
		CsvWriter writer = null;
		
		// Each supported RadioInfoType maps to one writer; any other type throws IOException.
		if (radioType == RadioInfoType.RADIO_TYPE_WIFI)
		{
			writer = new WifiCsvWriter();
		}
		else if (radioType == RadioInfoType.RADIO_TYPE_GSM)
		{
			writer = new GsmCsvWriter();
		}
		else if (radioType == RadioInfoType.RADIO_TYPE_CDMA)
		{
			writer = new CdmaCsvWriter();
		}
		else if (radioType == RadioInfoType.RADIO_TYPE_SENSOR)
		{
			writer = new SensorCsvWriter();
		}
		else
		{
			throw new IOException("CsvWriter could not be created. " +
					"RadioType " + radioType.toString() + " does not exist.");
		}
		
		return writer;
	}

	
	/**
	 * Open a observation file based on the file path and name.  Will create the file
	 * if it does not yet exist.  If indicated, appends if the file exists. 
	 * 
	 * A subclass should override this method to write a header with any specific information
	 * such as header row titles.
	 * 
	 * @param filePath The data path and folder where the file is located or will be created
	 * @param filename The full filename.
	 * @param append If true, then bytes will be written to the end of the file rather
     *        than the beginning.
	 * @throws FileNotFoundException If file path/name doesn't exist
	 */
	public void open(String filePath, String filename, boolean append)
			throws FileNotFoundException, IOException {
		
		this.mFilePath = filePath;
		this.mFilename = filename;
		
		this.mFile = new File(filePath + filename);
		// filePath and filename are joined as given, so filePath must end with a path separator.
		// With append false, an existing file is truncated here.
		this.mBos = new BufferedOutputStream(new FileOutputStream(this.mFile, append), BUFFER_SIZE);
		mSb = new StringBuilder();
	}
	
	/**
	 * Closes this file output stream and releases any system resources associated with this stream.
	 */
	public void close() throws IOException
	{		
		// Closing flushes the buffered bytes; lines written to a writer that is never closed may
		// not reach the file.
		if (this.mBos != null)
		{
			this.mBos.close();
		}
	}
	
	/**
	 * Write
	 * 
	 * @param data String to write to file
	 * @throws IOException
	 */
	protected void write(String data) throws IOException
	{	
		// write data to observation file
	    mBos.write(data.getBytes());
	}
	
	
	/** 
	 * Get the length of the file in bytes 
	 * 
	 * @return file length in bytes
	 */
	public long getLength()
	{
		return this.mFile.length();
	}
	
	/** 
	 * Get the number of lines in the file 
	 * 
	 *  @return number of lines in the file
	 */
    private int getNumLines() {
        int count = 0;
        
        try {
                InputStream is = new BufferedInputStream(new FileInputStream(mFilePath + mFilename));
                byte[] c = new byte[1024];

                int readChars = 0;
                // Counts '\n' bytes. With "\r\n" endings each line counts once, and a final line
                // without a break is not counted. On error the failure is logged and the count so
                // far is returned.
                while ((readChars = is.read(c)) != -1) {
                        for (int i = 0; i < readChars; ++i)
                                if (c[i] == '\n')
                                        ++count;
                }
                is.close();
                return count;
        } catch (Exception e) {
                Log.e("CsvWriter", "Exception trying to count number of lines: " + this.mFilePath + this.mFilename);
        }
        
        return count;
    }
	
	/** 
	 * Get the number of measurements in the file
	 * 
	 * @return number of measurements in the file (number of lines - header lines)
	 */
	public long getNumMeasurements()
	{
		long count = getNumLines();
		// Files with five or fewer lines, including header-only or unreadable ones, report zero
		// measurements.
		if (count > NUM_HEADER_LINES)
		{
			count = count - NUM_HEADER_LINES;
		}
		else 
		{
			count = 0;
		}
		
		return count;
	}
	
	/**
	 * Write a line of information.
	 * 
	 * @param utc UTC in milliseconds
	 * @param location Location of measurement.  This may be null.
	 * @param radioInfo Radio data.
	 * @throws IOException
	 */
	public abstract void writeInfo(long utc, RXN_RefLocation_t location, RadioInfo radioInfo)
		throws IOException;
	
	
	protected void writeLocation(long utc, RXN_RefLocation_t location) throws IOException {
		// Keyed on utc alone: a repeated nonzero utc writes the earlier prefix even if location
		// differs. While mCacheUtc is 0, including on the first call, the prefix is always
		// rebuilt.
		if (this.mCacheUtc == 0 || utc != this.mCacheUtc)
		{
			this.mSb.setLength(0);
			
			this.mSb.append(TimeUtil.ConvertUTCTimeString(utc));
			this.mSb.append(CsvReader.DEFAULT_SEPARATOR);
						
			// With no fix, LAT, LON, ALT and UNCERTAINTY stay empty and the observation type is
			// SENSOR: "<utc>,,,,,SENSOR,".
			if (location == null || location.isEmpty())
			{
				this.mSb.append(CsvReader.DEFAULT_SEPARATOR);
				this.mSb.append(CsvReader.DEFAULT_SEPARATOR);
				this.mSb.append(CsvReader.DEFAULT_SEPARATOR);
				this.mSb.append(CsvReader.DEFAULT_SEPARATOR);
				this.mSb.append("SENSOR");
				this.mSb.append(CsvReader.DEFAULT_SEPARATOR);
			}
			else
			{
				// Rounds to 8 decimal places, e.g. 49.123456789 becomes 49.12345679.
				this.mSb.append(Math.round(location.getLat() * ROUND_VALUE_SIG_FIGS_8)/ROUND_VALUE_SIG_FIGS_8);
				this.mSb.append(DEFAULT_SEPARATOR);
				
				this.mSb.append(Math.round(location.getLon() * ROUND_VALUE_SIG_FIGS_8)/ROUND_VALUE_SIG_FIGS_8);
				this.mSb.append(DEFAULT_SEPARATOR);
				
				this.mSb.append(Double.toString(location.getAlt()));
				this.mSb.append(DEFAULT_SEPARATOR);
				
				this.mSb.append(Float.toString(location.getUncertainty()));
				this.mSb.append(DEFAULT_SEPARATOR);
				
				// Any other fix type writes nothing, leaving OBSERVATION_TYPE empty. The separator
				// below is still added so the column count holds.
				switch (location.getFixPositionType())
		        {
					case GPS:
						this.mSb.append("GNSS");
						break;
					case TRUTH:
						this.mSb.append("TRUTH");
		                break;
		            case SURVEY:
		            	this.mSb.append("SURVEY");
		                break;
		        }
				this.mSb.append(CsvReader.DEFAULT_SEPARATOR);
			}
			
			this.mCacheUtc = utc;
			this.mCacheGpsLocationString = this.mSb.toString();
		}
		write(this.mCacheGpsLocationString);
	}

			
	/**
	 * Encode a String to CSV format.
	 * 
	 * @param value String to encode
	 * 
	 * @return escaped string
	 */
	public static String escapeCsv(String value) {
		// Quotes only values containing a comma or a double quote. Backslashes are doubled before
		// quotes are escaped so the added escapes are not doubled, e.g. a"b becomes "a\"b". value
		// must not be null.
		if (value.contains(CsvWriter.DEFAULT_SEPARATOR) || value.contains("\""))
		{
			value = value.replace("\\", "\\\\");
			value = value.replace("\"", "\\\"");
			value = "\"" + value + "\"";
		}
	    return value;
	}
}
