package com.ixravel.liquidumnativeads.util;

import android.util.Log;

import com.ixravel.liquidumnativeads.IxravelNativeAdsLoader;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class WebUtils {

    private static final String TAG = WebUtils.class.getSimpleName();

    /**
     * Sends a GET whose body is never read, and any failure is only printed, so the caller learns
     * nothing. Connecting may take up to 30 s and each read up to 20 s, so run it off the main
     * thread.
     */
    public static void doGetRequest(String url) {
        Log.d(TAG, "doGetRequest");
        InputStream is = null;
        // The full URL is logged only when the loader's log level is VERBOSE.
        if (IxravelNativeAdsLoader.getLogLevel() == Log.VERBOSE) Log.d(TAG, "url = " + url);
        try {
            URL url_ = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) url_.openConnection();
            conn.setReadTimeout(20000 /* milliseconds */);
            conn.setConnectTimeout(30000 /* milliseconds */);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            // Starts the query
            conn.connect();
            // Reading the response code is what sends the request and waits for the reply.
            int response = conn.getResponseCode();
            Log.d(TAG, "The response is: " + response);
            is = conn.getInputStream();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
