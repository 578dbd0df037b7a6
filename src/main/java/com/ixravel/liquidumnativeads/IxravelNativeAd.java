/*
 * Holds one native ad's display fields and its two tracking URLs, and lets the ad travel between
 * Android components as a Parcelable. The loader fills it from server JSON through the setters.
 * The Parcel constructor and writeToParcel must handle the same fields in the same order.
 * reportImpressionEvent and reportClickEvent send a GET to the stored tracking URL on a background
 * AsyncTask and ignore the outcome.
 */
package com.ixravel.liquidumnativeads;

import android.os.AsyncTask;
import android.os.Parcel;
import android.os.Parcelable;

import com.ixravel.liquidumnativeads.util.WebUtils;

public class IxravelNativeAd implements Parcelable {
	private String type;
	private String title;
    private String name;
	private String text;
	private String callToAction;
	private String uri;
	private String icon;
	private String[] images;
	private float starts;
	/**
	 * Stays -1 unless the server sends refresh_rate; the value survives parceling.
	 */
	private int refreshRate = -1;
	private String clickTracking;
	private String impressionTracking;

	public IxravelNativeAd() {
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getCallToAction() {
		return callToAction;
	}

	public void setCallToAction(String callToAction) {
		this.callToAction = callToAction;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String[] getImages() {
		return images;
	}

	/**
	 * Splits a comma-separated list, e.g. "a.png,b.png" gives two entries; String.split drops
	 * trailing empty pieces, and a null argument throws.
	 */
	public void setImages(String images) {
		this.images = images.split(",");
	}

    public void setImages(String[] images) {
        this.images = images;
    }

    public float getStarts() {
		return starts;
	}

	public void setStarts(float starts) {
		this.starts = starts;
	}

	public int getRefreshRate() {
		return refreshRate;
	}

	public void setRefreshRate(int refreshRate) {
		this.refreshRate = refreshRate;
	}

	public String getClickTracking() {
		return clickTracking;
	}

	public void setClickTracking(String clickTracking) {
		this.clickTracking = clickTracking;
	}

	public String getImpressionTracking() {
		return impressionTracking;
	}

	public void setImpressionTracking(String impressionTracking) {
		this.impressionTracking = impressionTracking;
	}

    /**
     * Android finds this Creator by the field name CREATOR when rebuilding the ad from a Parcel.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public Object createFromParcel(Parcel parcel) {
            return new IxravelNativeAd(parcel);
        }

        @Override
        public Object[] newArray(int i) {
            return new IxravelNativeAd[i];
        }
    };

    /**
     * The read order must match writeToParcel exactly, or fields shift into each other;
     * createStringArray pairs with writeStringArray and gives back null for a null array.
     */
    public IxravelNativeAd(Parcel in) {
        this.type = in.readString();
        this.title = in.readString();
        this.name = in.readString();
        this.text = in.readString();
        this.callToAction = in.readString();
        this.uri = in.readString();
        this.icon = in.readString();
        this.images = in.createStringArray();
        this.starts = in.readFloat();
        this.refreshRate = in.readInt();
        this.clickTracking = in.readString();
        this.impressionTracking = in.readString();
    }

    @Override
    public int describeContents() {
        // Returns 0 because the ad holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.type);
        parcel.writeString(this.title);
        parcel.writeString(this.name);
        parcel.writeString(this.text);
        parcel.writeString(this.callToAction);
        parcel.writeString(this.uri);
        parcel.writeString(this.icon);
        parcel.writeStringArray(this.images);
        parcel.writeFloat(this.starts);
        parcel.writeInt(this.refreshRate);
        parcel.writeString(this.clickTracking);
        parcel.writeString(this.impressionTracking);
    }

	public void reportImpressionEvent() {
		sendGetRequest(impressionTracking);
	}

	/**
	 * The URL travels through execute's varargs and is read back as element 0; the call returns at
	 * once and the request result is discarded.
	 */
	private void sendGetRequest(String url) {
		new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] objects) {
                WebUtils.doGetRequest(((String[])objects)[0]);
                return null;
            }
        }.execute(new String[] { url });
	}

	public void reportClickEvent() {
		sendGetRequest(clickTracking);
	}
}
