/*
 * Sets up process-wide services. The first getSystemService call builds a single Mortar root
 * scope, and later lookups check it before falling back to the platform's services. getTracker
 * lazily creates one analytics tracker, and onCreate stores the application in a static field for
 * code that has no Context.
 */
package ixravel.gamebooster;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import mortar.MortarScope;

public class GameboosterApp extends Application {

    private MortarScope rootScope;
    private Tracker tracker;

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
    }

    @Override
    public Object getSystemService(String name) {
        // Built on first lookup and reused after that; the activities build their child scopes
        // from the application context, which resolves here.
        if (rootScope == null) {
            rootScope = MortarScope.buildRootScope().build("Gamebooster");
        }
        if (rootScope.hasService(name)) {
            return rootScope.getService(name);
        }
        return super.getSystemService(name);
    }

    /**
     * Synchronized so that concurrent first calls create only one tracker.
     */
    synchronized public Tracker getTracker() {
        if (tracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            tracker = analytics.newTracker(R.xml.app_tracker_booster);
        }

        return tracker;
    }

    /**
     * Returns null until onCreate has run.
     */
    public static Context getContext() {
        return context;
    }

}
