package com.ixravel.nativeads;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.ixravel.nativeads.exception.NoFillException;
import com.ixravel.nativeads.util.AppsUtils;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * Use this class to load a native ad.
 */
public class IxravelNativeAdsLoader {

    private static final String TAG = "IxravelNativeAdsLoader";
    private static int logLevel = Log.DEBUG;

    /**
     * The ad server's delivery page; a setting, so that another server can stand in for it.
     */
    public static String serverUrl = "https://m.adserver.example/adserver/www/delivery/afr.php";

    public static final String FIELD_TYPE = "type";
    public static final String FIELD_TITLE = "title";
    public static final String FIELD_NAME = "name";
    public static final String FIELD_TEXT = "text";
    public static final String FIELD_CALL_TO_ACTION = "call_to_action";
    public static final String FIELD_URI = "uri";
    public static final String FIELD_ICON = "icon";
    public static final String FIELD_IMAGES = "images";
    public static final String FIELD_STARS = "stars";
    public static final String FIELD_REFRESH_RATE = "refresh_rate";
    public static final String FIELD_CLICK_TRACKING = "click_tracking";
    public static final String FIELD_NATIVE_AD = "native_ad";

    private Context context;
    private int zoneId;
    private IxravelNativeAdListener listener;

    private IxravelNativeAdsLoader() {

    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public int getZoneId() {
        return zoneId;
    }

    public void setZoneId(int zoneId) {
        this.zoneId = zoneId;
    }

    public IxravelNativeAdListener getListener() {
        return listener;
    }

    public void setListener(IxravelNativeAdListener listener) {
        this.listener = listener;
    }

    public static int getLogLevel() {
        return logLevel;
    }

    public IxravelNativeAdsLoader logLevel(int level) {
        this.logLevel = level;
        return this;
    }

    /**
     * The context for this native ad.
     *
     * @param context Application context.
     * @return The instance of IxravelNativeAdsLoader.
     */
    public static IxravelNativeAdsLoader with(Context context) {
        IxravelNativeAdsLoader n = new IxravelNativeAdsLoader();
        n.setContext(context);
        return n;
    }

    /**
     * The ad zone id to load.
     *
     * @param zoneId The ad zone id.
     * @return The instance of IxravelNativeAdsLoader.
     */
    public IxravelNativeAdsLoader from(int zoneId, IxravelNativeAdListener listener) {
        this.zoneId = zoneId;
        this.listener = listener;
        return this;
    }

    /**
     * Load the native ad.
     */
    public void load() {
        new AsyncTask<Void, Void, IxravelNativeAd>() {

            private Exception loadError;

            @Override
            protected IxravelNativeAd doInBackground(Void... params) {
                return fetchAd();
            }

            @Override
            protected void onPostExecute(IxravelNativeAd ixravelNativeAd) {
                if (ixravelNativeAd != null) listener.onAdLoaded(ixravelNativeAd);
                else listener.onAdFailedToLoad(loadError);
            }

            private IxravelNativeAd fetchAd() {
                int random = (int) (Math.random() * 1000000);
                IxravelNativeAd nativeAd = null;
                try {
                    // Connect to the web site
                    Document document = Jsoup.connect(serverUrl + "?zoneid=" + zoneId + "&amp;cb=" + random + "&installed=" + AppsUtils.getInstalledAppsParam(context)).get();
                    if (getLogLevel() == Log.VERBOSE) Log.d(TAG, "document = " + document.toString());

                    Element nativeAdEl = document.getElementById(FIELD_NATIVE_AD);
                    if (nativeAdEl == null) throw new NoFillException();

                    Element clickTrackingEl = document.getElementById(FIELD_CLICK_TRACKING);
                    Element impressionTrackingEl = document.getElementsByTag("img").last();

                    JSONObject jsonObject = new JSONObject(nativeAdEl.text());

                    nativeAd = new IxravelNativeAd();

                    if(jsonObject.has(FIELD_TYPE)) nativeAd.setType(jsonObject.getString(FIELD_TYPE));
                    if(jsonObject.has(FIELD_TITLE)) nativeAd.setTitle(jsonObject.getString(FIELD_TITLE));
                    if(jsonObject.has(FIELD_NAME)) nativeAd.setName(jsonObject.getString(FIELD_NAME));
                    if(jsonObject.has(FIELD_TEXT)) nativeAd.setText(jsonObject.getString(FIELD_TEXT));
                    if(jsonObject.has(FIELD_IMAGES)) nativeAd.setImages(jsonObject.getString(FIELD_IMAGES));
                    if(jsonObject.has(FIELD_ICON)) nativeAd.setIcon(jsonObject.getString(FIELD_ICON));
                    if(jsonObject.has(FIELD_URI)) nativeAd.setUri(jsonObject.getString(FIELD_URI));
                    if(jsonObject.has(FIELD_CALL_TO_ACTION)) nativeAd.setCallToAction(jsonObject.getString(FIELD_CALL_TO_ACTION));
                    if(jsonObject.has(FIELD_STARS)) nativeAd.setStarts((float) jsonObject.getDouble(FIELD_STARS));
                    if(jsonObject.has(FIELD_REFRESH_RATE)) nativeAd.setRefreshRate(jsonObject.getInt(FIELD_REFRESH_RATE));

                    nativeAd.setClickTracking(clickTrackingEl.attr("href"));
                    nativeAd.setImpressionTracking(impressionTrackingEl.attr("src"));

                } catch (Exception e) {
                    e.printStackTrace();
                    loadError = e;
                }
                return nativeAd;

            }
        }.execute();

    }

}
