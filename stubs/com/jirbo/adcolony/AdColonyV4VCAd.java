/*
 * Stand-in for the AdColony SDK's rewarded video ad (see AdColony).
 */
package com.jirbo.adcolony;

public class AdColonyV4VCAd {

    public int getViewsPerReward() {
        synchronized (AdColony.class) {
            return AdColony.viewsPerReward;
        }
    }

    public int getRemainingViewsUntilReward() {
        synchronized (AdColony.class) {
            return AdColony.remainingViews;
        }
    }

    /**
     * Starts the next video when the zone has one.
     */
    public void show() {
        synchronized (AdColony.class) {
            AdColony.showing = AdColony.viewsPerReward > 0;
        }
    }
}
