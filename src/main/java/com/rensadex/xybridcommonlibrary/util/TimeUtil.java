/*
 * Static helpers for GPS-epoch seconds and for millisecond timestamps written as text, in UTC or
 * the default zone.
 */
package com.rensadex.xybridcommonlibrary.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class TimeUtil 
{
	public static final String DATE_FORMAT_NOW = "yyyy-MM-dd HH:mm:ss.SSS";
	/**
	 * Seconds between the Unix epoch and the GPS epoch.
	 */
	public static final double SYSTEM_GPS_OFFSET = 315964800.0;

    /**
     * Integer division drops the milliseconds before the offset is subtracted.
     */
    public static long currentGPSTime(){
        Calendar utcCal = Calendar.getInstance(TimeZone.getTimeZone("GMT-00"));
        long ans = utcCal.getTimeInMillis()/1000;
        return (long)(ans - SYSTEM_GPS_OFFSET);
    }

	public static String UTCnow() 
	{
		Calendar cal = Calendar.getInstance();
	    SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_NOW);
	    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
	    return sdf.format(cal.getTime());	  
	}
	


  	/**
  	 * time is epoch milliseconds formatted in the device zone; 0 returns "". A new formatter per
  	 * call avoids sharing SimpleDateFormat across threads.
  	 */
  	public static String ConvertTimeString(long time) 
  	{
  		String result="";
  		if (time != 0)
		{
  			SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_NOW);
            result = sdf.format(time);
		}
        return result;
  	}
    /**
     * Same, but formatted in UTC.
     */
    public static String ConvertUTCTimeString(long time)
    {
        String result="";
        if (time != 0)
        {
            SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_NOW);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            result = sdf.format(time);
        }
        return result;
    }


}
