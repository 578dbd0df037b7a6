/*
 * Stand-in for the Batch SDK's unlocked feature (see Batch).
 */
package com.batch.android;

public class Feature {

    private final String reference;

    public Feature(String reference) {
        this.reference = reference;
    }

    public String getReference() {
        return reference;
    }
}
