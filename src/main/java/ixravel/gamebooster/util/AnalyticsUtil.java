/*
 * Sends Google Analytics hits through the Tracker held by the application object, which must be a
 * GameboosterApp or the cast throws ClassCastException. Events get a category and an action, and a
 * label or value only when one is non-null. The shorter overloads pass null for the parts they
 * omit. Screen views first set the screen name on the tracker, then send one of two hit types
 * depending on the launching intent.
 */
package ixravel.gamebooster.util;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import ixravel.gamebooster.GameboosterApp;

public class AnalyticsUtil {

    /**
     * Action, category and label strings for sendEvent; LABEL_PACKAGE and LABEL_SERVER_ERROR_ end
     * with a separator rather than a whole word.
     */
    public static final String ACTION_CREATE = "create";
    public static final String ACTION_BOOST = "boost";
    public static final String ACTION_CLICK = "click";
    public static final String CATEGORY_GAMEBOOSTER = "gamebooster";
    public static final String ACTION_VALUE = "value";
    public static final String LABEL_UNCHECK_APP = "uncheck_app";
    public static final String LABEL_CHECK_APP = "check_app";
    public static final String LABEL_UNCHECK_GAME = "uncheck_game";
    public static final String LABEL_CHECK_GAME = "check_game";
    public static final String LABEL_PACKAGE = "package:";
    public static final String LABEL_SERVER_ERROR_ = "server_error_";
    public static final String LABEL_FROM_FOLDER = "from_folder";
    public static final String LABEL_NUMBER_OF_APPS_IN_FOLDER = "number_of_apps_in_folder";
    public static final String LABEL_ADD_GAME = "add_game";
    public static final String LABEL_FROM_NOTIFICATION = "from_notification";
    public static final String LABEL_LAUNCH_FROM_CLEANER = "launch_from_cleaner";
    public static final String LABEL_LAUNCH_FROM_SHORTCUT = "launch_from_shortcut";
    public static final String LABEL_FOLDER_FROM_APP = "folder_from_app";
    public static final String LABEL_FOLDER_FROM_ONBOARDING = "folder_from_onboarding";

    public static void setUpGoogleAnalyticsBooster(Context context) {


        // Get tracker.
        Tracker t = ((GameboosterApp) context.getApplicationContext()).getTracker();
    }

    // send an event; label and value are optional
    public static void sendEvent(Context context, String category, String action, String label, Long value) {
        // Get tracker.
        Tracker t = ((GameboosterApp) context.getApplicationContext()).getTracker();
        HitBuilders.EventBuilder b = new HitBuilders.EventBuilder();
        b.setCategory(category);
        b.setAction(action);
        // Null label or value leaves that field unset on the hit, which lets the overloads below
        // pass null safely.
        if (label != null) {
            b.setLabel(label);
        }
        if (value != null) {
            b.setValue(value);
        }
        // Build and send an Event.
        t.send(b.build());
    }

    /**
     * Sends an event with neither label nor value.
     */
    public static void sendEvent(Context context, String category, String action) {
        sendEvent(context, category, action, null, null);
    }

    /**
     * Sends an event with a label but no value.
     */
    public static void sendEvent(Context context, String category, String action, String label) {
        sendEvent(context, category, action, label, null);
    }

    public static void sendScreenName(Activity activity, String screenName) {

        // Get tracker.
        Tracker t = ((GameboosterApp) activity.getApplicationContext()).getTracker();

        // getDataString is null when the launching intent carries no data URI.
        String data = activity.getIntent().getDataString();
        // set screen name.
        t.setScreenName(screenName);


        // A data URI gives a screen view with campaign parameters parsed from that URL; otherwise
        // a plain app view is sent, in both cases under the screen name set just above.
        if (data != null) {
            t.send(new HitBuilders.ScreenViewBuilder().
                    setCampaignParamsFromUrl(data).build());
        } else {
            // Send a screen view.
            t.send(new HitBuilders.AppViewBuilder().build());
        }

    }

}
