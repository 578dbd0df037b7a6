/*
 * Stand-in for the Facebook SDK (com.facebook), an outside service: it keeps whether the app
 * limits event and data usage.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static boolean limitEventAndDataUsage;

    private FacebookSdk() {
    }

    public static void setLimitEventAndDataUsage(Context context, boolean limit) {
        limitEventAndDataUsage = limit;
    }

    public static boolean getLimitEventAndDataUsage(Context context) {
        return limitEventAndDataUsage;
    }
}
