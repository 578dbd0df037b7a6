package com.ixravel.thecleaner.util;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ixravel.thecleaner.TheCleanerApp;

import java.util.Map;

import ixravel.gamebooster.GameboosterApp;
import ixravel.gamebooster.util.AnalyticsUtil;

/**
 * Static helpers that send the cleaner's Google Analytics hits through the application's tracker,
 * the game booster's AnalyticsUtil doing the events and screen views; nothing is sent while the
 * user does not allow data collection.
 */
public class AnalyticsUtils {

    public static void setUpGoogleAnalytics(TheCleanerApp app) {
        app.getTracker();
    }

    private static Tracker getTracker(Context context) {
        return ((GameboosterApp) context.getApplicationContext()).getTracker();
    }

    // every hit passes here: nothing is sent while the user does not allow data collection
    private static void send(Context context, Map<String, String> hit) {
        if (GDPRUtils.isUserDataCollectionAllowed(context)) {
            getTracker(context).send(hit);
        }
    }

    // send an event; label and value are optional
    public static void sendEvent(Context context, String category, String action, String label, Long value) {
        if (GDPRUtils.isUserDataCollectionAllowed(context)) {
            AnalyticsUtil.sendEvent(context, category, action, label, value);
        }
    }

    public static void sendEvent(Context context, String category, String action) {
        sendEvent(context, category, action, null, null);
    }

    public static void sendEvent(Context context, String category, String action, String label) {
        sendEvent(context, category, action, label, null);
    }

    /**
     * For callers without a Context of their own.
     */
    public static void sendEvent(String category, String action, String label) {
        sendEvent(TheCleanerApp.getContext(), category, action, label, null);
    }

    public static void sendUIClickEvent(Context context, String label) {
        sendEvent(context, "ui", "click", label);
    }

    public static void sendWidgetActionEvent(Context context, String label) {
        sendEvent(context, "widget", "action", label);
    }

    public static void sendWidgetClickEvent(Context context, String label) {
        sendEvent(context, "widget", "click", label);
    }

    public static void sendScreenName(Activity activity, String screenName) {
        if (GDPRUtils.isUserDataCollectionAllowed(activity)) {
            AnalyticsUtil.sendScreenName(activity, screenName);
        }
    }

    public static void sendScreenName(String screenName) {
        Tracker t = getTracker(TheCleanerApp.getContext());
        t.setScreenName(screenName);
        send(TheCleanerApp.getContext(), new HitBuilders.AppViewBuilder().build());
    }

    public static void sendScanAppsTime(Context context, long millis) {
        sendTiming(context, "scan_apps", millis);
    }

    public static void sendCleanAppsTime(Context context, long millis) {
        sendTiming(context, "clean_apps", millis);
    }

    public static void sendScanConversationsTime(Context context, long millis) {
        sendTiming(context, "scan_conversations", millis);
    }

    public static void sendCleanConversationsTime(Context context, long millis) {
        sendTiming(context, "clean_conversations", millis);
    }

    private static void sendTiming(Context context, String variable, long millis) {
        send(context, new HitBuilders.TimingBuilder()
                .setCategory("service").setVariable(variable).setValue(millis).build());
    }

    /**
     * The theme's name for a skin code, as the settings screen names it.
     */
    public static String getThemeDimention(int skinCode) {
        switch (skinCode) {
            case 10:
                return "cyber";
            case 12:
                return "navy";
            case 13:
                return "forest";
            case 14:
                return "neon";
            case 15:
                return "deep_blue";
            default:
                return "winter";
        }
    }
}
