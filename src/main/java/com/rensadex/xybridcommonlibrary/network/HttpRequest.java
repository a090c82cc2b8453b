package com.rensadex.xybridcommonlibrary.network;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpRequest {
        
    private static final String TAG = "HttpRequest";
    
    /**
     * Both timeouts apply to each attempt separately.
     */
    private static final int CONNECT_TIMEOUT = 2000; // 2 seconds
    private static final int READ_TIMEOUT = 2000; // 2 seconds

    /**
     * The loop runs while requests <= MAX_HTTP_REQUESTS. That allows four attempts (requests 0 to
     * 3), each failure followed by a 100 ms pause.
     */
    private static final int MAX_HTTP_REQUESTS = 3;
    private static final int HTTP_REQUEST_DELAY = 100; // .1 seconds    
    
    public static final String REQUEST_METHOD_GET = "GET";
    public static final String REQUEST_METHOD_POST = "POST";
        
    private int mResponseCode;
    private String mResponseMessage;
    private byte [] mPayload;

    
    public HttpRequest() {        
        // 0 means no response code has been obtained yet. The IOException handler relies on this.
        mResponseCode = 0;
    }    
    
    /**
    * Make Http request, retrying on failure
    * @param url
    * @param postData
    * @param requestMethod
    * @param secure
    * 
    * @return the response content, or null on failure
    */
    public String makeRequest(String url, String postData, String requestMethod, boolean secure) {
        Log.d(TAG, "+makeRequest()");

        boolean success = false;
        int requests = 0;
        String content = null;
        // A secure request is the same request sent over HTTPS: the URL's scheme becomes https.
        String requestUrl = secure ? url.replaceFirst("^[A-Za-z]+://", "https://") : url;
        do {
            Log.d(TAG, "HTTP request attempt number " + Integer.toString(requests+1));
                        
            makeSingleRequest(requestUrl, postData, requestMethod);
            
            Log.d(TAG, "Http Response Code: " + mResponseCode);
            // Success depends on the code alone. Once it is 200 there is no retry, even if the
            // content is then discarded.
            if (mResponseCode == HttpURLConnection.HTTP_OK) {
                Log.d(TAG, "HTTP response OK");
                success = true;                
                
                // Discard content that contains an error message
                if (mPayload != null) {
                    // Decoded with the platform default charset.
                    content = new String(mPayload);
                    // matches() must cover the whole string, and "." does not cross line breaks.
                    // So only a single-line body containing "error" or "Error" is discarded.
                    // "ERROR" is kept, and "terror" is discarded.
                    if (content.matches(".*[Ee]rror.*")) {
                        Log.e(TAG, "Error message found in Http response. Discarding content.");
                        content = null;
                    }
                } else {
                    Log.d(TAG, "Content is null");
                }

            } else {
                Log.d(TAG, "HTTP response error");
            }
    
            if (!success) {
                Log.d(TAG, "Delaying after HTTP request failure for " + Long.toString(HTTP_REQUEST_DELAY) + " ms");
                try {
                    Thread.sleep(HTTP_REQUEST_DELAY);
                } catch (Exception e) {
                    Log.e(TAG, "Error delaying after HTTP request " + Long.toString(HTTP_REQUEST_DELAY) + " " + e.getMessage());
                }
            }
            
            requests++;
            
        } while (!success && requests <= MAX_HTTP_REQUESTS);
            
        Log.d(TAG, "-makeRequest()");    
        
        // null is returned both after all attempts fail and after a 200 with no body, a body cut
        // short or an error body.
        if (success && content != null) {
            Log.d(TAG, "HTTP response OK: Returning content");
        } else {
            Log.d(TAG, "HTTP response failed: Returning null");
            content = null;
        }
        
        return content;
    }

    public int getResponseCode() {
        return mResponseCode;
    }
  
    public String getResponseMessage() {
        return mResponseMessage;
    }
    
    /**
    * Make an Http request; it is secure only when the URL's scheme is https
    * @param thisUrl
    * @param postData
    * @param requestMethod
    */
    private synchronized void makeSingleRequest(String thisUrl, String postData, String requestMethod) {
        
        HttpURLConnection connection = null;
        // Nothing from an earlier request may stand for this one's reply.
        mResponseCode = 0;
                        
        String urlString = thisUrl;
        if (requestMethod.equals(REQUEST_METHOD_GET)) {
            // For GET, postData becomes the query string as given. It is not encoded here.
            urlString += "?" + postData;
        }
        
        // Convert to URL object
        URL thisURL;
        try {
           thisURL = new URL(urlString);
        } catch (MalformedURLException mue) {
            Log.e(TAG, "MalformedURLException Exception trying to create URL" + mue.getMessage());
            // A malformed URL is recorded as 400 without any network access, and it is retried
            // like any other failure.
            mResponseCode = HttpURLConnection.HTTP_BAD_REQUEST;
            mResponseMessage = mue.getMessage();
            return;
        }
                    
        try {
            // This is a system property, so it disables keep-alive for every HttpURLConnection in
            // the process.
            System.setProperty("http.keepAlive", "false");
            // Send request
            connection = (HttpURLConnection) thisURL.openConnection();
            connection.setRequestMethod(requestMethod);
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);

            if (requestMethod.equals(REQUEST_METHOD_POST)) {
                connection.setDoOutput(true);
                OutputStreamWriter writer = new OutputStreamWriter(new BufferedOutputStream(connection.getOutputStream()));
                writer.write(postData);
                writer.flush();
                Log.d(TAG, "After flush()");
            } else {
                connection.connect(); 
                Log.d(TAG, "After connect()");
            }
            
            // For codes of 400 and above, getInputStream below throws. The code is already set, so
            // the recovery in the catch is skipped.
            mResponseCode = connection.getResponseCode();
            mResponseMessage = connection.getResponseMessage();
            Log.d(TAG, "Response Code: " + mResponseCode);

            // Read response
            BufferedInputStream reader = new BufferedInputStream(connection.getInputStream());
            int totalBytes = 0;
            int nextBytes = 0;
            // This is -1 when the server sends no Content-Length, for example with chunked
            // replies. Such bodies are read until the stream ends.
            int contentLength = connection.getContentLength();
            Log.d(TAG, "Content length: " + contentLength);

            if (contentLength > 0) {
                Log.d(TAG, "Content length greater than zero");
                mPayload = new byte [contentLength];
                do {
                    // read may return fewer bytes than requested. The loop continues until the
                    // buffer is full or the stream ends.
                    nextBytes = reader.read(mPayload, totalBytes, contentLength - totalBytes);
                    totalBytes += nextBytes;
                } while (totalBytes < contentLength && nextBytes != -1);
                if (nextBytes == -1) {
                    throw new EOFException("Stream ended before " + contentLength + " bytes");
                }
            } else if (contentLength < 0) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte [] buffer = new byte [1024];
                while ((nextBytes = reader.read(buffer)) != -1) {
                    body.write(buffer, 0, nextBytes);
                }
                mPayload = body.size() > 0 ? body.toByteArray() : null;
            } else {
                Log.d(TAG, "Content length is zero");
                mPayload = null;
            }

         } catch (IOException ioe) {
             Log.e(TAG, "IOException Exception trying to makeSingleRequest: " + ioe.getMessage());
             // A body cut short is not kept.
             mPayload = null;
             // Tries to read a code only when none was obtained before the exception.
             if (mResponseCode == 0) {
                 // Socket timeout and other exceptions result in getting not response code. Let's try and get it
                 try {
                     mResponseCode = connection.getResponseCode();
                     mResponseMessage = connection.getResponseMessage();
                 } catch (IOException ioe2) {
                     Log.e(TAG, "IOException Exception trying to get response code: " + ioe2.getMessage());
                     if (mResponseCode == 0) { // could not get a response so set to a bogus value
                         // -1 marks a request that got no response at all. makeRequest treats it
                         // as a failure and retries.
                         mResponseCode = -1;
                         mResponseMessage = ioe.getMessage();
                     }
                 }
             }
        } finally {
            if (connection != null) {
                // Runs on every path, so each attempt opens a new connection.
                connection.disconnect();
            }
        }
    }
    
    /**
     * Returns the payload array itself, as set by the most recent request that reached the
     * network; null when that request read no whole body.
     */
    public final byte[] getBytes() {
        return mPayload;
    }

}
