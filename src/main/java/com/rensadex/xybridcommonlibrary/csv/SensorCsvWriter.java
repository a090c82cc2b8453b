package com.rensadex.xybridcommonlibrary.csv;

import com.rensadex.xybridcommonlibrary.datacollector.RadioInfo;
import com.rensadex.xybridcommonlibrary.datacollector.SensorInfo;
import com.rensadex.xybridcommonlibrary.location.RXN_RefLocation_t;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * This writer can write the GNSS message along with sensor data barometric pressure
 * to a CSV File
 * 
 * and writes a header as
 * 
 * # Filename : filename
 * # Version : 3
 * # Network Type : SENSOR
 * # Comments : 
 * UTC,LAT,LON,ALT,UNCERTAINTY,OBSERVATION_TYPE,PRESSURE,ACC_X,ACC_Y,ACC_Z,GYRO_X,GYRO_Y,GYRO_Z,MAG_X,MAG_Y,MAG_Z
 * 
 */
public class SensorCsvWriter extends CsvWriter {
	
	/**
	 * Protected constructor.  Use CsvWriter.getCsvWriter() to create a CsvWriter.
	 * 
	 */
	protected SensorCsvWriter() {
		super();
	}
	
	
	@Override
	public void open(String filePath, String filename, boolean append) 
			throws FileNotFoundException, IOException {
		super.open(filePath, filename, append);
		
		// The header is written only to an empty file. Its title line lists ten sensor columns
		// after the six location columns.
		if (this.getLength() == 0)
		{
			StringBuffer sb = new StringBuffer();
			sb.append("# Filename : ").append(filename).append(LINE_BREAK);					
			sb.append("# Version : ").append(Integer.toString(VERSION)).append(LINE_BREAK);
			sb.append("# Network Type : SENSOR").append(LINE_BREAK);
			sb.append("# Comments : ").append(LINE_BREAK);
			sb.append("UTC,LAT,LON,ALT,UNCERTAINTY,OBSERVATION_TYPE,PRESSURE,ACC_X,ACC_Y,ACC_Z,GYRO_X,GYRO_Y,GYRO_Z,MAG_X,MAG_Y,MAG_Z").append(LINE_BREAK);
			super.write(sb.toString());
		}
	}

	/* (non-Javadoc)
	 * @see com.rensadex.xybridcommonlibrary.csv.CsvWriter#writeInfo(long, com.rensadex.xybridcommonlibrary.location.RXN_RefLocation_t, com.rensadex.xybridcommonlibrary.datacollector.RadioInfo)
	 */
	@Override
	public void writeInfo(long utc, RXN_RefLocation_t location,
			RadioInfo radioInfo) throws IOException {
		// Ignore this.		
	}
	
	/**
	 * Write a sensor observation line. 
	 * 
	 * @param utc UTC in milliseconds
	 * @param location Location of measurement.  This may be null.
	 * @param sensorInfo Sensor data.
	 * @throws IOException
	 */
	public void writeInfo(long utc, RXN_RefLocation_t location,
			SensorInfo sensorInfo) throws IOException {	
		
		// write location info
		super.writeLocation(utc, location);
		
		// Only PRESSURE is filled; the nine separators leave ACC_X through MAG_Z empty, matching
		// the header's ten sensor columns. This overload runs only when the argument's static type
		// is SensorInfo; through writeInfo(RadioInfo) nothing is written.
		super.write(Float.toString(sensorInfo.getPressure()));
		super.write(CsvReader.DEFAULT_SEPARATOR);
		super.write(CsvReader.DEFAULT_SEPARATOR);
		super.write(CsvReader.DEFAULT_SEPARATOR);
		super.write(CsvReader.DEFAULT_SEPARATOR);
		super.write(CsvReader.DEFAULT_SEPARATOR);
		super.write(CsvReader.DEFAULT_SEPARATOR);
		super.write(CsvReader.DEFAULT_SEPARATOR);
		super.write(CsvReader.DEFAULT_SEPARATOR);
		super.write(CsvReader.DEFAULT_SEPARATOR);
		
		// terminate line
		super.write(LINE_BREAK);
	}
}
