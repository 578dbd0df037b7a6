package com.ixravel.thecleaner.ads;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One campaign of the offerwall's ad server: the app, its store texts and rating, and the URLs of
 * its click and impression. Campaigns sort by rating, best first.
 */
public class AppIAAppAd implements Comparable<AppIAAppAd> {

    private String appId;
    private String productName;
    private String productDescription;
    private String productThumbnail;
    private String clickProxyURL;
    private String impressionTrackingURL;
    private String numberOfRatings;
    private double rating;

    public static class Factory {
        public static AppIAAppAd fromJson(JSONObject json) throws JSONException {
            AppIAAppAd ad = new AppIAAppAd();
            ad.appId = json.getString("appId");
            ad.productName = json.getString("productName");
            ad.productDescription = json.optString("productDescription");
            ad.productThumbnail = json.optString("productThumbnail");
            ad.clickProxyURL = json.getString("clickProxyURL");
            ad.impressionTrackingURL = json.getString("impressionTrackingURL");
            ad.numberOfRatings = json.optString("numberOfRatings");
            ad.rating = json.optDouble("rating", 0);
            return ad;
        }
    }

    public String getAppId() {
        return appId;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductDescription() {
        return productDescription;
    }

    public String getProductThumbnail() {
        return productThumbnail;
    }

    public String getClickProxyURL() {
        return clickProxyURL;
    }

    public String getImpressionTrackingURL() {
        return impressionTrackingURL;
    }

    public String getNumberOfRatings() {
        return numberOfRatings;
    }

    public double getRating() {
        return rating;
    }

    @Override
    public int compareTo(AppIAAppAd other) {
        return Double.compare(other.rating, rating);
    }
}
