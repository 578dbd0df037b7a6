/*
 * Fetches one native ad for a zone from an ad server and hands it to a listener. Callers chain
 * with(context), then from(zoneId, listener), optionally logLevel, then load(). load parses in a
 * background AsyncTask and calls the listener on the main thread from onPostExecute. The response
 * is an HTML page: the element with id native_ad holds a JSON object of ad fields, the
 * click_tracking element's href is the click URL, and the last img's src is the impression URL.
 */
package com.ixravel.liquidumnativeads;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.ixravel.liquidumnativeads.exception.NoFillException;
import com.ixravel.liquidumnativeads.util.AppsUtils;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class IxravelNativeAdsLoader {

    private int zoneId;
    private IxravelNativeAdListener listener;
    private Context context;
    /**
     * Static, so a level set through any loader applies to every loader in the process.
     */
    private static int logLevel = Log.DEBUG;

    /**
     * Private, so loaders are only built through with().
     */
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

    /**
     * Returns this for chaining, although it writes the shared static level.
     */
    public IxravelNativeAdsLoader logLevel(int logLevel) {
        IxravelNativeAdsLoader.logLevel = logLevel;
        return this;
    }

    /**
     * The context is needed later to build the installed-apps request parameter.
     */
    public static IxravelNativeAdsLoader with(Context context) {
        IxravelNativeAdsLoader ixravelNativeAdsLoader = new IxravelNativeAdsLoader();
        ixravelNativeAdsLoader.setContext(context);
        return ixravelNativeAdsLoader;
    }

    public IxravelNativeAdsLoader from(int zoneId, IxravelNativeAdListener listener) {
        this.setZoneId(zoneId);
        this.setListener(listener);

        return this;
    }

    /**
     * The listener must be set through from() before calling this, since onPostExecute calls it
     * without a null check.
     */
    public void load() {
        new AsyncTask<Void, Integer, Object>() {

            // Carries a failure from the background thread to onPostExecute; it stays null when
            // nothing throws.
            Exception ex;

            @Override
            protected IxravelNativeAd doInBackground(Void... voids) {
                IxravelNativeAd nativeAd = null;
                try {
                    // cb is a random integer from 0 to 999999, so each request URL differs.
                    Document doc = Jsoup.connect("https://m.adnetwork.example/adserver/www/delivery/afr.php"+
                            "?zoneid="+zoneId+"&cb="+ ((int)(Math.random() * 1000000)) +"&installed="+ AppsUtils.getInstalledAppsParam(context)).get();
                    // Only VERBOSE dumps the whole fetched document.
                    if(logLevel == Log.VERBOSE) Log.d("IxravelNativeAdsLoader", "document = " + doc.toString());
                    Element nativeAdElement = doc.getElementById(FIELD_NATIVE_AD);
                    // A page without the native_ad element counts as no fill; the listener
                    // receives this NoFillException.
                    if(nativeAdElement == null) throw new NoFillException();
                    Element clickTrackingElement = doc.getElementById(FIELD_CLICK_TRACKING);
                    Element elementImageTrackingImpression = doc.getElementsByTag("img").last();

                    // The element's text is parsed as JSON; keys missing from it leave the
                    // defaults: null strings, 0 stars and a refresh rate of -1.
                    JSONObject jsonObject = new JSONObject(nativeAdElement.text());
                    nativeAd = new IxravelNativeAd();
                    if(jsonObject.has(FIELD_TYPE)) nativeAd.setType(jsonObject.getString(FIELD_TYPE));
                    if(jsonObject.has(FIELD_TITLE)) nativeAd.setTitle(jsonObject.getString(FIELD_TITLE));
                    if(jsonObject.has(FIELD_NAME)) nativeAd.setName(jsonObject.getString(FIELD_NAME));
                    if(jsonObject.has(FIELD_TEXT)) nativeAd.setText(jsonObject.getString(FIELD_TEXT));
                    if(jsonObject.has(FIELD_IMAGES)) nativeAd.setImages(jsonObject.getString(FIELD_IMAGES));
                    if(jsonObject.has(FIELD_ICON)) nativeAd.setIcon(jsonObject.getString(FIELD_ICON));
                    if(jsonObject.has(FIELD_URI)) nativeAd.setUri(jsonObject.getString(FIELD_URI));
                    if(jsonObject.has(FIELD_CALL_TO_ACTION)) nativeAd.setCallToAction(jsonObject.getString(FIELD_CALL_TO_ACTION));
                    // JSON numbers are read as double and narrowed to float.
                    if(jsonObject.has(FIELD_STARS)) nativeAd.setStarts((float)jsonObject.getDouble(FIELD_STARS));
                    if(jsonObject.has(FIELD_REFRESH_RATE)) nativeAd.setRefreshRate(jsonObject.getInt(FIELD_REFRESH_RATE));
                    nativeAd.setClickTracking(clickTrackingElement.attr("href"));
                    nativeAd.setImpressionTracking(elementImageTrackingImpression.attr("src"));
                } catch (Exception e) {
                    e.printStackTrace();
                    this.ex = e;
                }

                return nativeAd;
            }

            @Override
            protected void onPostExecute(Object nativeAd) {
                // A non-null ad goes to onAdLoaded; otherwise the saved exception goes to
                // onAdFailedToLoad.
                if(nativeAd != null) {
                    listener.onAdLoaded((IxravelNativeAd)nativeAd);
                } else {
                    listener.onAdFailedToLoad(ex);
                }
            }
        }.execute();

    }

    /**
     * These names serve both as element ids in the HTML page and as keys in the embedded JSON.
     */
    public static final String FIELD_NATIVE_AD = "native_ad";
    public static final String FIELD_CLICK_TRACKING = "click_tracking";
    public static final String FIELD_TYPE = "type";
    public static final String FIELD_TITLE = "title";
    public static final String FIELD_NAME = "name";
    public static final String FIELD_TEXT = "text";
    public static final String FIELD_IMAGES = "images";
    public static final String FIELD_ICON = "icon";
    public static final String FIELD_URI = "uri";
    public static final String FIELD_CALL_TO_ACTION = "call_to_action";
    public static final String FIELD_STARS = "stars";
    public static final String FIELD_REFRESH_RATE = "refresh_rate";
}
