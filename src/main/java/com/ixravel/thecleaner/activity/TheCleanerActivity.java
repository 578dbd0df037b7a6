/*
 * Runs the app's main screen: a four-page ViewPager for memory, storage, apps and conversations,
 * with matching radio-button tabs, a title bar tinted per skin color and tab, and optional banner,
 * interstitial, gift box, heart and rating prompts. onCreate counts launches, builds the views and
 * pager, and picks a gift offer by weighted random choice at most once per configured interval,
 * then replays a notification or widget intent; onNewIntent does the same for intents that arrive
 * later. Helper listener and runnable classes that are handed the activity reach its private views
 * and fragments through the static accessors. Shared preferences hold the counters and timestamps
 * that throttle gift offers, update prompts, rating dialogs and interstitials.
 */
package com.ixravel.thecleaner.activity;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.jirbo.adcolony.AdColony;
import com.ixravel.thecleaner.MemoryAppWidgetProvider;
import com.ixravel.thecleaner.R;
import com.ixravel.thecleaner.RefreshService;
import com.ixravel.thecleaner.StorageAppWidgetProvider;
import com.ixravel.thecleaner.TheCleanerApp;
import com.ixravel.thecleaner.fragment.AppsFragment;
import com.ixravel.thecleaner.fragment.CleanerFragment;
import com.ixravel.thecleaner.fragment.ConversationsFragment;
import com.ixravel.thecleaner.lib.MemoryManager;
import com.ixravel.thecleaner.util.AnalyticsUtils;
import com.ixravel.thecleaner.util.RatingUtils;
import com.ixravel.thecleaner.util.WidgetUtils;
import com.ixravel.thecleaner.util.ZoomOutPageTransformer;

/**
 * Implements View.OnClickListener so that one onClick method serves the settings button and every
 * tab button that registers it in onCreate.
 */
public class TheCleanerActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * The request code for the activity that shows a free theme
     */
    public static final int FREE_THEME_REQUEST_CODE = 11;

    /**
     * The intent extra key for the type of notification that was clicked
     */
    public static final String TYPE = "type";

    /**
     * The intent extra key telling where the activity was opened from
     */
    public static final String FROM = "from";

    /**
     * The value for {@link #FROM} we use when the event was clicking on a
     * notification
     */
    public static final String FROM_NOTIFICATION = "from_notification";

    /**
     * The value for {@link #FROM} we use when the event is a user clicking on
     * one of the widgets
     */
    public static final String FROM_WIDGET = "from_widget";

    /**
     * The request code to use when starting the settings activity
     */
    public static final int SETTINGS_REQUEST_CODE = 9128;

    /**
     * Its tag holds the selected tab index plus 10, starting at 10 for the memory tab.
     */
    private TextView titleView;
    /**
     * Stored from outside through the static setters, so each one may still be null when a
     * notification, a back press or a tab switch arrives; the code here checks for null before
     * using them.
     */
    private CleanerFragment memoryFragment, storageFragment;
    private AppsFragment appsFragment;
    private ConversationsFragment conversationsFragment;
    private ViewPager viewPager;
    /**
     * Created at most once per activity instance, in onScanButtonClicked, and shown by
     * showInterstitial.
     */
    private InterstitialAd interstitialAd;

    /**
     * The skin color that was in preferences when the activity was started
     */
    private int initialSkinColor;

    /**
     * conversationsTab is hidden on devices that lack telephony, so in practice only three tabs
     * can be clicked there.
     */
    private RadioButton memoryTab, storageTab, appsTab, conversationsTab;
    private View settingsButton;
    private ImageView giftButton, heartButton;
    private View giftBox;
    /**
     * Computed once in onCreate; while true, the normal path of showRatingDialog never shows the
     * rating dialog.
     */
    private boolean showActivateWidgets;
    /**
     * Holds "gift_theme", "gift_featured_app", "gift_social" or "gift_offerwall" once onCreate has
     * picked an offer, and stays null when the heart is shown or the gift box is turned off.
     */
    private String giftOffer;
    /**
     * Page index from 0 to 3, written only by selectTab; onBackPressed reads it to decide which
     * fragment gets the back press first.
     */
    private int selectedTab;
    /**
     * Null unless the home banner was built in onCreate, which is why onResume and onPause check
     * it first.
     */
    private AdView bannerAd;
    /**
     * True only between onResume and onPause, so the interstitial is never shown while the
     * activity is in the background.
     */
    private boolean resumed;

    /**
     * Results for this code are handled in onActivityResult, where the gift views are hidden once
     * the returned package is installed.
     */
    public static final int FEATURED_APP_REQUEST_CODE = 1423;

    /**
     * These static accessors let other classes that hold a reference to the activity read and set
     * its private views, fragments and gift offer.
     */
    public static TextView getTitleView(TheCleanerActivity activity) {
        return activity.titleView;
    }

    public static void setMemoryFragment(TheCleanerActivity activity,
            CleanerFragment memoryFragment) {
        activity.memoryFragment = memoryFragment;
    }

    public static CleanerFragment getMemoryFragment(
            TheCleanerActivity activity) {
        return activity.memoryFragment;
    }

    public static void setStorageFragment(TheCleanerActivity activity,
            CleanerFragment storageFragment) {
        activity.storageFragment = storageFragment;
    }

    public static CleanerFragment getStorageFragment(
            TheCleanerActivity activity) {
        return activity.storageFragment;
    }

    public static void setAppsFragment(TheCleanerActivity activity,
            AppsFragment appsFragment) {
        activity.appsFragment = appsFragment;
    }

    public static AppsFragment getAppsFragment(TheCleanerActivity activity) {
        return activity.appsFragment;
    }

    public static void setConversationsFragment(TheCleanerActivity activity,
            ConversationsFragment conversationsFragment) {
        activity.conversationsFragment = conversationsFragment;
    }

    public static ConversationsFragment getConversationsFragment(TheCleanerActivity activity) {
        return activity.conversationsFragment;
    }

    public static ImageView getGiftButton(TheCleanerActivity activity) {
        return activity.giftButton;
    }

    public static ImageView getHeartButton(TheCleanerActivity activity) {
        return activity.heartButton;
    }

    public static View getGiftBox(TheCleanerActivity activity) {
        return activity.giftBox;
    }

    public static String getGiftOffer(TheCleanerActivity activity) {
        return activity.giftOffer;
    }

    public static void setGiftOffer(TheCleanerActivity activity,
            String giftOffer) {
        activity.giftOffer = giftOffer;
    }

    @Override
    public void onBackPressed() {
        // Only the apps tab (index 2) and the conversations tab (index 3) offer the back press to
        // their fragment first; if that fragment returns true the press is consumed and the
        // activity stays open. On the memory and storage tabs, back always goes to the default
        // handling.
        if ((selectedTab == 2 && appsFragment != null && appsFragment.onBackPressed())
                || (selectedTab == 3 && conversationsFragment != null
                && conversationsFragment.onBackPressed())) {
            return;
        }

        super.onBackPressed();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Intents delivered to the running activity are handled the same way as the launch intent
        // in onCreate.
        if (isFromNotification(intent)) {
            handleNotification(intent);
        }
    }

    public boolean isFromNotification(Intent intent) {
        // Any intent that carries a FROM extra counts, whichever value it has, so widget launches
        // go through handleNotification too.
        return intent != null && intent.getExtras() != null && intent.getExtras()
                .containsKey(FROM);
    }

    public void handleNotification(Intent intent) {
        // Logs where the activity was opened from before acting on the type.
        AnalyticsUtils.sendEvent((TheCleanerApp) getApplication(), "ui", "open", intent.getExtras()
                .getString(FROM));

        NotificationManager manager = (NotificationManager) getSystemService(
                NOTIFICATION_SERVICE);

        // TYPE values 10 to 13 map to pages 0 to 3. A missing TYPE reads as 0 and matches no case,
        // so only the analytics event is sent. For example, TYPE 11 moves the pager to page 1,
        // calls storageFragment.scan() if that fragment is set, and cancels notification 43. Type
        // 13 cancels no notification.
        switch (intent.getExtras().getInt(TYPE)) {
            case 10:
                // When the fragment is not set yet, the pager still switches page but no scan
                // starts.
                if (memoryFragment != null && viewPager != null) {
                    viewPager.setCurrentItem(0);
                    memoryFragment.scan();
                } else if (viewPager != null) {
                    viewPager.setCurrentItem(0);
                }

                manager.cancel(42);
                break;

            case 11:
                if (storageFragment != null && viewPager != null) {
                    viewPager.setCurrentItem(1);
                    storageFragment.scan();
                } else if (viewPager != null) {
                    viewPager.setCurrentItem(1);
                }

                manager.cancel(43);
                break;

            case 12:
                if (appsFragment != null && viewPager != null) {
                    viewPager.setCurrentItem(2);
                    appsFragment.scan();
                } else if (viewPager != null) {
                    viewPager.setCurrentItem(2);
                }

                manager.cancel(49);
                break;

            case 13:
                if (conversationsFragment != null && viewPager != null) {
                    viewPager.setCurrentItem(3);
                    conversationsFragment.scan();
                } else if (viewPager != null) {
                    viewPager.setCurrentItem(3);
                }

                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // prefs is loaded before super.onCreate because the launch counter and the initial skin
        // color are read before the base class runs.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Only fresh starts are counted: an activity recreated from saved state does not increment
        // number_of_launches.
        if (savedInstanceState == null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("number_of_launches",
                    prefs.getLong("number_of_launches", 0l) + 1l);
            editor.commit();
        }

        // Remembered so that onActivityResult can tell whether the settings screen changed the
        // skin. 11 is the same default used everywhere else in this class.
        initialSkinColor = prefs.getInt("skin_color", 11);
        super.onCreate(savedInstanceState);
        setContentView(2130903046);
        AnalyticsUtils.sendScreenName(this, "Memory");

        findViewById(R.id.scan_button).setEnabled(false);

        // The banner is built only when the config flag is on and the user is not premium.
        // Otherwise bannerAd stays null for the rest of the activity's life.
        if (container.getBoolean("show_home_banner")
                && !isPremium()) {
            LinearLayout bottomBannerView = (LinearLayout) findViewById(
                    R.id.bottom_banner_container);
            bannerAd = new AdView(this);
            bannerAd.setAdSize(AdSize.BANNER);
            bannerAd.setAdUnitId(container.getString("home_banner_unit_id"));
            bottomBannerView.addView(bannerAd);

            AdRequest adRequest = new AdRequest.Builder().build();
            bannerAd.loadAd(adRequest);
        }

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        memoryTab = (RadioButton) findViewById(R.id.tab_memory);
        storageTab = (RadioButton) findViewById(R.id.tab_storage);
        appsTab = (RadioButton) findViewById(R.id.tab_apps);
        conversationsTab = (RadioButton) findViewById(R.id.tab_conversations);
        titleView = (TextView) findViewById(R.id.screen_title);
        settingsButton = findViewById(R.id.settings_button);
        giftButton = (ImageView) findViewById(R.id.gift_button);
        heartButton = (ImageView) findViewById(R.id.heart_button);
        giftBox = findViewById(R.id.gift_box);
        // newDrawable gives the gift box its own drawable instance built from the title
        // background's constant state, instead of sharing the same object as the title.
        giftBox.setBackgroundDrawable(
                titleView.getBackground().getConstantState().newDrawable());
        // 10 is tab 0 plus the offset of 10 that selectTab also uses.
        titleView.setTag(Integer.valueOf(10));

        // A limit of 3 keeps all four pages alive, so switching tabs does not destroy and recreate
        // the fragments.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(
                new TabsPagerAdapter(this, getSupportFragmentManager()));
        viewPager.setPageTransformer(true, new ZoomOutPageTransformer());
        viewPager.setOnPageChangeListener(new PageChangeListener(this));

        memoryTab.setOnClickListener(this);
        storageTab.setOnClickListener(this);
        appsTab.setOnClickListener(this);
        titleView.setOnClickListener(this);
        settingsButton.setOnClickListener(this);

        // The conversations tab is only wired up on devices with telephony; otherwise it is
        // removed from the layout.
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            conversationsTab.setOnClickListener(this);
        } else {
            conversationsTab.setVisibility(View.GONE);
        }

        RefreshService.setUpAlarm(this);

        // At launch, the heart appears only if it is enabled, the user has not rated or sent
        // feedback, and showHeart has already run once before. Otherwise, if the gift box is
        // turned off, both gift views are hidden; if it is on, an offer is chosen below.
        if (container.getBoolean("show_heart_rating")
                && !prefs.getBoolean("already_rate_or_feedback", false)
                && prefs.getBoolean("heart_alredy_shown", false)) {
            showHeart();
        } else if (!container.getBoolean("show_gift_box")) {
            giftButton.setVisibility(View.GONE);
            giftBox.setVisibility(View.GONE);
        } else {
            // gift_offer_time is in hours. For example, 24 turns into 24 × 3,600,000 = 86,400,000
            // ms.
            long interval = 1000l * 60 * 60 * container.getLong(
                    "gift_offer_time");
            long lastGiftOfferTime = prefs.getLong("last_gift_offer_time", 0);
            long now = System.currentTimeMillis();
            boolean userHasFeaturedApp = MemoryManager.hasAppWithPackageName(this,
                    container.getString(
                            "gift_option_featured_app_package_name"));
            boolean userHasAllThemes = hasAllThemes();

            // A new offer is drawn only after the interval has passed since the last draw. Before
            // that, the stored offer is reused.
            if (now - lastGiftOfferTime > interval) {
                boolean hasFacebookApp = false;

                // getPackageInfo throws when the package is not installed, so reaching the next
                // line means it is present. A missing package gives the social option a weight of
                // zero.
                try {
                    getPackageManager().getPackageInfo("com.facebook.katana", 0);
                    hasFacebookApp = true;
                } catch (Exception e) {
                    // we don't have the facebook app
                }

                AnalyticsUtils.sendEvent((TheCleanerApp) getApplication(), "gift_box",
                        "gift_option", giftOffer);

                // Weighted draw among the options the user can still use: the theme weight is zero
                // once all themes are owned, the featured-app weight is zero once that app is
                // installed, and the social weight is zero without the checked package. The
                // offerwall weight always counts.
                if (!userHasFeaturedApp || !userHasAllThemes) {
                    long themeWeight = !userHasAllThemes ? container.getLong(
                            "gift_option_theme") : 0;
                    long featuredAppWeight = !userHasFeaturedApp
                            ? container.getLong(
                            "gift_option_featured_app") : 0;
                    long socialWeight = hasFacebookApp ? container.getLong(
                            "gift_option_social") : 0;
                    long offerwallWeight = container.getLong(
                            "gift_option_offerwall");
                    long calculateWeight = themeWeight + featuredAppWeight + socialWeight
                            + offerwallWeight;

                    // Math.random is in [0, 1), so number falls in [0, total). With weights 10,
                    // 20, 0 and 30 the total is 60: 5 picks the theme, 25 is above 10 and below 30
                    // so it picks the featured app, and 45 falls through to the offerwall. A total
                    // of 0 gives 0, which also falls through to the offerwall.
                    int number = (int) (calculateWeight * Math.random());
                    if (number < themeWeight) {
                        giftOffer = "gift_theme";
                    } else if (number > themeWeight
                            && number < themeWeight + featuredAppWeight) {
                        giftOffer = "gift_featured_app";
                    } else if (number > themeWeight + featuredAppWeight
                            && number < themeWeight + featuredAppWeight + socialWeight) {
                        giftOffer = "gift_social";
                    } else {
                        giftOffer = "gift_offerwall";
                    }

                    // The extra event records why an option was left out of the draw.
                    if (userHasAllThemes) {
                        AnalyticsUtils.sendEvent((TheCleanerApp) getApplication(), giftOffer,
                                "user_has_all_themes");
                    } else if (userHasFeaturedApp) {
                        AnalyticsUtils.sendEvent((TheCleanerApp) getApplication(), giftOffer,
                                "featured_app_installed");
                    }
                } else {
                    // With the featured app installed and every theme owned, only the offerwall is
                    // left.
                    giftOffer = "gift_offerwall";
                    AnalyticsUtils.sendEvent((TheCleanerApp) getApplication(), giftOffer,
                            "featured_app_installed_user_has_all_themes");
                }

                // Storing both the offer and the time makes later launches within the interval
                // reuse this offer.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("last_gift_offer", giftOffer);
                editor.putLong("last_gift_offer_time", now);
                editor.commit();
            } else {
                // Falls back to the offerwall when no offer was ever stored.
                giftOffer = prefs.getString("last_gift_offer",
                        "gift_offerwall");

                // An app installed since the last draw stops that offer from coming back. The
                // switch to the offerwall is not saved, so it is redone on each launch.
                if (userHasFeaturedApp && "gift_featured_app".equals(
                        giftOffer)) {
                    giftOffer = "gift_offerwall";
                    AnalyticsUtils.sendEvent((TheCleanerApp) getApplication(), giftOffer,
                            "featured_app_installed");
                }
            }

            // The theme offer is used only while some theme is still locked. AdColony is set up
            // here with two string resources, and an availability listener is given the theme to
            // offer and a runnable that shows it.
            if (giftOffer != null && giftOffer.equalsIgnoreCase("gift_theme")
                    // Make sure the user doesn't have all the themes
                    && !userHasAllThemes) {
                giftButton.setOnClickListener(giftClickListener);

                int themeToShow = getNextGiftTheme();
                ThemeGiftRunnable showThemeRunnable = new ThemeGiftRunnable(this, themeToShow);

                AdColony.configure(this, "store:google",
                        getString(2131492903),
                        getString(2131492902));
                AdColony.addAdAvailabilityListener(
                        new AdAvailabilityListener(this, themeToShow, showThemeRunnable));
            } else if (giftOffer != null && giftOffer.equalsIgnoreCase(
                    "gift_featured_app")) {
                // last_new_gift_option records which offer last had its badge posted. The badge is
                // posted again only when the current offer is different; otherwise just a
                // no_new_badge event is sent.
                if (!prefs.getString("last_new_gift_option", "").equalsIgnoreCase(
                        "gift_featured_app")) {
                    postGiftOfferOnUi(giftOffer);
                } else {
                    AnalyticsUtils.sendEvent((TheCleanerApp) getApplication(), giftOffer,
                            giftOffer, "no_new_badge");
                }

                giftButton.setOnClickListener(new FeaturedAppGiftClickListener(this));
            } else if (giftOffer != null && giftOffer.equalsIgnoreCase(
                    "gift_social")) {
                if (!prefs.getString("last_new_gift_option", "").equalsIgnoreCase(
                        "gift_social")) {
                    postGiftOfferOnUi(giftOffer);
                } else {
                    AnalyticsUtils.sendEvent((TheCleanerApp) getApplication(), giftOffer,
                            giftOffer,
                            "no_new_badge");
                }

                giftButton.setOnClickListener(new SocialGiftClickListener(this));
            } else {
                // Every other case, including a null offer, becomes the offerwall, and here both
                // gift views are made visible.
                giftOffer = "gift_offerwall";

                if (giftOffer.equalsIgnoreCase("gift_theme")
                        && !userHasAllThemes) {
                    AnalyticsUtils.sendEvent((TheCleanerApp) getApplication(), giftOffer,
                            "theme_unlocked");
                }

                // Same badge rule as the other offers, checked against the offerwall.
                if (!prefs.getString("last_new_gift_option", "").equalsIgnoreCase(
                        "gift_offerwall")) {
                    postGiftOfferOnUi(giftOffer);
                } else {
                    AnalyticsUtils.sendEvent((TheCleanerApp) getApplication(), giftOffer,
                            giftOffer, "no_new_badge");
                }

                giftButton.setOnClickListener(giftClickListener);
                giftButton.setVisibility(View.VISIBLE);
                giftBox.setVisibility(View.VISIBLE);
            }
        }

        // Read by showRatingDialog later in the activity's life.
        showActivateWidgets = WidgetUtils.willShowActivateWidgets(this, container);
        Intent intent = getIntent();

        if (isFromNotification(intent)) {
            // Posting to the pager makes the notification run on a later pass of the UI thread,
            // after onCreate has returned, instead of inside it.
            viewPager.post(new NotificationIntentRunnable(this, intent));
        }

        checkUpdate();
        checkFreeThemeGift();
    }

    /**
     * Counts launches while the installed version code is below current_version_number. When the
     * count reaches launches_before_update, the update dialog is shown and the count is reset.
     * With a threshold of 3, launches one to three raise the stored count to 3, and the fourth
     * launch shows the dialog and stores 0. An up-to-date install also resets the count. If the
     * app's own package info cannot be read, nothing is saved.
     */
    public void checkUpdate() {
        try {
            int launchesBeforeUpdate = prefs.getInt("launches_before_update", 0);
            int currentVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;

            if (currentVersion < container.getLong("current_version_number")
                    && launchesBeforeUpdate >= container.getLong(
                    "launches_before_update")) {

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // The title and two text views are filled from config strings, and the click
                // listener is attached to button2_container.
                View dialogView = LayoutInflater.from(this)
                        .inflate(2130903060, null);
                ((TextView) dialogView.findViewById(R.id.title)).setText(
                        container.getString("new_update_title"));
                ((TextView) dialogView.findViewById(R.id.button1)).setText(
                        container.getString("new_update_message"));
                ((TextView) dialogView.findViewById(R.id.button2)).setText(
                        container.getString("new_update_button_text"));
                builder.setView(dialogView);

                // The dialog is shown first so that the click listener can be given the live
                // dialog instance.
                AlertDialog alertDialog = builder.show();
                dialogView.findViewById(R.id.button2_container).setOnClickListener(
                        new UpdateClickListener(this,
                                alertDialog));
                alertDialog.setOnCancelListener(new UpdateCancelListener(this));
                launchesBeforeUpdate = 0;
            } else if (currentVersion >= container.getLong("current_version_number")) {
                launchesBeforeUpdate = 0;
            } else {
                launchesBeforeUpdate++;
            }

            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("launches_before_update", launchesBeforeUpdate);
            editor.commit();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * A field initializer, so it already exists when onCreate runs even though it appears later in
     * the source. This one instance is shared by the theme path, the offerwall path and the
     * free-theme result.
     */
    final View.OnClickListener giftClickListener = new GiftClickListener(this);

    /**
     * Hides only the box. The gift button keeps its visibility.
     */
    public static void hideGiftBox(TheCleanerActivity activity) {
        activity.giftBox.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;

        // The banner was built only when the user was not premium, so it is hidden if isPremium
        // now returns true.
        if (bannerAd != null) {
            bannerAd.resume();

            if (isPremium()) {
                bannerAd.setVisibility(View.GONE);
            }
        }

        // Paired with AdColony.pause in onPause.
        AdColony.resume(this);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addDataScheme("package");
    }

    @SuppressWarnings("deprecation")
    public void onScanButtonClicked() {
        // Stays -1 if the package lookup fails, and -1 skips the waiting period below.
        long firstInstallTime = -1;

        try {
            firstInstallTime = getPackageManager().getPackageInfo(getPackageName(), 0)
                    .firstInstallTime;
        } catch (Exception e) {
            e.printStackTrace();
        }

        long now = System.currentTimeMillis();
        // With free_theme_gift on, the wait is one day (86,400,000 ms). Otherwise it is
        // show_first_interstitian_after seconds, for example 3600 × 1000 = 3,600,000 ms.
        long delay = container.getBoolean("free_theme_gift") ?
                86400000L
                : container.getLong("show_first_interstitian_after") * 1000;

        if (!isPremium() && container.getBoolean(
                "show_home_interstitial") && (
                firstInstallTime == -1 || now - firstInstallTime > delay) && isNewSession()
                && interstitialAd == null) {
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(
                    container.getString("home_interstitial_unit_id"));

            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        }
    }

    public void onCleanButtonClicked() {
        // interstitial_show_moment chooses when the ad is shown: 1 means 700 ms after the clean
        // button is pressed, 2 means when cleaning finishes (see onCleanFinished). Any other value
        // never shows it from these two methods.
        if (container.getLong("interstitial_show_moment")
                == 1L
                && interstitialAd != null && interstitialAd.isLoaded() && isNewSession()
                && resumed) {
            // The ad is shown from a delayed task on the pager instead of right away.
            viewPager.postDelayed(new ShowInterstitialTask(this), 700);
        }
    }

    public void onCleanFinished() {
        if (container.getLong("interstitial_show_moment")
                == 2L
                && interstitialAd != null && interstitialAd.isLoaded() && isNewSession()
                && resumed) {
            showInterstitial();
        }
    }

    @Override
    protected void onPause() {
        // The banner is paused before super.onPause, and resumed is cleared so that pending show
        // checks fail while paused.
        if (bannerAd != null) {
            bannerAd.pause();
        }

        super.onPause();
        resumed = false;
        AdColony.pause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.settings_button:
                AnalyticsUtils.sendUIClickEvent((TheCleanerApp) getApplication(), "settings");
                // Started for a result so that a skin change can be detected in onActivityResult.
                startActivityForResult(
                        new Intent(TheCleanerActivity.this, SettingsActivity.class),
                        SETTINGS_REQUEST_CODE);

                // The custom transition is applied only on API level 11 and above.
                if (Build.VERSION.SDK_INT >= 11) {
                    overridePendingTransition(2130968576, 2130968578);
                }
                break;

            case R.id.tab_memory:
                AnalyticsUtils.sendUIClickEvent((TheCleanerApp) getApplication(), "tab_memory");
                viewPager.setCurrentItem(0);
                break;

            case R.id.tab_storage:
                AnalyticsUtils.sendUIClickEvent((TheCleanerApp) getApplication(), "tab_storage");
                viewPager.setCurrentItem(1);
                break;

            case R.id.tab_apps:
                AnalyticsUtils.sendUIClickEvent((TheCleanerApp) getApplication(), "tab_apps");
                viewPager.setCurrentItem(2);
                break;

            case R.id.tab_conversations:
                AnalyticsUtils.sendUIClickEvent((TheCleanerApp) getApplication(), "tab_apps");
                viewPager.setCurrentItem(3);
                break;
        }
    }

    @SuppressWarnings("deprecation")
    public static void selectTab(TheCleanerActivity activity, int which) {
        activity.selectedTab = which;
        activity.titleView.setTag(Integer.valueOf(which + 10));

        if (which == 0) {
            AnalyticsUtils.sendScreenName(activity, "Memory");
            activity.titleView.setText(activity.getString(2131492908));

            if (activity.memoryFragment != null) {
                activity.memoryFragment.selected();
            }
        } else if (which == 1) {
            AnalyticsUtils.sendScreenName(activity, "Storage");
            activity.titleView.setText(activity.getString(2131492909));

            if (activity.storageFragment != null) {
                activity.storageFragment.selected();
            }
        } else if (which == 2) {
            AnalyticsUtils.sendScreenName(activity, "Apps");
            activity.titleView.setText(activity.getString(2131492911));

            if (activity.appsFragment != null) {
                activity.appsFragment.selected();
            }
        } else if (which == 3) {
            AnalyticsUtils.sendScreenName(activity, "Conversations");
            activity.titleView.setText(activity.getString(R.string.conversations));

            if (activity.conversationsFragment != null) {
                activity.conversationsFragment.selected();
            }
        }

        // The follow-up runnable runs 50 ms later, after this method returns.
        activity.giftButton.postDelayed(new TabSwitchRunnable(activity), 50);

        // Read fresh on each call, with the same default of 11 as onCreate.
        int colorIndex = activity.prefs.getInt("skin_color", 11);
        Drawable bg = null;

        // Pick the title background for the current skin color and tab
        switch (colorIndex) {
            case 10:
                switch (which) {
                    case 0:
                        bg = activity.getResources().getDrawable(2130837515);
                        break;
                    case 1:
                        bg = activity.getResources().getDrawable(2130837528);
                        break;
                    case 2:
                        bg = activity.getResources().getDrawable(2130837505);
                        break;
                    case 3:
                        bg = activity.getResources().getDrawable(
                                2130837509);
                        break;
                }

                break;

            case 11:
                switch (which) {
                    case 0:
                        bg = activity.getResources().getDrawable(2130837555);
                        break;
                    case 1:
                        bg = activity.getResources().getDrawable(2130837568);
                        break;
                    case 2:
                        bg = activity.getResources().getDrawable(2130837545);
                        break;
                    case 3:
                        bg = activity.getResources().getDrawable(
                                2130837549);
                        break;
                }

                break;

            case 12:
                switch (which) {
                    case 0:
                        bg = activity.getResources().getDrawable(2130837595);
                        break;
                    case 1:
                        bg = activity.getResources().getDrawable(2130837608);
                        break;
                    case 2:
                        bg = activity.getResources().getDrawable(2130837585);
                        break;
                    case 3:
                        bg = activity.getResources().getDrawable(2130837589);
                        break;
                }

                break;

            case 13:
                switch (which) {
                    case 0:
                        bg = activity.getResources().getDrawable(2130837661);
                        break;
                    case 1:
                        bg = activity.getResources().getDrawable(2130837674);
                        break;
                    case 2:
                        bg = activity.getResources().getDrawable(2130837651);
                        break;
                    case 3:
                        bg = activity.getResources().getDrawable(
                                2130837655);
                        break;
                }

                break;

            case 14:
                switch (which) {
                    case 0:
                        bg = activity.getResources().getDrawable(2130837701);
                        break;
                    case 1:
                        bg = activity.getResources().getDrawable(2130837714);
                        break;
                    case 2:
                        bg = activity.getResources().getDrawable(2130837691);
                        break;
                    case 3:
                        bg = activity.getResources().getDrawable(2130837695);
                        break;
                }

                break;

            case 15:
                switch (which) {
                    case 0:
                        bg = activity.getResources().getDrawable(2130837741);
                        break;
                    case 1:
                        bg = activity.getResources().getDrawable(2130837754);
                        break;
                    case 2:
                        bg = activity.getResources().getDrawable(2130837731);
                        break;
                    case 3:
                        bg = activity.getResources().getDrawable(2130837735);
                        break;
                }

                break;
        }

        // A skin color outside 10 to 15, or a tab outside 0 to 3, leaves bg null, which clears the
        // title background.
        activity.titleView.setBackgroundDrawable(bg);
        // Exactly one radio button ends up checked for a tab from 0 to 3.
        activity.memoryTab.setChecked(which == 0);
        activity.storageTab.setChecked(which == 1);
        activity.appsTab.setChecked(which == 2);
        activity.conversationsTab.setChecked(which == 3);
    }

    /**
     * Post a gift offer to the user
     *
     * @param activity The current activity
     * @param giftType The gift type to post
     */
    public static void postGiftOffer(TheCleanerActivity activity,
            String giftType) {
        // Goes through runOnUiThread, so it can be called from any thread; on the UI thread the
        // runnable runs immediately.
        activity.postGiftOfferOnUi(giftType);
    }

    private void postGiftOfferOnUi(String giftType) {
        runOnUiThread(new PostGiftOfferRunnable(this, giftType));
    }

    /**
     * Handles three request codes: settings (restart on a skin change), the free theme (unlock it
     * and confirm), and the featured app (hide the gift once it is installed).
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Catch the settings activity result
        if (requestCode == SETTINGS_REQUEST_CODE) {
            int skinColor = prefs.getInt("skin_color", 11);

            // On a skin change, both widget providers get an explicit APPWIDGET_UPDATE broadcast,
            // and then the activity restarts so its views are rebuilt.
            if (initialSkinColor != skinColor) {
                Intent updateMemoryWidgetIntent = 
                        new Intent(this, MemoryAppWidgetProvider.class)
                                .setAction(
                                        "android.appwidget.action.APPWIDGET_UPDATE");
                sendBroadcast(updateMemoryWidgetIntent);

                Intent updateStorageWidgetIntent = 
                        new Intent(this, StorageAppWidgetProvider.class).setAction(
                                "android.appwidget.action.APPWIDGET_UPDATE");
                sendBroadcast(updateStorageWidgetIntent);

                restart();
            }
        } else if (requestCode == FREE_THEME_REQUEST_CODE && resultCode == RESULT_OK
                && data != null) {
            // Puts the default gift listener back on the gift button.
            giftButton.setOnClickListener(giftClickListener);

            // Unlock and display the activated dialog
            int theme = data.getIntExtra("theme", 11);
            unlockTheme(theme);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View dialogView = LayoutInflater.from(this)
                    .inflate(2130903053, null);
            ((TextView) dialogView.findViewById(R.id.button1)).setText(
                    getString(2131493027, getThemeName(theme)));
            builder.setView(dialogView);

            AlertDialog alertDialog = builder.show();
            dialogView.findViewById(R.id.button1_container).setOnClickListener(
                    new ThemeUnlockedClickListener(this, theme, alertDialog));
        } else if (requestCode == FEATURED_APP_REQUEST_CODE && resultCode == RESULT_OK
                && data != null) {
            String packageName = data.getStringExtra("pkg");
            // The gift is hidden only if the package named in the "pkg" extra is actually
            // installed now.
            if (MemoryManager.hasAppWithPackageName(getApplicationContext(), packageName)) {
                giftButton.setVisibility(View.GONE);
                giftBox.setVisibility(View.GONE);
            }
        }
    }

    public static void restartActivity(TheCleanerActivity activity) {
        activity.restart();
    }

    /**
     * Finishes this instance and starts a new one. The new onCreate gets no saved state, so it
     * also counts as a launch.
     */
    private void restart() {
        finish();

        Intent intent = new Intent(this, TheCleanerActivity.class);
        startActivity(intent);
    }

    /**
     * The next onCreate then skips posting the badge for this same option.
     */
    public static void saveLastNewGiftOption(TheCleanerActivity activity, String giftOption) {
        SharedPreferences.Editor editor = activity.prefs.edit();
        editor.putString("last_new_gift_option", giftOption);
        editor.commit();
    }

    /**
     * Saves the theme under last_gift_theme with a synchronous commit.
     */
    public static void saveLastGiftTheme(TheCleanerActivity activity, int theme) {
        SharedPreferences.Editor editor = activity.prefs.edit();
        editor.putInt("last_gift_theme", theme);
        editor.commit();
    }

    /**
     * Callers are expected to make sure the ad exists and is loaded. The show time is saved in
     * ads_session_time.
     */
    public void showInterstitial() {
        interstitialAd.show();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("ads_session_time", System.currentTimeMillis());
        editor.commit();
    }

    /**
     * While the heart is enabled and the user has not rated or sent feedback, the heart replaces
     * the rating dialog. Otherwise the dialog needs every threshold to be met: with
     * show_at_launches 5, minimum cleans 3 for memory and 1 for storage, and an interval of 72
     * hours, it shows only after at least 5 launches, 3 memory cleans, 1 storage clean and
     * 259,200,000 ms since the last time it was shown.
     */
    public void showRatingDialog() {
        if (container.getBoolean("show_heart_rating")
                && !prefs.getBoolean("already_rate_or_feedback", false)) {
            showHeart();
        } else {
            boolean showRatingDialog = !showActivateWidgets && container.getBoolean(
                    "show_rating_dialog");
            long interval = 1000l * 60 * 60
                    * container.getLong("show_rating_dialog_interval");
            long now = System.currentTimeMillis();
            boolean alreadyRateOrFeedback = prefs.getBoolean("already_rate_or_feedback",
                    false);
            long showAtLaunches = container.getLong("show_at_launches");
            long memoryCleanesMoreThan = container.getLong(
                    "show_rating_min_memory_clean");
            long storageCleanesMoreThan = container.getLong(
                    "show_rating_min_storage_clean");

            long launches = prefs.getLong("number_of_launches", 0);
            long memoryCleanes = prefs.getLong("number_of_cleanes_memory", 0);
            long storageCleanes = prefs.getLong("number_of_cleanes_storage", 0);

            if (showRatingDialog && !alreadyRateOrFeedback
                    && launches >= showAtLaunches
                    && memoryCleanes >= memoryCleanesMoreThan
                    && storageCleanes >= storageCleanesMoreThan
                    && now - prefs.getLong("show_rating_dialog_time", 0) >= interval) {
                RatingUtils.showRatingDialog(this, container);

                SharedPreferences.Editor editor = prefs.edit();
                // Recording the time starts the next interval.
                editor.putLong("show_rating_dialog_time", now);
                editor.commit();
            }
        }
    }

    /**
     * Swaps the gift button and box for the heart.
     */
    public void showHeart() {
        giftButton.setVisibility(View.GONE);
        giftBox.setVisibility(View.GONE);
        heartButton.setVisibility(View.VISIBLE);
        heartButton.setOnClickListener(new HeartClickListener(this));

        // Once this flag is set, onCreate shows the heart directly on later launches, as long as
        // the user has not rated or sent feedback.
        if (!prefs.getBoolean("heart_alredy_shown", false)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("heart_alredy_shown", true);
            editor.commit();
        }

        AnalyticsUtils.sendEvent((TheCleanerApp) getApplication(), "show", "heart");
    }
}
