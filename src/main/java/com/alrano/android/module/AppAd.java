package com.alrano.android.module;

import org.json.JSONObject;

/**
 * An ad (a module) as the AlraNo server describes it: an HTML page or a video to download, how the
 * screen is held while it shows, when a video may be skipped, and the transaction a click reports.
 */
public class AppAd {

    private String html;
    private String videoUrl;
    private int orientation;
    private int allowSkip;
    private String transactionId;
    private boolean protectedClick;

    /**
     * Creates the ad from its JSON data.
     *
     * @param data the data
     * @return the ad, or null without data
     */
    public static AppAd createWithJsonData(JSONObject data) {
        if (data == null) {
            return null;
        }
        AppAd ad = new AppAd();
        ad.html = data.optString("html", null);
        ad.videoUrl = data.optString("video", null);
        ad.orientation = data.optInt("orientation");
        ad.allowSkip = data.optInt("allow_skip");
        ad.transactionId = data.optString("transaction_id", null);
        ad.protectedClick = data.optBoolean("protected");
        return ad;
    }

    public String getHtml() {
        return html;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    /**
     * @return 0 any orientation, 1 landscape, 2 portrait
     */
    public int getOrientation() {
        return orientation;
    }

    /**
     * @return the seconds a video plays before it may be skipped
     */
    public int getAllowSkip() {
        return allowSkip;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public boolean isProtected() {
        return protectedClick;
    }
}
