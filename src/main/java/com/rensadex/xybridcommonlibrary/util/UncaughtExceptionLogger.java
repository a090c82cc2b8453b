/*
 * Thread handler that, on an uncaught throwable, appends a plain-text report of its cause,
 * messages, string form and stack frames to a timestamped file, and writes to Android Log if that
 * fails.
 */
package com.rensadex.xybridcommonlibrary.util;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class UncaughtExceptionLogger  implements Thread.UncaughtExceptionHandler
{
    private static final String TAG = "UncaughtExceptionLogger";
    /**
     * Used as a raw prefix of the file name, so a directory path needs its trailing separator.
     */
    private String mFilePath = "";
    public UncaughtExceptionLogger(String filePath)
    {
        this.mFilePath = filePath;
    }

    @Override
    public void uncaughtException(Thread t, Throwable ex)
    {
        BufferedWriter fs = null;
        try
        {
            Calendar cal = Calendar.getInstance();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            // The name is the prefix, then 14 digits of local time to the second, then
            // ".exception"; append mode means two crashes in the same second share one file.
            fs = new BufferedWriter(new FileWriter(mFilePath + sdf.format(cal.getTime()) + ".exception", true));
            fs.write("Exception Report:\n");
            fs.write("=================\n");
            fs.write("ex.getCause():\n");
            fs.write(ex.getCause() + "\n");
            fs.write("getLocalizedMessage():\n");
            fs.write(ex.getLocalizedMessage() +"\n");
            fs.write("getMessage():\n");
            fs.write(ex.getMessage() + "\n");
            fs.write("toString():\n");
            fs.write(ex.toString() + "\n");
            fs.write("getStackTrace():\n");

            for (StackTraceElement traceItem:ex.getStackTrace())
            {
                fs.write(traceItem.toString() + "\n" );
            }

        }
        catch (Exception e)
        {
            // The catch covers any Exception, so a failed write never propagates out of the
            // handler.
            Log.e(TAG, "Exception caught by uncaughtException: " + e.getMessage() ) ;
        }
        finally
        {
            if (fs!=null)
            try
            {
                fs.close();
            }
            catch (IOException e)
            {
                Log.e(TAG, "Exception trying to write exception log to file: " + e.getMessage());
            }
        }
    }
}
