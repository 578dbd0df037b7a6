/*
 * Stand-in for play-services-base's GoogleApiAvailability. The served library needs AndroidX, which
 * clashes with the support library that this app is built on, so its class doesn't load here. This
 * one leaves the check to play-services-basement's GoogleApiAvailabilityLight, which makes it.
 */
package com.google.android.gms.common;

public class GoogleApiAvailability extends GoogleApiAvailabilityLight {

    private static final GoogleApiAvailability instance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return instance;
    }
}
