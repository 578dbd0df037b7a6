/*
 * Stand-in for the Batch SDK's unlocked offer (see Batch): its reference, features and resources.
 */
package com.batch.android;

import java.util.ArrayList;
import java.util.List;

public class Offer {

    private final String reference;
    private final List<Feature> features;
    private final List<Object> resources = new ArrayList<>();

    public Offer(String reference, List<Feature> features) {
        this.reference = reference;
        this.features = features;
    }

    public String getOfferReference() {
        return reference;
    }

    public List<Feature> getFeatures() {
        return features;
    }

    public List<Object> getResources() {
        return resources;
    }

    public boolean containsFeature(String featureReference) {
        for (Feature feature : features) {
            if (feature.getReference().equals(featureReference)) {
                return true;
            }
        }
        return false;
    }
}
