/*
 * Stand-in for the Google Analytics hit builders: each builds the parameter map of one hit.
 */
package com.google.android.gms.analytics;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    protected static class HitBuilder {
        protected final Map<String, String> params = new HashMap<>();

        HitBuilder(String type) {
            params.put("&t", type);
        }

        public Map<String, String> build() {
            return new HashMap<>(params);
        }
    }

    public static class EventBuilder extends HitBuilder {
        public EventBuilder() {
            super("event");
        }

        public EventBuilder setCategory(String category) {
            params.put("&ec", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            params.put("&ea", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            params.put("&el", label);
            return this;
        }

        public EventBuilder setValue(long value) {
            params.put("&ev", Long.toString(value));
            return this;
        }
    }

    public static class ScreenViewBuilder extends HitBuilder {
        public ScreenViewBuilder() {
            super("screenview");
        }

        public ScreenViewBuilder setCampaignParamsFromUrl(String url) {
            Uri uri = Uri.parse(url);
            for (String name : new String[] {"utm_source", "utm_medium", "utm_campaign"}) {
                String value = uri.isHierarchical() ? uri.getQueryParameter(name) : null;
                if (value != null) {
                    params.put(name, value);
                }
            }
            return this;
        }
    }

    public static class AppViewBuilder extends HitBuilder {
        public AppViewBuilder() {
            super("screenview");
        }
    }

    public static class TimingBuilder extends HitBuilder {
        public TimingBuilder() {
            super("timing");
        }

        public TimingBuilder setCategory(String category) {
            params.put("&utc", category);
            return this;
        }

        public TimingBuilder setVariable(String variable) {
            params.put("&utv", variable);
            return this;
        }

        public TimingBuilder setValue(long value) {
            params.put("&utt", Long.toString(value));
            return this;
        }
    }
}
