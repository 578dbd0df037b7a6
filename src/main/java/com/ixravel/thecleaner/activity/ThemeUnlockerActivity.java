/*
 * Screen that unlocks a gift theme after the user watches rewarded AdColony videos. onCreate
 * configures AdColony, registers this activity for rewards and an availability listener, and picks
 * colors and icons from the inherited skin value. onResume then builds the description, a row of
 * numbered progress tags and the current ad number from the ad's views-per-reward and
 * remaining-views counts. Tapping play starts a video and a 15-second timeout, which the
 * availability listener cancels once an ad is ready. A positive reward finishes with RESULT_OK,
 * while tapping the title finishes with RESULT_CANCELED and a "close" extra.
 */
package com.ixravel.thecleaner.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAdAvailabilityListener;
import com.jirbo.adcolony.AdColonyV4VCAd;
import com.jirbo.adcolony.AdColonyV4VCListener;
import com.jirbo.adcolony.AdColonyV4VCReward;
import com.ixravel.thecleaner.R;
import com.ixravel.thecleaner.TheCleanerApp;
import com.ixravel.thecleaner.util.AnalyticsUtils;

public class ThemeUnlockerActivity extends BaseActivity implements View.OnClickListener, AdColonyV4VCListener {

    private TextView descView;
    private TextView sponsoredView;
    /**
     * Rewarded-video ad whose views-per-reward and remaining-views counts drive the description,
     * the tags, the ad number and the analytics label.
     */
    private AdColonyV4VCAd adcolonyAd;
    private int toneColor;
    private int iconRes;
    private int activeIconRes;
    private LinearLayout tagsLayout;
    private int neutralColor;
    /**
     * One-based number of the video the user is on. It is computed in onResume and reused for the
     * loading text when play is tapped.
     */
    private int adNumber;

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);

        setContentView(R.layout.activity_gift_theme_unlocker);
        AnalyticsUtils.sendScreenName(this, "ThemeUnlocker");

        findViewById(R.id.play).setOnClickListener(this);
        findViewById(R.id.title).setOnClickListener(this);

        descView = (TextView) findViewById(R.id.desc);
        TextView title = (TextView) findViewById(R.id.title);
        sponsoredView = (TextView) findViewById(R.id.sponsored);
        tagsLayout = (LinearLayout) findViewById(R.id.tags);

        title.setText(container.getString("gift_theme_button_text"));

        AdColony.configure(this, "store:google", getString(R.string.ADCOLONY_APP_ID), getString(R.string.ADCOLONY_ZONE_ID));
        AdColony.addV4VCListener(this);

        // Play is enabled exactly when AdColony reports an ad, with the views updated through
        // runOnUiThread. An available ad also cancels a pending timeout from onClick, so that
        // timer's finish handler never disables play afterwards.
        AdColony.addAdAvailabilityListener(new AdColonyAdAvailabilityListener() {

            @Override
            public void onAdColonyAdAvailabilityChange(final boolean available, String zoneId) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        findViewById(R.id.play).setEnabled(available);

                        if (!available) {

                            sponsoredView.setText(R.string.no_video_available);

                        } else if (available && timeoutTimer != null) {

                            timeoutTimer.cancel();

                        }
                    }

                });
            }
        });

        adcolonyAd = new AdColonyV4VCAd();

        toneColor = 0;

        // skinColor values 10 to 15 each select a tone color, a neutral color and a pair of tag
        // icons; any other value leaves all four at zero.
        switch (skinColor) {

            case 10:
                toneColor = R.color.a_height_tone;
                neutralColor = R.color.a_neutral;
                iconRes = R.drawable.ic_gift_vid_i_a;
                activeIconRes = R.drawable.ic_gift_vid_aa_a;
                break;

            case 11:
                toneColor = R.color.b_height_tone;
                neutralColor = R.color.b_neutral;
                iconRes = R.drawable.ic_gift_vid_i_b;
                activeIconRes = R.drawable.ic_gift_vid_aa_b;
                break;

            case 12:
                toneColor = R.color.c_height_tone;
                neutralColor = R.color.c_neutral;
                iconRes = R.drawable.ic_gift_vid_i_c;
                activeIconRes = R.drawable.ic_gift_vid_aa_c;
                break;

            case 13:
                toneColor = R.color.d_height_tone;
                neutralColor = R.color.d_neutral;
                iconRes = R.drawable.ic_gift_vid_i_d;
                activeIconRes = R.drawable.ic_gift_vid_aa_d;
                break;

            case 14:
                toneColor = R.color.e_height_tone;
                neutralColor = R.color.e_neutral;
                iconRes = R.drawable.ic_gift_vid_i_e;
                activeIconRes = R.drawable.ic_gift_vid_aa_e;
                break;

            case 15:
                toneColor = R.color.f_height_tone;
                neutralColor = R.color.f_neutral;
                iconRes = R.drawable.ic_gift_vid_i_f;
                activeIconRes = R.drawable.ic_gift_vid_aa_f;
                break;
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (Build.VERSION.SDK_INT >= 11)
            overridePendingTransition(R.anim.activity_fade_in_back, R.anim.activity_fade_out_back);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdColony.resume(this);
        // The description, tags and ad number are rebuilt on every resume, so they reflect
        // progress after each returned video.
        int viewsPerReward = adcolonyAd.getViewsPerReward();

        if (viewsPerReward > 0) {
            // The plural string's %d placeholder is stripped because the count is passed
            // separately as the first format argument.
            String s = getString(R.string.free_theme_desc,
                    viewsPerReward, getResources().getQuantityString(R.plurals.ad, viewsPerReward)
                            .replace("%d", ""), getIntent().getExtras().getString("theme"));
            SpannableString ss = new SpannableString(s);

            // Only the first occurrence of the count is colored, and only when it is not at index
            // 0, using a one-character span; a count of 12 gets only its '1' highlighted. The
            // second span colors from the last space to the end of the string.
            int idx = s.indexOf(String.valueOf(viewsPerReward));
            if (idx > 0) {
                ss.setSpan(new ForegroundColorSpan(getResources().getColor(neutralColor)), idx, idx + 1, 0);
            }
            ss.setSpan(new ForegroundColorSpan(getResources().getColor(neutralColor)), s.lastIndexOf(" "), s.length(), 0);

            descView.setText(ss);

            findViewById(R.id.play).setEnabled(true);
            findViewById(R.id.play_icon).setVisibility(View.VISIBLE);
            findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);

            tagsLayout.removeAllViews();
            // Tags appear only when more than one view is needed. The tag at index viewsPerReward
            // minus remaining gets the active icon: with 3 views per reward and 2 remaining, index
            // 1 (tag 2) is active and tags 1 and 3 use the plain icon.
            if (viewsPerReward > 1) {
                for (int i = 0; i < viewsPerReward; i++) {
                    TextView t = new TextView(this);
                    t.setText(i + 1 + "");
                    t.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.big_title_text_size));

                    if (i == (viewsPerReward - adcolonyAd.getRemainingViewsUntilReward())) {
                        t.setBackgroundResource(activeIconRes);
                        t.setTextColor(getResources().getColor(neutralColor));
                    } else {
                        t.setBackgroundResource(iconRes);
                        t.setTextColor(getResources().getColor(toneColor));
                    }

                    t.setGravity(Gravity.CENTER);
                    tagsLayout.addView(t);
                }
            } else {
                tagsLayout.removeAllViews();
            }

            // With the same numbers, 3 - 2 + 1 gives ad number 2.
            adNumber = viewsPerReward - adcolonyAd.getRemainingViewsUntilReward() + 1;
            sponsoredView.setText(getString(R.string.sponsored_ad, adNumber));

        } else {
            // A count of zero or less is treated as no reward ad, so play is disabled and neither
            // the play icon nor the progress bar is shown.
            findViewById(R.id.play).setEnabled(false);
            findViewById(R.id.play_icon).setVisibility(View.INVISIBLE);
            findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);
            sponsoredView.setText(R.string.no_video_available);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // onStart runs before onResume, which may disable play again when the count is not
        // positive.
        findViewById(R.id.play).setEnabled(true);

    }

    @Override
    protected void onPause() {
        super.onPause();
        AdColony.pause();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title:
                // Cancels with a "close" extra set to true, then fades out with the gift exit
                // animation on API 11 and up.
                setResult(RESULT_CANCELED, new Intent().putExtra("close", true));
                finish();
                if (Build.VERSION.SDK_INT >= 11)
                    overridePendingTransition(R.anim.activity_fade_in_back, R.anim.activity_gift_out);
                break;

            case R.id.play:

                // The analytics label uses the same one-based index as adNumber, for example
                // watch_ad_2.
                AnalyticsUtils.sendEvent( (TheCleanerApp) getApplication(), "gift_theme", "gift_theme",
                        "watch_ad_"+ (adcolonyAd.getViewsPerReward() - adcolonyAd.getRemainingViewsUntilReward() + 1) );

                // Play stays disabled while the video loads, so repeated taps cannot start further
                // shows or timers.
                findViewById(R.id.play).setEnabled(false);
                findViewById(R.id.play_icon).setVisibility(View.INVISIBLE);
                findViewById(R.id.progressBar).setVisibility(View.VISIBLE);

                sponsoredView.setText(getString(R.string.loading_a_video, adNumber));

                adcolonyAd.show();
                // Gives up on the video if nothing has been shown after 15 seconds
                timeoutTimer = new CountDownTimer(15000, 15000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        // Only the UI is reset here; no retry is made, and play stays disabled
                        // until onStart, onResume or an availability change enables it.
                        findViewById(R.id.play).setEnabled(false);
                        findViewById(R.id.play_icon).setVisibility(View.INVISIBLE);
                        findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);
                        sponsoredView.setText(R.string.no_video_available);
                    }

                };
                timeoutTimer.start();
                break;
        }
    }

    @Override
    public void onAdColonyV4VCReward(AdColonyV4VCReward reward) {

        // Rewards of zero or less are ignored. A positive amount is posted to the UI thread before
        // setting RESULT_OK and finishing.
        if (reward.amount() > 0) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    setResult(RESULT_OK);
                    finish();
                }
            });
        }

    }

    /**
     * Timeout from the latest play tap. It is null until play is first tapped, which the
     * availability listener checks before cancelling.
     */
    private CountDownTimer timeoutTimer;

}
