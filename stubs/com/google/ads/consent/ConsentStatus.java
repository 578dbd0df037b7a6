/*
 * Stand-in for the Google consent library (com.google.ads.consent), an outside service: the
 * user's consent to ads.
 */
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN, NON_PERSONALIZED, PERSONALIZED
}
