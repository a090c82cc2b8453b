/*
 * Sends one multipart/form-data POST, built step by step over a single HttpURLConnection that the
 * instance keeps between calls. connect opens the connection, picks a boundary and opens the
 * output stream. The caller then adds form fields with appendParam, a file part with
 * appendContentHeader followed by write calls, and the closing delimiter with appendBoundary.
 * disconnect closes the stream, reads the response code and drops the connection. write, append
 * and flush rely on mWriter, which is null until connect succeeds.
 */
package com.rensadex.xybridcommonlibrary.network;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpUpload {
        
    private static final String TAG = "HttpUpload";
    
    /**
     * Both timeouts are in milliseconds and are applied to the connection in connect.
     */
    private static final int CONNECT_TIMEOUT = 10000; // 10 seconds
    private static final int READ_TIMEOUT = 150000; // 2.5 minutes

    private static final int MAX_HTTP_REQUESTS = 1;
    private static final int HTTP_REQUEST_DELAY = 100; // .1 seconds 
            
    public static final String CHARSET = "UTF-8";
        
    private static final String LINE_BREAK = "\r\n";
           
    /**
     * Passed to setChunkedStreamingMode, so the body is streamed in chunks of this many bytes
     * instead of being held whole to compute a length.
     */
    private static final int CHUNK_SIZE = 1024000;
    
    HttpURLConnection mConnection = null;    
    BufferedOutputStream mWriter = null; 
    
    private int mResponseCode;
    private String mResponseMessage;
        
    /**
     * Empty until connect sets it, so every append helper that writes a delimiter must run after
     * connect.
     */
    String mBoundary = "";
    
    public HttpUpload() {
        mResponseCode = 0;
        mResponseMessage = "";
    }    
    
    /**
    * Connect to server and open a multi-part POST request
    * @param url
    */
    public void connect(String url) throws IOException {
        Log.d(TAG, "connect()");
        
        // Convert to URL object
        URL thisURL;
        try {
           thisURL = new URL(url);
           
        } catch (MalformedURLException mue) {
            Log.e(TAG, "MalformedURLException Exception trying to create URL: " + url + " - " + mue.getMessage());
            
            // A bad URL is recorded as 400 so getResponseCode and getResponseMessage describe it
            // even though nothing was sent, then rethrown as IOException so callers handle one
            // exception type.
            mResponseCode = HttpURLConnection.HTTP_BAD_REQUEST;
            mResponseMessage = mue.getMessage();
            throw new IOException("MalformedURLException Exception trying to create URL: " + url + " - " + mue.getMessage());
        }
                    
        try {
            mConnection = (HttpURLConnection) thisURL.openConnection();

            mConnection.setRequestMethod("POST");

            // Send request
            mConnection.setDoOutput(true);
            mConnection.setDoInput(true);
            mConnection.setUseCaches(false);
            mConnection.setChunkedStreamingMode(CHUNK_SIZE);
            mConnection.setRequestProperty("Connection", "Keep-Alive");
            mConnection.setRequestProperty("Charset", CHARSET);
            mConnection.setConnectTimeout(CONNECT_TIMEOUT);
            mConnection.setReadTimeout(READ_TIMEOUT);
            
            // Open multi-part connection
            mBoundary = Long.toHexString(System.currentTimeMillis());
            mConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + mBoundary);
            Log.d(TAG, "setRequestProperty: Content-Type: multipart/form-data; boundary=" + mBoundary);
            
            // Open the output stream
            mWriter = new BufferedOutputStream(new DataOutputStream(
                    mConnection.getOutputStream()));
            
        } catch (MalformedURLException mue) {
            Log.e(TAG, "MalformedURLException Exception trying to create URL: " + url + " - " + mue.getMessage());
            
            mResponseCode = HttpURLConnection.HTTP_BAD_REQUEST;
            mResponseMessage = mue.getMessage();
            throw new IOException("MalformedURLException Exception trying to create URL: " + url + " - " + mue.getMessage());
            
        } catch (IOException e) {
             Log.e(TAG, "IOException Exception trying to get output stream: " + e.getMessage());
             
             // Any failure to open the connection or its stream is recorded as 404, whatever the
             // real cause, before being rethrown.
             mResponseCode = HttpURLConnection.HTTP_NOT_FOUND;
             mResponseMessage = e.getMessage();
             throw e;
        } 
    }
    
    /**
    * Disconnect from server
    */
    public void disconnect() {
        Log.d(TAG, "disconnect()");
        
        // Disconnect
        try {
            // Closing the writer flushes buffered bytes and ends the chunked body; this must
            // happen before the response code is read below.
            if (mWriter != null) {
                mWriter.close();
                mWriter = null;
            }
        } catch (IOException ioe) {
            Log.e(TAG, "IOException trying to close data output stream: " + ioe.getMessage());
        }
        
        try {
            // Get response code
            if (mConnection != null) {
                // Blocks until the server answers, up to READ_TIMEOUT.
                mResponseCode = mConnection.getResponseCode();
                mConnection.disconnect();
                mConnection = null;
            }
        } catch (IOException ioe) {
            Log.e(TAG, "IOException trying to close HTTP connection: " + ioe.getMessage());
            
            // Even when reading the code fails, the connection is released and cleared so a later
            // connect starts fresh; mResponseCode keeps its previous value.
            if (mConnection != null) {
                mConnection.disconnect();
                mConnection = null;
            }
        }
    }
    
    /**
    * Write data to connection
    */
    public void write(byte[] writeBuffer, int writeSize) throws IOException {
        mWriter.write(writeBuffer, 0, writeSize);
    }
         
    /**
    * Append a string to a connection
    */    
    public void append(String content) throws IOException {
        Log.d(TAG, "append: " + content);
        // Uses the platform default charset, which is UTF-8 on Android, rather than the CHARSET
        // header value.
        byte[] bytes = content.getBytes();
        mWriter.write(bytes, 0, bytes.length);
    }
    
    /**
    * Append a form parameter to a connection
    */
    public void appendParam(String name, String value) throws IOException {
        // For name "id" and value "7" this writes "--boundary", CRLF, the Content-Disposition
        // line, a blank line, then "7" and CRLF.
        append("--" + mBoundary);
        append(LINE_BREAK);
        append("Content-Disposition: form-data; name=\"" + name + "\"");
        append(LINE_BREAK);
        append(LINE_BREAK);
        append(value);
        append(LINE_BREAK);
    }
    
    /**
    * Append a file part header to a connection
    */
    public void appendContentHeader(String filename) throws IOException {
        
        // The header ends with a blank line, so bytes passed to write next become the file
        // content; the part name is always textFile and the type text/plain.
        StringBuffer contentHeader = new StringBuffer();
        contentHeader.append("--" + mBoundary);
        contentHeader.append(LINE_BREAK);
        contentHeader.append("Content-Disposition: form-data; name=\"textFile\"; filename=\"" 
                + filename + "\"");
        contentHeader.append(LINE_BREAK);
        contentHeader.append("Content-Type: text/plain");
        contentHeader.append(LINE_BREAK);
        contentHeader.append(LINE_BREAK);
        append(contentHeader.toString());
    }
    
    /**
     * The leading line break ends the preceding file content, and the trailing "--" marks the last
     * part, so this goes last before disconnect.
     */
    public void appendBoundary() throws IOException {
        StringBuffer contentFooter = new StringBuffer();
        contentFooter.append(LINE_BREAK);
        contentFooter.append("--" + mBoundary + "--");
        contentFooter.append(LINE_BREAK);
        append(contentFooter.toString());
    }
    
    public void flush() throws IOException {
        mWriter.flush();
    }
    
    /**
     * While connected, this asks the connection for the code; otherwise it returns the stored
     * value, such as 400 or 404 from a failed connect or the code read by disconnect.
     */
    public int getResponseCode() throws IOException {
        if (mConnection != null) {
            mResponseCode = mConnection.getResponseCode();
        }
        return mResponseCode;
    }
    
    public String getResponseMessage() throws IOException {
        if (mConnection != null) {
            mResponseMessage = mConnection.getResponseMessage();
        }
        return mResponseMessage;
    }
    
}
