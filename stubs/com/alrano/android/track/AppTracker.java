/*
 * Stand-in for the AlraNo SDK's tracker of its server session, a service that can't be had here: no
 * API key is issued, and no server returns actions to store.
 */
package com.alrano.android.track;

import java.util.ArrayList;

public class AppTracker {

    public static String getApiKey() {
        return null;
    }

    public static void storeActions(ArrayList response, int index) {
    }
}
