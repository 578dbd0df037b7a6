/*
 * Stand-in for the Batch SDK's failure reasons (see Batch). SettingsActivity picks its message by
 * ordinal, so the order is: network error, deactivated API key, invalid API key, invalid code,
 * conditions not met, no network, unexpected error.
 */
package com.batch.android;

public enum FailReason {
    NETWORK_ERROR,
    DEACTIVATED_API_KEY,
    INVALID_API_KEY,
    INVALID_CODE,
    MISMATCH_CONDITIONS,
    NO_NETWORK,
    UNEXPECTED_ERROR
}
