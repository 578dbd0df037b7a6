package com.alrano.android.util;

import android.util.Log;

/**
 * The SDK's log: developer messages under the caller's tag, and messages for the app ("u") under
 * the SDK's name.
 */
public class AppLog {

    private static final String TAG = "AlraNo";

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void ui(String msg) {
        Log.i(TAG, msg);
    }
}
