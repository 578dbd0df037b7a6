package com.ixravel.nativeads;

import android.os.AsyncTask;
import android.os.Parcel;
import android.os.Parcelable;

import com.ixravel.nativeads.util.WebUtils;

/**
 * A class for storing the properties of a native ad.
 */
public class IxravelNativeAd implements Parcelable {

    private String type;
    private String title;
    private String name;
    private String text;
    private String callToAction;
    private String uri;
    private String icon;
    private String[] images;
    /**
     * Star rating. The field and accessors are spelled "starts", while the JSON key the loader
     * reads is "stars".
     */
    private float starts;
    /**
     * Stays -1 when no refresh rate is set.
     */
    private int refreshRate = -1;
    private String clickTracking;
    private String impressionTracking;

    /**
     * Get the type of this native ad.
     *
     * @return Type of this native ad.
     */
    public String getType() {
        return type;
    }

    /**
     * Set the type of this native ad.
     *
     * @param type Type of this native ad.
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * Get the title for this native ad.
     *
     * @return Title of the native ad.
     */
    public String getTitle() {
        return title;
    }

    /**
     * Set the title for this native ad.
     *
     * @param title Title of the native ad.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Get the name for this native ad.
     *
     * @return Name of the native ad.
     */
    public String getName() {
        return name;
    }

    /**
     * Set the name for this native ad.
     *
     * @param name Name of the native ad.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Get the text for this native ad.
     *
     * @return Body text of the native ad.
     */
    public String getText() {
        return text;
    }

    /**
     * Set the text for this native ad.
     *
     * @param text Body text of the native ad.
     */
    public void setText(String text) {
        this.text = text;
    }

    /**
     * Get the callToAction for this native ad.
     *
     * @return CTA of the native ad.
     */
    public String getCallToAction() {
        return callToAction;
    }

    /**
     * Set the callToAction for this native ad.
     *
     * @param callToAction CTA of the native ad.
     */
    public void setCallToAction(String callToAction) {
        this.callToAction = callToAction;
    }

    /**
     * Get the uri for the native ad.
     *
     * @return URL of the landing page.
     */
    public String getUri() {
        return uri;
    }

    /**
     * Set the uri for the native ad.
     *
     * @param uri URL of the landing page.
     */
    public void setUri(String uri) {
        this.uri = uri;
    }

    /**
     * Get the icon image for the native ad.
     *
     * @return The icon image of this native ad.
     */
    public String getIcon() {
        return icon;
    }

    /**
     * Set the icon image for the native ad.
     *
     * @param icon The icon image of this native ad.
     */
    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * Get the main images for the native ads.
     *
     * @return The main images of this native ad.
     */
    public String[] getImages() {
        // Returns the stored array itself, so changes made by the caller show up in this ad.
        return this.images;
    }

    /**
     * Set the main images for the native ads.
     *
     * @param commaSeparatedImages The main images for the native ad, in a comma separated format
     */
    public void setImages(String commaSeparatedImages) {
        // Splits on every comma and trims nothing. "a.png,b.png" gives two entries, "a.png," gives
        // one, and "" gives a single empty entry.
        this.images = commaSeparatedImages.split(",");
    }

    /**
     * Set the main images for the native ads.
     *
     * @param images The main images for the native ad.
     */
    public void setImages(String[] images) {
        // Keeps the caller's array as given, without copying it.
        this.images = images;
    }

    /**
     * Get the stars associated with this native ad.
     *
     * @return The stars associated with this native ad.
     */
    public float getStarts() {
        return starts;
    }

    /**
     * Set the stars associated with this native ad.
     *
     * @param starts The stars associated with this native ad.
     */
    public void setStarts(float starts) {
        this.starts = starts;
    }

    /**
     * Get the refresh rate for the ad.
     *
     * @return The refresh rate for this native ad.
     */
    public int getRefreshRate() {
        return refreshRate;
    }

    /**
     * Set the refresh rate for the ad.
     *
     * @param refreshRate The refresh rate for this native ad.
     */
    public void setRefreshRate(int refreshRate) {
        this.refreshRate = refreshRate;
    }

    /**
     * Get the click tracking URL.
     *
     * @return The click tracking URL.
     */
    public String getClickTracking() {
        return clickTracking;
    }

    /**
     * Set the click tracking URL.
     *
     * @param clickTracking The click tracking URL.
     */
    public void setClickTracking(String clickTracking) {
        this.clickTracking = clickTracking;
    }

    /**
     * Get the impression tracking URL.
     *
     * @return The impression tracking URL.
     */
    public String getImpressionTracking() {
        return impressionTracking;
    }

    /**
     * Set the impression tracking URL.
     *
     * @param impressionTracking The impression tracking URL.
     */
    public void setImpressionTracking(String impressionTracking) {
        this.impressionTracking = impressionTracking;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A Parcel stores values without names, so this order must match the Parcel constructor
     * exactly. Adding, dropping or moving a field on only one side shifts every later read.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(title);
        dest.writeString(name);
        dest.writeString(text);
        dest.writeString(callToAction);
        dest.writeString(uri);
        dest.writeString(icon);
        dest.writeStringArray(images);
        dest.writeFloat(starts);
        dest.writeInt(refreshRate);
        dest.writeString(clickTracking);
        dest.writeString(impressionTracking);
    }

    /**
     * Android finds this creator by the field name CREATOR when it rebuilds ads from a Parcel, so
     * the name must not change.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public IxravelNativeAd createFromParcel(Parcel p) {
            return new IxravelNativeAd(p);
        }

        public IxravelNativeAd[] newArray(int size) {
            return new IxravelNativeAd[size];
        }
    };

    /**
     * Every string stays null, stars 0 and refresh rate -1 until they are set.
     */
    public IxravelNativeAd() {

    }

    /**
     * Reads the fields in exactly the order that writeToParcel writes them.
     */
    public IxravelNativeAd(Parcel p) {
        type = p.readString();
        title = p.readString();
        name = p.readString();
        text = p.readString();
        callToAction = p.readString();
        uri = p.readString();
        icon = p.readString();
        // A null array written by writeToParcel comes back as null.
        images = p.createStringArray();
        starts = p.readFloat();
        refreshRate = p.readInt();
        clickTracking = p.readString();
        impressionTracking = p.readString();
    }

    /**
     * Reports on impression to the ad server.
     */
    public void reportImpressionEvent() {
        fireTracking(impressionTracking);
    }

    /**
     * Reports on click to the ad server.
     */
    public void reportClickEvent() {
        fireTracking(clickTracking);
    }

    /**
     * Sends the GET on an AsyncTask so that the network call stays off the calling thread. A null
     * or malformed URL only prints a stack trace in WebUtils.
     */
    private void fireTracking(String tracking) {
        new AsyncTask<String, Void, Void>() {

            @Override
            protected Void doInBackground(String... params) {
                WebUtils.doGetRequest(params[0]);
                return null;
            }
        }.execute(tracking);

    }
}
