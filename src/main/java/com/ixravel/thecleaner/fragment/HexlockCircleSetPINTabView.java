/*
 * Builds the PIN-setup tab: it hides the host activity's clean button, inflates the hexlock layout
 * and turns the circular progress bar into a button that asks the host activity to set a PIN. The
 * host activity is cast to OnSetPinListener and kept in a field. The banner views are kept in
 * fields too, and the click listeners read all of these later. A banner tap picks an analytics
 * label and a store referrer from the banner text, sends the event, then opens the store listing.
 * If no app handles the market scheme, it opens the web page instead.
 */
package com.ixravel.thecleaner.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixravel.thecleaner.R;
import com.ixravel.thecleaner.util.AnalyticsUtils;
import com.ixravel.thecleaner.widget.HoloCircularProgressBar;

/**
 * Every field is assigned inside show, so the listeners created there read values set in that same
 * call.
 */
@SuppressLint("NewApi")
public class HexlockCircleSetPINTabView implements View.OnClickListener, IHexlockTabView {

    /**
     * Kept so the banner listener, an anonymous class, can reach the activity through
     * HexlockCircleSetPINTabView.this for strings, analytics and startActivity.
     */
    private Activity activity;
    /**
     * The host activity seen through the callback interface; each tap on the circle calls its
     * setPin.
     */
    private OnSetPinListener pinListener;
    private HoloCircularProgressBar progressBar;
    private RelativeLayout bannerLayout;
    private LinearLayout bannerDividerLayout;
    /**
     * Its current text decides which analytics label and store referrer a banner tap uses; if the
     * layout has no banner_text it stays null and a plain store link is used.
     */
    private TextView bannerText;

    @Override
    @SuppressWarnings({"ConstantConditions", "ConstantConditionsIf"})
    public View show(Activity activity) {
        this.activity = activity;
        // The clean button is in the host activity's layout, not the inflated one, so the activity
        // must contain R.id.clean or setEnabled throws a NullPointerException.
        Button cleanButton = (Button) activity.findViewById(R.id.clean);
        cleanButton.setEnabled(false);
        cleanButton.setVisibility(View.GONE);


        // Inflated with no parent, so the view stays detached until the caller adds it;
        // HexlockTabFragment does this in replaceTabView.
        View view = activity.getLayoutInflater().inflate(R.layout.fragment_hexlock, null);
        bannerText = (TextView) view.findViewById(R.id.banner_text);
        progressBar = (HoloCircularProgressBar)view.findViewById(R.id.pi_chart);
        bannerLayout = (RelativeLayout) view.findViewById(R.id.hexlock_banner_layout);
        bannerDividerLayout = (LinearLayout) view.findViewById(R.id.hexlock_banner_divider_layout);

        pinListener = (OnSetPinListener) activity;
        progressBar.startBlinging();
        progressBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pinListener.setPin();
            }
        });

        boolean premium = PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("is_premium", false);
        // The banner is hidden whatever the stored premium flag says
        if (true || premium) {
            bannerLayout.setVisibility(View.GONE);
            bannerDividerLayout.setVisibility(View.GONE);
        }
        // A view set to GONE receives no taps, so this handler runs only while bannerLayout is
        // visible.
        bannerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bannerText != null) {
                    // Text equal to the prefer_patterns string logs ad_on_setup and opens the
                    // listing with the referrer whose utm_term is set.
                    if (bannerText.getText().equals(HexlockCircleSetPINTabView.this.activity.getString(R.string.prefer_patterns))) {
                        // The event is sent before startActivity, so it is counted even when the
                        // market link fails and the web fallback opens.
                        try {
                            AnalyticsUtils.sendEvent(HexlockCircleSetPINTabView.this.activity, "applock_tab", "click", "ad_on_setup");
                            HexlockCircleSetPINTabView.this.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.ixravel.hexlock&referrer=utm_source%3DThe%2520Cleaner%2520Locking%26utm_medium%3DPIN%26utm_term%3Dset")));
                        } catch (ActivityNotFoundException e) {
                            // No market app to handle the link, opening it in a web browser instead.
                            HexlockCircleSetPINTabView.this.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.ixravel.hexlock&referrer=utm_source%3DThe%2520Cleaner%2520Locking%26utm_medium%3DPIN%26utm_term%3Dset")));
                        }
                    } else if (bannerText.getText().equals(HexlockCircleSetPINTabView.this.activity.getString(R.string.prefer_patterns))) {
                        try {
                            AnalyticsUtils.sendEvent(HexlockCircleSetPINTabView.this.activity, "applock_tab", "click", "ad_on_pin");
                            HexlockCircleSetPINTabView.this.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.ixravel.hexlock&referrer=utm_source%3DThe%2520Cleaner%2520Locking%26utm_medium%3DPIN%26utm_term%3DinApp")));
                        } catch (ActivityNotFoundException e) {
                            // No market app to handle the link, opening it in a web browser instead.
                            HexlockCircleSetPINTabView.this.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.ixravel.hexlock&referrer=utm_source%3DThe%2520Cleaner%2520Locking%26utm_medium%3DPIN%26utm_term%3DinApp")));
                        }
                    } else if (bannerText.getText().equals(HexlockCircleSetPINTabView.this.activity.getString(R.string.prefer_patterns))) {
                        try {
                            AnalyticsUtils.sendEvent(HexlockCircleSetPINTabView.this.activity, "applock_tab", "click", "ad_on_lockscreen");
                            HexlockCircleSetPINTabView.this.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.ixravel.hexlock&referrer=utm_source%3DThe%2520Cleaner%2520Locking%26utm_medium%3DPIN%26utm_term%3Dunlocking")));
                        } catch (ActivityNotFoundException e) {
                            // No market app to handle the link, opening it in a web browser instead.
                            HexlockCircleSetPINTabView.this.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.ixravel.hexlock&referrer=utm_source%3DThe%2520Cleaner%2520Locking%26utm_medium%3DPIN%26utm_term%3Dunlocking")));
                        }
                    } else {
                        // Any other banner text logs ad_on_pin and opens the listing tagged with
                        // the inApp term.
                        try {
                            AnalyticsUtils.sendEvent(HexlockCircleSetPINTabView.this.activity, "applock_tab", "click", "ad_on_pin");
                            HexlockCircleSetPINTabView.this.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.ixravel.hexlock&referrer=utm_source%3DThe%2520Cleaner%2520Locking%26utm_medium%3DPIN%26utm_term%3DinApp")));
                        } catch (ActivityNotFoundException e) {
                            // No market app to handle the link, opening it in a web browser instead.
                            HexlockCircleSetPINTabView.this.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.ixravel.hexlock&referrer=utm_source%3DThe%2520Cleaner%2520Locking%26utm_medium%3DPIN%26utm_term%3DinApp")));
                        }
                    }
                } else {
                    // With no banner text view there is nothing to match, so the ad_on_pin event
                    // is sent with a bare listing link that carries no referrer.
                    try {
                        AnalyticsUtils.sendEvent(HexlockCircleSetPINTabView.this.activity, "applock_tab" , "click", "ad_on_pin");
                        HexlockCircleSetPINTabView.this.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.ixravel.hexlock")));
                    } catch (ActivityNotFoundException e) {
                        // No market app to handle the link, opening it in a web browser instead.
                        HexlockCircleSetPINTabView.this.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.ixravel.hexlock")));
                    }
                }
            }
        });

        // Check if the activity implements the interface's method
        if (activity instanceof OnSetPinListener) {
            return view;
        } else {
            throw new IllegalStateException(
                    "Activity must implement fragment's callbacks.");
        }

    }

    @SuppressWarnings("EmptyMethod")
    @Override
    public void onClick(View v) {
        int id = v.getId();
    }

    /**
     * Callback invoked when the user taps the circle to set a PIN.
     */
    public interface OnSetPinListener {
        /**
         * Called from the circle's click listener on the UI thread, once per tap.
         */
        void setPin();
    }
}
