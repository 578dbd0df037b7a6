/*
 * Stand-in for the AdColony SDK's rewarded videos (V4VC), an ad service that can't be had here.
 * It has no video: nothing is available and nothing is rewarded. Only a test's own calls change
 * that: setVideos makes a zone's videos available, and completeVideo finishes the video being
 * shown; the last view a reward needs pays it to the listeners. reset puts it back.
 */
package com.jirbo.adcolony;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class AdColony {

    private static final List<AdColonyV4VCListener> rewardListeners = new ArrayList<>();
    private static final List<AdColonyAdAvailabilityListener> availabilityListeners = new ArrayList<>();
    private static String zone;
    static int viewsPerReward;
    static int remainingViews;
    private static int rewardAmount;
    static boolean showing;

    public static synchronized void configure(Activity activity, String clientOptions, String appId,
                                              String... zoneIds) {
        zone = zoneIds.length > 0 ? zoneIds[0] : null;
    }

    public static synchronized void addV4VCListener(AdColonyV4VCListener listener) {
        rewardListeners.add(listener);
    }

    public static synchronized void addAdAvailabilityListener(AdColonyAdAvailabilityListener listener) {
        availabilityListeners.add(listener);
    }

    public static void resume(Activity activity) {
    }

    public static void pause() {
    }

    /**
     * Test hook: the zone has videos; a reward of the given amount takes viewsPerReward views.
     */
    public static void setVideos(int views, int amount) {
        List<AdColonyAdAvailabilityListener> listeners;
        synchronized (AdColony.class) {
            viewsPerReward = views;
            remainingViews = views;
            rewardAmount = amount;
            listeners = new ArrayList<>(availabilityListeners);
        }
        for (AdColonyAdAvailabilityListener listener : listeners) {
            listener.onAdColonyAdAvailabilityChange(views > 0, zone);
        }
    }

    /**
     * Test hook: the video being shown is watched to the end.
     */
    public static void completeVideo() {
        AdColonyV4VCReward reward = null;
        List<AdColonyV4VCListener> listeners;
        synchronized (AdColony.class) {
            if (!showing) {
                return;
            }
            showing = false;
            if (--remainingViews == 0) {
                remainingViews = viewsPerReward;
                reward = new AdColonyV4VCReward(rewardAmount);
            }
            listeners = new ArrayList<>(rewardListeners);
        }
        if (reward != null) {
            for (AdColonyV4VCListener listener : listeners) {
                listener.onAdColonyV4VCReward(reward);
            }
        }
    }

    public static synchronized void reset() {
        rewardListeners.clear();
        availabilityListeners.clear();
        zone = null;
        viewsPerReward = 0;
        remainingViews = 0;
        rewardAmount = 0;
        showing = false;
    }
}
