/*
 * Runs the app's main screen: a four-page ViewPager (memory, storage, apps, lock) with
 * radio-button tabs that selectTab keeps in step with the visible page and the skin colour. Deep
 * links and notification intents arrive through onNewIntent or the launch intent and are routed to
 * openTab, which switches pages and can start a scan. onCreate reads remote config values from
 * container and counters from prefs (both inherited fields) to choose the gift, heart and premium
 * icons, set up an optional interstitial ad and start a game scan. That scan runs through the sync
 * adapter or OfflineManager, and its game count comes back over a local broadcast. The scan, clean
 * and lifecycle callbacks share the flags resumed, interstitialPending and interstitialShown to
 * decide when an ad, a native result screen, a rating prompt or a restart after a theme change is
 * shown.
 */
package com.ixravel.thecleaner.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.TextView;

import com.batch.android.Batch;
import com.batch.android.BatchUnlockListener;
import com.batch.android.Offer;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.ixravel.thecleaner.MemoryAppWidgetProvider;
import com.ixravel.thecleaner.R;
import com.ixravel.thecleaner.RefreshService;
import com.ixravel.thecleaner.StorageAppWidgetProvider;
import com.ixravel.thecleaner.TheCleanerApp;
import com.ixravel.thecleaner.fragment.ActivateWidgetFragment;
import com.ixravel.thecleaner.fragment.AppsFragment;
import com.ixravel.thecleaner.fragment.BuyPremiumFragment;
import com.ixravel.thecleaner.fragment.CleanerFragment;
import com.ixravel.thecleaner.fragment.FreeThemeFragment;
import com.ixravel.thecleaner.fragment.GiftFragment;
import com.ixravel.thecleaner.fragment.HexlockCircleSetPINTabView;
import com.ixravel.thecleaner.fragment.HexlockTabFragment;
import com.ixravel.thecleaner.fragment.IRestart;
import com.ixravel.thecleaner.fragment.NativeResultFragment;
import com.ixravel.thecleaner.fragment.PINFragment;
import com.ixravel.thecleaner.lib.MemoryManager;
import com.ixravel.thecleaner.util.AnalyticsUtils;
import com.ixravel.thecleaner.util.AppTurboCheck;
import com.ixravel.thecleaner.util.FreeThemeUtils;
import com.ixravel.thecleaner.util.GDPRUtils;
import com.ixravel.thecleaner.util.Keyboard;
import com.ixravel.thecleaner.util.RatingUtils;
import com.ixravel.thecleaner.util.WidgetUtils;
import com.ixravel.thecleaner.util.ZoomOutPageTransformer;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import ixravel.gamebooster.managers.OfflineManager;

/**
 * Also serves as the click listener for the tab buttons and menu icon, the Batch unlock listener,
 * and the PIN callback target for the lock tab fragments; restartTheActivity comes from IRestart.
 */
public class MainActivity extends BillingActivity implements View.OnClickListener,
        BatchUnlockListener, HexlockCircleSetPINTabView.OnSetPinListener, IRestart,
        PINFragment.OnPasswordCorrectListener {
    /**
     * Request codes passed to startActivityForResult and compared in onActivityResult; a settings
     * result, or any result whose code is 312, leads to the skin colour check.
     */
    public static final int SETTINGS_REQUEST_CODE = 9128;
    public static final int FREE_THEME_REQUEST_CODE = 11;
    public static final int FEATURED_APP_REQUEST_CODE = 1423;
    public static final int RESTART_ACTIVITY_REQUEST_CODE = 13;
    /**
     * TYPE carries a tab code (10 memory, 11 storage, 12 apps) read by openTab and also written
     * into the cleaner fragments' arguments; FROM marks an intent as coming from a notification by
     * its mere presence, whatever its value.
     */
    public static final String TYPE = "type";
    public static final String FROM_NOTIFICATION = "from_notification";
    public static final String FROM_WIDGET = "from_widget";
    public static final String FROM = "from";
    /**
     * Action of the in-process broadcast that reports how many games the game booster found.
     */
    public static final String GAMEBOOSTERDATA = "com.ixravel.thecleaner.GAMEBOOSTER_DATA";
    /**
     * Static, so the last reported count outlives this activity instance and stays readable while
     * the process lives; boosterReceiver overwrites it and it stays 0 until the first broadcast
     * arrives.
     */
    public static int NUMBER_OF_GAMES_BOOSTER = 0;

    // The authority for the Sync Adapter service.
    public static final String AUTHORITY =
            "com.ixravel.gamebooster.syncadapter.provider";
    // An account type, in the form of a domain name
    public static final String ACCOUNT_TYPE = "com.ixravel.gamebooster.syncadapter";
    // The account name
    public static final String ACCOUNT = "Gamebooster";
    // Instance fields
    private Account syncAccount;
    /**
     * Registered with LocalBroadcastManager in onCreate, so it only hears broadcasts sent inside
     * this app's process.
     */
    private BroadcastReceiver boosterReceiver;

    /**
     * Stays null unless onCreate's ad conditions hold; loadInterstitial and the scan, clean and
     * clean-finished paths all check it for null before loading or showing.
     */
    private PublisherInterstitialAd interstitialAd;
    private ViewPager viewPager;
    private RadioButton memoryTab;
    private RadioButton storageTab;
    private RadioButton appsTab;
    private RadioButton conversationsTab;
    /**
     * Set by TabPagerAdapter.getItem when the pager creates each page, so these remain null until
     * then; openTab and selectTab check them before calling scan or selected.
     */
    private CleanerFragment memoryFragment;
    private CleanerFragment storageFragment;
    private AppsFragment appsFragment;
    GiftFragment giftFragment;
    BuyPremiumFragment buyPremiumFragment;
    private FreeThemeFragment freeThemeFragment;
    private ActivateWidgetFragment activateWidgetFragment;
    /**
     * Skin colour captured at creation; onActivityResult compares the current preference against
     * it to decide whether widgets must be refreshed and the activity rebuilt.
     */
    private int initialSkinColor;
    /**
     * Page index last passed to selectTab; forwarded as "tab" to the native result screen so it
     * knows which cleaner finished.
     */
    private int currentTab;
    private ImageView giftImage;
    private ImageView heartImage;
    private ImageView socialImage;
    /**
     * Set later in onCreate, after the gift click listeners are built; those listeners read it
     * when clicked, so they see the final value.
     */
    boolean isTablet = false;
    /**
     * Set during the gift box setup to one of the gift option strings; it stays null when no gift
     * handler matched.
     */
    String giftOption;
    /**
     * True only in the activity instance that finds the "first_run" preference still unset; it is
     * copied into both cleaner fragments' arguments.
     */
    private boolean firstRun;
    /**
     * True from onResume to onPause; the ad and native result paths only act while it is true.
     */
    private boolean resumed;
    /**
     * Set when a scan asks for an interstitial that is not loaded yet; onAdLoaded then shows the
     * ad 100 ms later and clears the flag.
     */
    private boolean interstitialPending;
    /**
     * Set by showInterstitial and never reset in this instance, so once an ad has appeared,
     * onCleanFinished no longer opens a native result screen.
     */
    private boolean interstitialShown;
    private boolean showActivateWidgets;
    /**
     * True only after request 574 returns RESULT_OK, and cleared again on the next onPause.
     */
    private boolean resultReceived;

    /**
     * Lock tab fragment: created by the pager for page 3 or by onResume when none is attached yet;
     * onPasswordCorrect attaches it itself when it is not added.
     */
    private HexlockTabFragment hexlockTabFragment;

    /**
     * Batch sees the intent first; setIntent makes later getIntent calls, such as the "open_from"
     * check in onResume, read this intent instead of the launch one.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        Batch.onNewIntent(this, intent);
        super.onNewIntent(intent);
        setIntent(intent);
        // Path keywords are tested by substring in this order, so the first match wins; for
        // example "/open/storage" reaches openTab(11), which shows page 1, starts a storage scan
        // and clears notification 43.
        if (isFromDeepLink(intent)) {
            if (intent.getData().getPath().contains("memory")) {
                openTab(10);
            } else if (intent.getData().getPath().contains("storage")) {
                openTab(11);
            } else if (intent.getData().getPath().contains("apps")) {
                openTab(12);
            } else if (intent.getData().getPath().contains("conversations")) {
                openTab(13);
            } else if (intent.getData().getPath().contains("premium")) {
                // On tablets a premium deep link does nothing here.
                if (!isTablet) {
                    startActivity(new Intent().setClass(MainActivity.this,
                            BuyPremiumActivity.class).putExtra("from", "deeplink"));
                }
            } else if (intent.getData().getPath().contains("gift")) {
                startActivity(new Intent().setClass(MainActivity.this,
                        ThemeGiftActivity.class));
            }

        }
        // Checked separately from the deep link branch, so an intent that has both a data path and
        // a FROM extra is handled twice.
        if (isFromNotification(intent)) {
            handleNotification(intent);
        }

    }

    /**
     * Logs the FROM value as the analytics label, then opens the tab given by TYPE; when TYPE is
     * absent getInt yields 0, which openTab ignores.
     */
    public void handleNotification(final Intent intent) {
        AnalyticsUtils.sendEvent((TheCleanerApp) getApplication(), "ui", "open",
                intent.getExtras().getString(FROM));
        openTab(intent.getExtras().getInt(TYPE));
    }

    /**
     * True only when the intent carries a data URI that has a path; the scheme is not checked
     * here, unlike the launch intent check in onCreate.
     */
    public boolean isFromDeepLink(Intent intent) {
        return intent != null && intent.getData() != null && intent.getData().getPath() != null;
    }

    /**
     * Tests only that the FROM key exists in the extras, not its value.
     */
    public boolean isFromNotification(Intent intent) {
        return intent != null && intent.getExtras() != null && intent.getExtras()
                .containsKey(FROM);
    }

    /**
     * Create a new dummy account for the sync adapter
     *
     * @param context The application context
     * @return the sync account
     */
    public Account createSyncAccount(Context context) {
        // Create the account type and default account
        Account newAccount = new Account(
                ACCOUNT, ACCOUNT_TYPE);

        // Get an instance of the Android account manager
        AccountManager accountManager =
                (AccountManager) getSystemService(
                        ACCOUNT_SERVICE);

        //add the account explicitly
        if (accountManager.addAccountExplicitly(newAccount, null, null)) {
            Log.i("GAMEBOOSTER", "account manager if true");
        } else {
            Log.i("GAMEBOOSTER", "account manager if false");
        }
        // The same Account is returned whether or not it was just added; on later launches
        // addAccountExplicitly returns false because the account already exists, and the equal
        // name and type pair still identifies it to ContentResolver.
        return newAccount;
    }

    /**
     * Same scan start as the end of onCreate, but without the preference checks: any pending or
     * running sync is cancelled first so the new manual request takes its place, and without a
     * connection the offline scan runs instead.
     */
    public void requestBoosterSync() {
        // Set the sync adapter as syncable
        ContentResolver.setIsSyncable(syncAccount, AUTHORITY, 1);

        // Check for a sync currently pending
        if (ContentResolver.isSyncPending(syncAccount, AUTHORITY) ||
                ContentResolver.isSyncActive(syncAccount, AUTHORITY)) {
            Log.i("ContentResolver", "SyncPending, canceling");
            ContentResolver.cancelSync(syncAccount, AUTHORITY);
        } else {
            Log.i("ContentResolver", "Sync not pending");
        }

        Log.i("GAMEBOOSTER", "Start Gameboost Scan called");
        Bundle settingsBundle = new Bundle();

        // A manual request runs even if automatic sync is off and ignores backoff; expedited
        // places it ahead of other queued syncs.
        settingsBundle.putBoolean(
                ContentResolver.SYNC_EXTRAS_MANUAL, true);
        settingsBundle.putBoolean(
                ContentResolver.SYNC_EXTRAS_EXPEDITED, true);

        /*
         * Request the sync for the default account, authority, and
         * manual sync settings
         */
        try {
            // Any exception from the connectivity lookup, the sync request or the offline scan is
            // caught here and only logged.
            ConnectivityManager cm = (ConnectivityManager) getSystemService
                    (Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (activeNetwork != null && activeNetwork.isConnected()) {
                ContentResolver.requestSync(
                        syncAccount,
                        AUTHORITY,
                        settingsBundle);
            } else {

                OfflineManager offline = new OfflineManager();
                offline.addAllAppsOffline(MainActivity.this);

            }
        } catch (Exception e) {
            Log.i("GAMEBOOSTER", "ERROR REQUEST SYNC " + e.toString());
        }


    }


    /**
     * Maps tab codes to pages: 10 to page 0, 11 to page 1, 12 to page 2. A scan starts only if the
     * page's fragment already exists. The matching notification is cancelled either way, and any
     * other code changes nothing.
     */
    private void openTab(int type) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context
                .NOTIFICATION_SERVICE);
        switch (type) {
            case 10:
                // Without the fragment only the page is switched; with no pager at all nothing
                // moves, but the notification is still cancelled.
                if (memoryFragment != null && viewPager != null) {
                    viewPager.setCurrentItem(0);
                    memoryFragment.scan();
                } else if (viewPager != null) {
                    viewPager.setCurrentItem(0);
                }
                // Cancels notification id 42 whether or not the scan ran.
                notificationManager.cancel(42);
                break;
            case 11:
                if (storageFragment != null && viewPager != null) {
                    viewPager.setCurrentItem(1);
                    storageFragment.scan();
                } else if (viewPager != null) {
                    viewPager.setCurrentItem(1);
                }
                notificationManager.cancel(43);
                break;
            case 12:
                if (appsFragment != null && viewPager != null) {
                    viewPager.setCurrentItem(2);
                    appsFragment.scan();
                } else if (viewPager != null) {
                    viewPager.setCurrentItem(2);
                }
                notificationManager.cancel(49);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // prefs is assigned before super.onCreate, so it is already set for anything the
        // superclass runs there.
        prefs = PreferenceManager
                .getDefaultSharedPreferences(MainActivity.this);
        // savedInstanceState is null only on a fresh creation, so recreation after rotation does
        // not count as a launch; a restart through restartTheActivity does count. For example, the
        // first launch stores 1, and onStart's free theme check needs at least 2.
        if (savedInstanceState == null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("number_of_launches", prefs.getLong("number_of_launches", 0) + 1);
            editor.commit();
        }
        // Read before the layout is built; 11 is the default skin wherever "skin_color" is read.
        initialSkinColor = prefs.getInt("skin_color", 11);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        GDPRUtils.showGDPRDisclaimer(this);
        AnalyticsUtils.sendScreenName(this, "Memory");

        // Runs on every creation; an existing account is reused through an equal Account value.
        syncAccount = createSyncAccount(this);

        viewPager = (ViewPager) findViewById(R.id.pager);
        memoryTab = (RadioButton) findViewById(R.id.memory_tab);
        storageTab = (RadioButton) findViewById(R.id.storage_tab);
        appsTab = (RadioButton) findViewById(R.id.apps_tab);
        conversationsTab = (RadioButton) findViewById(R.id.conversations_tab);
        giftImage = (ImageView) findViewById(R.id.gift);
        heartImage = (ImageView) findViewById(R.id.heart);
        socialImage = (ImageView) findViewById(R.id.settings_social);
        giftNewImage = (ImageView) findViewById(R.id.gift_new);

        // With four pages a limit of 3 keeps every page alive once created, so the fragment fields
        // stay attached across tab switches.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager()));
        viewPager.setPageTransformer(true, new ZoomOutPageTransformer());
        // Swipes and programmatic setCurrentItem calls both end up in selectTab through this
        // listener, so tab clicks only need to move the pager.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }

            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            public void onPageScrollStateChanged(int arg0) {
            }
        });
        memoryTab.setOnClickListener(this);
        storageTab.setOnClickListener(this);
        appsTab.setOnClickListener(this);
        conversationsTab.setOnClickListener(this);
        socialImage.setOnClickListener(this);

        RefreshService.setUpAlarm(this);
        RefreshService.setUpDataAlarm(this);

        // The heart shows only if config enables it, the user has not rated or sent feedback, it
        // has already been shown once, and it has been shown fewer than 3 times. Because showHeart
        // sets "heart_alredy_shown" itself, its first appearance comes from onCleanFinished's
        // pending-heart path. Counts 0, 1 and 2 pass; after the third showing it stops.
        if (container.getBoolean("show_heart_rating")
                && !prefs.getBoolean("already_rate_or_feedback", false)
                && prefs.getBoolean("heart_alredy_shown", false)
                && prefs.getInt("heart_shown_count", 0) < 3) {
            showHeart();
        } else {
            // With the gift box disabled in config, both the gift icon and its "new" badge are
            // hidden and no gift handler is installed.
            if (!container.getBoolean("show_gift_box")) {
                giftImage.setVisibility(View.GONE);
                giftNewImage.setVisibility(View.GONE);
            } else {
                try {
                    PackageInfo info = getPackageManager().getPackageInfo(
                            "com.ixravel.thecleaner",
                            PackageManager.GET_SIGNATURES);
                    for (Signature signature : info.signatures) {
                        MessageDigest md = MessageDigest.getInstance("SHA");
                        md.update(signature.toByteArray());
                        Log.d("KeyHash:",
                                Base64.encodeToString(md.digest(), Base64.DEFAULT));
                    }
                } catch (PackageManager.NameNotFoundException e) {
                } catch (NoSuchAlgorithmException e) {
                }
                if (featuredAppInstalled && isPremium()) {
                    giftImage.setVisibility(View.GONE);
                    giftNewImage.setVisibility(View.GONE);
                }

                // Captured as final so the click listeners below can show dialog fragments on
                // tablets.
                final FragmentManager supportFragmentManager = getSupportFragmentManager();
                // Each new campaign number from config shows the "new" badge once. For example,
                // remote 5 and stored 4 shows the badge and stores 5; the next launch compares 5
                // with 5 and skips it.
                if (container.getLong("offer_campaign_number")
                        > prefs.getLong("offer_campaign_number", 0)) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putLong("offer_campaign_number", container.getLong
                            ("offer_campaign_number"));
                    editor.commit();
                    giftNewImage.setVisibility(View.VISIBLE);
                    AnalyticsUtils.sendEvent((TheCleanerApp) getApplication(), giftOption,
                            giftOption,
                            "new_badge");
                }


                // giftbox_type picks one handler: social, featured_app (only when not installed),
                // buy_premium, or a fallback that depends on premium status.
                if (container.getString("giftbox_type").equals("social")) {
                    giftOption = "gift_social";
                    giftImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Keyboard.hideKeyboard(MainActivity.this, giftNewImage);
                            hideGiftBadge();

                            // Tablets show the gift as a dialog fragment; phones open a separate
                            // activity.
                            if (isTablet) {
                                giftFragment = new GiftFragment();
                                giftFragment.show(supportFragmentManager,
                                        "activity_gift");
                            } else {
                                startActivity(new Intent(MainActivity.this, GiftActivity
                                        .class).putExtra
                                        ("option", giftOption));
                            }
                            // The fade transition is applied only on API 11 and above.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                overridePendingTransition(R.anim.activity_fade_in, R.anim
                                        .activity_fade_out);
                            }
                        }
                    });
                } else {
                    if (container.getString("giftbox_type").equals("featured_app")
                            && !featuredAppInstalled) {
                        giftOption = "gift_featured_app";
                        giftImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Keyboard.hideKeyboard(MainActivity.this, giftNewImage);
                                hideGiftBadge();

                                if (isTablet) {
                                    Bundle b = new Bundle();
                                    b.putString("option", giftOption);
                                    giftFragment = new GiftFragment();
                                    giftFragment.setArguments(b);
                                    giftFragment.show(supportFragmentManager,
                                            "activity_gift");
                                } else {
                                    // Started for a result so that onActivityResult can hide the
                                    // gift once the returned package is found installed.
                                    startActivityForResult(new Intent(MainActivity.this,
                                            GiftActivity.class).putExtra("option",
                                            giftOption),
                                            FEATURED_APP_REQUEST_CODE);
                                }
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES
                                        .HONEYCOMB) {
                                    overridePendingTransition(R.anim.activity_fade_in, R.anim
                                            .activity_fade_out);
                                }
                            }
                        });
                    } else {
                        if (container.getString("giftbox_type").equals("buy_premium")) {
                            giftOption = "gift_buy_premium";
                            giftImage.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Keyboard.hideKeyboard(MainActivity.this, giftNewImage);
                                    hideGiftBadge();

                                    if (isTablet) {
                                        buyPremiumFragment = new BuyPremiumFragment();
                                        buyPremiumFragment.show(supportFragmentManager,
                                                "activity_buy_premium");
                                    } else {
                                        startActivity(new Intent(MainActivity.this,
                                                BuyPremiumActivity.class).putExtra("from",
                                                "gift"));
                                    }
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES
                                            .HONEYCOMB) {
                                        overridePendingTransition(R.anim.activity_fade_in, R
                                                .anim
                                                .activity_fade_out);
                                    }
                                }
                            });
                        } else {
                            // For any other giftbox_type, non-premium users get a gift icon that
                            // opens the premium purchase screen.
                            if (!isPremium()) {
                                giftImage.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Keyboard.hideKeyboard(MainActivity.this, giftNewImage);
                                        hideGiftBadge();

                                        if (isTablet) {
                                            buyPremiumFragment = new BuyPremiumFragment();
                                            buyPremiumFragment.show(supportFragmentManager,
                                                    "activity_buy_premium");
                                        } else {
                                            startActivity(new Intent(MainActivity.this,
                                                    BuyPremiumActivity.class).putExtra("from",
                                                    "gift"));
                                        }
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES
                                                .HONEYCOMB) {
                                            overridePendingTransition(R.anim.activity_fade_in, R
                                                    .anim.activity_fade_out);
                                        }
                                    }
                                });
                            } else {
                                Keyboard.hideKeyboard(this, giftNewImage);
                                hideGiftBadge();

                                if (isTablet) {
                                    Bundle b = new Bundle();
                                    b.putString("option", giftOption);
                                    giftFragment = new GiftFragment();
                                    giftFragment.setArguments(b);
                                    giftFragment.show(supportFragmentManager,
                                            "activity_gift");
                                } else {
                                    startActivityForResult(new Intent(this, GiftActivity.class)
                                            .putExtra
                                                    ("option", giftOption), FEATURED_APP_REQUEST_CODE);
                                }
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                    overridePendingTransition(R.anim.activity_fade_in, R.anim
                                            .activity_fade_out);
                                }
                            }
                        }
                    }

                }
            }
        }

        showActivateWidgets = WidgetUtils.willShowActivateWidgets(this, container);

        final Intent launchIntent = getIntent();
        // A launch through the "thecleaner" scheme is replayed through onNewIntent. It is posted
        // to the pager so it runs on the UI thread after onCreate returns, rather than before the
        // pages exist.
        if (launchIntent.getScheme() != null && launchIntent.getScheme().equals("thecleaner")) {
            viewPager.post(new Runnable() {
                @Override
                public void run() {
                    onNewIntent(launchIntent);
                }
            });
        }
        // Notification launches are deferred the same way, so openTab runs after onCreate has
        // finished.
        if (isFromNotification(launchIntent)) {
            viewPager.post(new Runnable() {
                @Override
                public void run() {
                    handleNotification(launchIntent);
                }
            });
        }
        checkFreeThemeGift();
        checkStartUpPrompt();
        // Assigned only now, after the gift listeners above were built; they read it at click
        // time.
        if (isTablet(this)) {
            isTablet = true;
        }
        // Stays -1 if the package lookup fails, and -1 is treated below as old enough to show ads.
        long installTime = -1;
        try {
            installTime = this.getPackageManager()
                    .getPackageInfo(this.getPackageName(), 0).firstInstallTime;
        } catch (Exception e) {
            e.printStackTrace();
        }
        long currentTime = System.currentTimeMillis();
        long adshowTime = 0;
        // The wait before the first interstitial is 24 h (86,400,000 ms) when free_theme_gift is
        // on; otherwise config gives seconds, so a value of 3600 becomes 3,600,000 ms, one hour.
        if (container.getBoolean("free_theme_gift")) {
            adshowTime = 24 * 60 * 60 * 1000;
        } else {
            adshowTime = container.getLong("show_first_interstitian_after") * 1000;
        }
        //display a full screen add
        if (!isPremium() && container.getBoolean("show_home_interstitial")) {
            // The ad object is created only once per instance, and only for a new session whose
            // install is older than the wait. For example, an install 2 h old with a 1 h wait
            // passes.
            if ((installTime == -1 || (currentTime - installTime > adshowTime))
                    && isNewSession() && interstitialAd == null) {
                interstitialAd = new PublisherInterstitialAd(this);
                interstitialAd.setAdUnitId(container.getString("dfp_interstitial_unit_id"));
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        AnalyticsUtils.sendEvent((TheCleanerApp) getApplication(), "interstitial",
                                "interstitial_request", "interstitial_success");
                        // Completes a show that a scan requested before the ad had loaded.
                        if (interstitialPending) {
                            viewPager.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    showInterstitial();
                                    interstitialPending = false;
                                }
                            }, 100);
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // Ad failed to load.
                        AnalyticsUtils.sendEvent((TheCleanerApp) getApplication(), "interstitial",
                                "interstitial_request", "interstitial_fail", Long.valueOf(errorCode));
                        Log.i("Ads", "Ad failed to load, error code: " + errorCode);
                    }

                    @Override
                    public void onAdOpened() {
                        AnalyticsUtils.sendEvent((TheCleanerApp) getApplication(), "interstitial",
                                "interstitial_request", "interstitial_display");
                    }
                });
                // Moment 3 preloads at creation so a later scan can show the ad at once; moment 1
                // loads it on the scan click instead.
                if (container.getLong("interstitial_show_moment") == 3) {
                    loadInterstitial();
                }
            }
        }
        // On the very first run the install time is saved for twentyFourHoursPassed and firstRun
        // is raised; the flag is then cleared so this block runs once per install.
        if (prefs.getBoolean("first_run", true)) {
            SharedPreferences.Editor editor = prefs.edit();
            try {
                PackageInfo pInfo = this.getPackageManager().getPackageInfo
                        ("com.ixravel.thecleaner", PackageManager
                                .GET_PERMISSIONS);
                editor.putLong("first_install_time", pInfo.firstInstallTime);
                Log.i("BillingActivity", "INSTALL TIME: " + pInfo.firstInstallTime);
                Log.i("BillingActivity", "SYS TIME: " + System.currentTimeMillis());
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            firstRun = true;
            editor.putBoolean("first_run", false);
            editor.commit();
        }
        Log.i("BillingActivity", "GTM SHOW INTERSTITIAL NUM "
                + container.getLong("interstitial_show_moment"));
        Log.i("BillingActivity", "APP VERSION: "
                + container.getLong("app version"));
        // The configured package counts as installed exactly when the package manager can return
        // info for it; NameNotFoundException means it is absent.
        featuredAppInstalled = false;
        PackageManager pm = MainActivity.this.getPackageManager();
        try {
            pm.getPackageInfo(container.getString("gift_option_featured_app_package_name"), 0);
            featuredAppInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            featuredAppInstalled = false;
        }
        // Each of these unlocks grants premium once; the stored flag stops the check from granting
        // again on later launches.
        if (checkAppTurbo() && !prefs.getBoolean("appturbo_splash", false)) {
            setIsPremium(true);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("appturbo_splash", true);
            editor.commit();
        }
        if (checkAppGratis() && !prefs.getBoolean("appgratis_check", false)) {
            setIsPremium(true);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("appgratis_check", true);
            editor.commit();
        }
        // Receives the number of games found by the game booster
        boosterReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only intents carrying the "gamebooster" extra update the count; a missing
                // "numberOfGames" gives 0.
                if (intent.hasExtra("gamebooster")) {
                    NUMBER_OF_GAMES_BOOSTER = intent.getExtras().getInt("numberOfGames");
                    Log.i("GAMEBOOSTER", "BroadCast received, Number of games set: " +
                            NUMBER_OF_GAMES_BOOSTER);
                }
            }
        };

        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager
                .getInstance(MainActivity
                        .this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(GAMEBOOSTERDATA);
        //register your receiver here
        localBroadcastManager.registerReceiver(boosterReceiver, intentFilter);


        //open a tab straight away
        selectTab(0);
        //set up a sync service

        // Set the sync adapter as syncable
        ContentResolver.setIsSyncable(syncAccount, AUTHORITY, 1);

        // Check for a sync currently pending
        if (ContentResolver.isSyncPending(syncAccount, AUTHORITY) ||
                ContentResolver.isSyncActive(syncAccount, AUTHORITY)) {
            Log.i("ContentResolver", "SyncPending, canceling");
            ContentResolver.cancelSync(syncAccount, AUTHORITY);
        } else {
            Log.i("ContentResolver", "Sync not pending");
        }

        Log.i("GAMEBOOSTER", "Start Gameboost Scan called");
        Bundle settingsBundle = new Bundle();

        settingsBundle.putBoolean(
                ContentResolver.SYNC_EXTRAS_MANUAL, true);
        settingsBundle.putBoolean(
                ContentResolver.SYNC_EXTRAS_EXPEDITED, true);

        // we select offline or online service depending on connection
        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context
                    .CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (prefs.getBoolean("booster_init", false)) {
                OfflineManager offline = new OfflineManager();
                offline.addAllAppsOffline(MainActivity.this);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("booster_init", true);
                editor.apply();
            } else {
                // The online sync runs only with the user's data permission and an active
                // connection; every other case falls back to the offline scan on this device.
                if (prefs.getBoolean("booster_data_permission", false)) {
                    if (activeNetwork != null && activeNetwork.isConnected()) {
                        ContentResolver.requestSync(
                                syncAccount,
                                AUTHORITY,
                                settingsBundle);
                    } else {
                        OfflineManager offline = new OfflineManager();
                        offline.addAllAppsOffline(MainActivity.this);

                    }
                } else {
                    OfflineManager offline = new OfflineManager();
                    offline.addAllAppsOffline(MainActivity.this);
                }
            }
        } catch (Exception e) {
            Log.i("GAMEBOOSTER", "ERROR REQUEST SYNC " + e.toString());
        }
        Log.i("GAMEBOOSTER", "Start gameboost scan");
    }

    /**
     * Loads the ad right away for moment 1, otherwise only after the grace period; both need an
     * existing ad object and a new session. A fresh request is built on every call.
     */
    private void loadInterstitial() {
        PublisherAdRequest adRequestInterstitial = new PublisherAdRequest.Builder().build();
        if (container.getLong("interstitial_show_moment") == 1
                && interstitialAd != null && isNewSession()) {
            interstitialAd.loadAd(adRequestInterstitial);
        } else if (twentyFourHoursPassed() && interstitialAd != null && isNewSession()) {
            interstitialAd.loadAd(adRequestInterstitial);
        }
    }

    /**
     * With the grace period off this always returns true. Otherwise it compares now against the
     * saved install time plus 24 h: an install at T gives false at T+23 h and true at T+24 h. A
     * missing install time counts as 0, so the threshold is long past.
     */
    public boolean twentyFourHoursPassed() {
        if (container.getBoolean("ad_grace_period_active")) {
            long timeThreshold = prefs.getLong("first_install_time", 0) + (24 * 60 * 60 * 1000);
            Log.i("BillingActivity", "THRESHHOLD TIME: " + timeThreshold);
            if (System.currentTimeMillis() >= timeThreshold) {
                Log.i("BillingActivity", "TWENTY FOUR HOURS PASSED");
                Log.i("BillingActivity", "SYS TIME: " + System.currentTimeMillis());

                return true;
            } else {
                Log.i("BillingActivity", "TWENTY FOUR HOURS NOT PASSED");
                Log.i("BillingActivity", "SYS TIME: " + System.currentTimeMillis());

                return false;
            }
        }
        return true;
    }

    /**
     * Counts launches while the installed version is older than config's current version and shows
     * the update dialog once the count reaches config's "launches_before_update". With a limit of
     * 2, the stored count goes 0, 1, 2, then the dialog shows and the count resets to 0. An
     * up-to-date install resets the count to 0.
     */
    public void checkUpdate() {
        int versionCode = 10000;
        int timesFound = 0;
        try {
            timesFound = prefs.getInt("launches_before_update", 0);
            // If this lookup throws, the catch skips everything below, including the counter
            // write.
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            if (versionCode < container.getLong("current_version_number")
                    && timesFound >= container.getLong("launches_before_update")) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                LayoutInflater layoutInflater = LayoutInflater.from(this);
                View dialogView = layoutInflater.inflate(R.layout.dialog_text, null);
                TextView title = (TextView) dialogView.findViewById(R.id.title);
                title.setText(container.getString("new_update_title"));
                TextView message = (TextView) dialogView.findViewById(R.id.message);
                message.setText(container.getString("new_update_message"));
                TextView buttonText = ((TextView) dialogView.findViewById(R.id.buttonText));
                buttonText.setText(container.getString("new_update_button_text"));
                builder.setView(dialogView);
                // show() both builds and displays the dialog; the reference is kept so the button
                // can dismiss it.
                final AlertDialog dialog = builder.show();
                dialogView.findViewById(R.id.button).setOnClickListener(new View
                        .OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RatingUtils.goToStore(MainActivity.this);
                        dialog.dismiss();
                        AnalyticsUtils.sendUIClickEvent(MainActivity.this, "update_popup_update");
                    }
                });
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        AnalyticsUtils.sendUIClickEvent(MainActivity.this, "update_popup_cancel");
                    }
                });
                timesFound = 0;
            } else {
                if (versionCode >= container.getLong("current_version_number")) {
                    timesFound = 0;
                } else timesFound = timesFound + 1;
            }
            // Written on every path that reaches here: reset after showing, reset when up to date,
            // or incremented.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("launches_before_update", timesFound);
            editor.commit();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public boolean checkAppTurbo() {
        return AppTurboCheck.isAppturboUnlockable(this);
    }

    public boolean checkAppGratis() {
        return AppTurboCheck.isAppGratisUnlockable(this);
    }

    /**
     * Hides only the "new" badge; the gift icon itself stays visible.
     */
    final void hideGiftBadge() {
        giftNewImage.setVisibility(View.GONE);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Enables the scan, clean and clean-finished ad and native result paths until onPause.
        resumed = true;
        //Check for data connection
        ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context
                .CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        boolean isConnected = info != null && info.isConnected();
        if (isConnected) {
            if (heartImage.getVisibility() == View.VISIBLE) {

            }
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addDataScheme("package");
        if ("gift_buy_premium".equals(giftOption)) {
            giftImage.setVisibility(View.GONE);
            giftNewImage.setVisibility(View.GONE);
        }

        // An intent with "open_from" jumps to the lock tab once; the extra is dropped so a later
        // resume stays on the current tab.
        if (getIntent() != null && getIntent().getExtras() != null
                && getIntent().getExtras().containsKey("open_from")) {

            // Jumps to the lock tab, page 3, with animation.
            viewPager.setCurrentItem(3, true);
            getIntent().removeExtra("open_from");
        }

        // An attached lock fragment is refreshed with the current session state; otherwise a new
        // instance is kept here for onPasswordCorrect to attach later.
        if (hexlockTabFragment != null && hexlockTabFragment.isAdded()) {
            hexlockTabFragment.updateView(false, isSameSession());
        } else {
            hexlockTabFragment = new HexlockTabFragment();
        }
    }

    // When thr scan or clean button is clicked check if we can display ads.
    // If so we show one.
    public void onScanButtonClicked() {
        // Ad timing by config "interstitial_show_moment": 1 loads on scan and shows on clean
        // click, 2 shows when cleaning finishes, 3 preloads at creation and shows on scan.
        if (container.getLong("interstitial_show_moment") == 1) {
            loadInterstitial();
        }
        // Only after the grace period, once per session, while the activity is resumed
        if (container.getLong("interstitial_show_moment") == 3 && interstitialAd != null
                && twentyFourHoursPassed() && isNewSession() && resumed) {
            // A loaded ad appears after 700 ms; otherwise the request is parked in
            // interstitialPending for onAdLoaded to complete.
            if (interstitialAd.isLoaded()) {
                viewPager.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showInterstitial();
                    }
                }, 700);
            } else {
                interstitialPending = true;
            }
        }
    }

    /**
     * Moment 1 path: shows an ad already loaded by the scan click, 700 ms later, once per new
     * session while resumed.
     */
    public void onCleanButtonClicked() {
        if (container.getLong("interstitial_show_moment") == 1 && interstitialAd != null
                && interstitialAd.isLoaded() && isNewSession() && resumed) {

            viewPager.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showInterstitial();
                }
            }, 700);
        }
    }

    /**
     * For moment 2 with a loaded ad the ad wins and the rating check is skipped. Otherwise the
     * rating dialog appears once, when a free theme is owned, no rating has been shown, no heart
     * is pending, and memory cleans reach the configured minimum; for example, a minimum of 3 is
     * met on the third clean.
     */
    public void onCleanFinished() {
        if (container.getLong("interstitial_show_moment") == 2 && interstitialAd != null
                && interstitialAd.isLoaded() && resumed) {
            if (isNewSession()) {
                showInterstitial();
            }
        } else {
            if (prefs.getBoolean("free_theme", false)
                    && !prefs.getBoolean("rating_shown", false)
                    && !prefs.getBoolean("heart_pending", false)
                    && prefs.getLong("number_of_cleanes_memory", 0)
                    >= container.getLong("minimum_mem_cleans_for_rating")) {
                RatingUtils.showRatingDialog(this, container);

                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("rating_shown", true);
                editor.commit();
            }
        }
        // The native result screen needs a connection, an ongoing session, a resumed activity, no
        // interstitial shown in this instance, and API above 15. Tablets show it as a dialog
        // whatever the premium status; phones open it only for non-premium users.
        int nativeResultType = (int) container.getLong("native_result_style");
        //Check for data connection
        ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context
                .CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        boolean isConnected = info != null && info.isConnected();
        if (isConnected && !isNewSession() && resumed && !interstitialShown
                && Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            if (isTablet) {
                final FragmentManager supportFragmentManager = getSupportFragmentManager();
                nativeResultFragment = new NativeResultFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("nativeResultStyle", nativeResultType);
                bundle.putInt("tab", currentTab);
                nativeResultFragment.setArguments(bundle);
                nativeResultFragment.show(supportFragmentManager,
                        "activity_NativeResultFragment");
            } else {
                if (!isPremium()) {
                    startActivity(new Intent(this, NativeResultActivity.class)
                            .putExtra("nativeResultStyle", nativeResultType)
                            .putExtra("tab", currentTab));
                }
            }
        }

        // Show the pending heart prompt
        if (prefs.getBoolean("heart_pending", false)
                && container.getBoolean("show_heart_rating")
                && !heartPrompted) {
            showHeart();
            heartPrompted = true;
        }
    }

    /**
     * Guards the pending heart prompt; cleared in checkStartUpPrompt during onCreate.
     */
    private boolean heartPrompted;

    /**
     * An outdated install goes to checkUpdate. Otherwise the activate-widget prompt takes two
     * launches: the first qualifying launch only stores "widgets_launches" as false, and the next
     * sees false, shows the prompt and marks it shown so it never repeats.
     */
    protected void checkStartUpPrompt() {
        Log.i("BillingActivity", "update app promt ");
        int versionCode = 10000;
        try {
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        SharedPreferences.Editor editor = prefs.edit();
        if (versionCode < container.getLong("current_version_number")) {
            checkUpdate();
        } else {
            if (versionCode >= container.getLong("current_version_number")
                    && !prefs.getBoolean("already_activate_widget_shown", false)
                    && prefs.getBoolean("free_theme", false)
                    && !prefs.getBoolean("widgets_launches", true)) {
                // Show the activate widget prompt once, after a later launch
                if (isTablet) {
                    final FragmentManager supportFragmentManager = getSupportFragmentManager();
                    activateWidgetFragment = new ActivateWidgetFragment();
                    activateWidgetFragment.show(supportFragmentManager,
                            "activity_widget");
                } else {
                    startActivity(new Intent(this, ActivateWidgetActivity.class));
                }

                editor.putBoolean("already_activate_widget_shown", true);
                editor.commit();

            } else {

                if (versionCode >= container.getLong("current_version_number")
                        && !prefs.getBoolean("already_activate_widget_shown", false)
                        && prefs.getBoolean("free_theme", false)) {
                    editor.putBoolean("widgets_launches", false);
                    editor.commit();

                }

            }

        }
        // Re-arms the pending heart prompt for this activity instance.
        heartPrompted = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops new ad and native result triggers while paused; runnables already posted still
        // run.
        resumed = false;
        resultReceived = false;
    }

    /**
     * Tab buttons only move the pager, and the page change listener then calls selectTab; the
     * social icon opens a popup menu of share, rate, settings and FAQ.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.memory_tab:
                AnalyticsUtils.sendUIClickEvent((TheCleanerApp) getApplication(), "tab_memory");
                viewPager.setCurrentItem(0);
                break;
            case R.id.storage_tab:
                AnalyticsUtils.sendUIClickEvent((TheCleanerApp) getApplication(), "tab_storage");
                viewPager.setCurrentItem(1);
                break;
            case R.id.apps_tab:
                AnalyticsUtils.sendUIClickEvent((TheCleanerApp) getApplication(), "tab_apps");
                viewPager.setCurrentItem(2);
                break;
            case R.id.conversations_tab:
                AnalyticsUtils.sendUIClickEvent((TheCleanerApp) getApplication(), "tab_apps");
                viewPager.setCurrentItem(3);
                break;
            case R.id.settings_social:
                AnalyticsUtils.sendUIClickEvent((TheCleanerApp) getApplication(), "tab_apps");
                PopupMenu popupMenu = new PopupMenu(MainActivity.this, socialImage);
                // Popup gravity can only be set on API 23 and above.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    popupMenu.setGravity(Gravity.TOP | Gravity.RIGHT);
                }
                popupMenu.getMenuInflater().inflate(R.menu.popup_menu_settings, popupMenu
                        .getMenu());
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.share:
                                Intent browserIntent = null;
                                // If the package named here is installed, config's
                                // "social_option_uri" is opened; otherwise the lookup throws and
                                // config's "social_option_url" is used.
                                try {
                                    getPackageManager().getPackageInfo("com.facebook.katana", 0);
                                    browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse
                                            (container.getString("social_option_uri")));

                                } catch (Exception e) {
                                    browserIntent = new Intent
                                            (Intent.ACTION_VIEW, Uri.parse
                                                    (container.getString("social_option_url")));
                                }
                                startActivity(browserIntent);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                    overridePendingTransition(R.anim.activity_fade_in, R.anim
                                            .activity_fade_out);
                                }
                                AnalyticsUtils.sendUIClickEvent((TheCleanerApp) getApplication(),
                                        "share");
                                break;
                            case R.id.send_love:
                                AnalyticsUtils.sendUIClickEvent((TheCleanerApp) getApplication(),
                                        "rate");
                                RatingUtils.showRatingDialog(MainActivity.this, container);
                                break;
                            case R.id.settings:
                                AnalyticsUtils.sendUIClickEvent((TheCleanerApp) getApplication(),
                                        "settings");
                                // Opened for a result so the skin check in onActivityResult runs
                                // when settings close.
                                startActivityForResult(new Intent(MainActivity.this,
                                                SettingsActivity.class),
                                        SETTINGS_REQUEST_CODE);
                                break;
                            case R.id.faqs:
                                startActivity(new Intent(MainActivity.this, FaqActivity.class));
                                break;
                        }
                        return true;
                    }
                });
                popupMenu.show();
                break;
            case R.id.settings:
                AnalyticsUtils.sendUIClickEvent((TheCleanerApp) getApplication(), "settings");
                startActivityForResult(new Intent(MainActivity.this, SettingsActivity.class),
                        SETTINGS_REQUEST_CODE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
                }
                break;
        }
    }

    /**
     * Searches the plain-text share targets for the named package and sends text straight to its
     * first match; flag records whether one was found. Without a match, a generic ACTION_SEND
     * intent is started instead.
     */
    public void onShareClick(View view) {
        Boolean flag = false;
        PackageManager pm = getPackageManager();
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");

        Intent intent = new Intent();
        List<ResolveInfo> resInfo = pm.queryIntentActivities(shareIntent, 0);
        for (int i = 0; i < resInfo.size(); i++) {
            ResolveInfo ri = resInfo.get(i);
            String packageName = ri.activityInfo.packageName;
            if (packageName.equals("com.facebook.katana")) {
                flag = true;
                intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("text/plain");

                intent.putExtra(Intent.EXTRA_TEXT, "http://share-host.example/share/c/default.php");
                String fbAppId = "YOUR_FACEBOOK_APP_ID";
                intent.putExtra("com.facebook.platform.extra.APPLICATION_ID", fbAppId);
                startActivity(intent);
                break;
            }
        }

        if (!flag) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_message));
            sendIntent.setType("text/plain");
            startActivity(sendIntent);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
            }
        }
    }

    /**
     * Acts only if the named package offers a plain-text share target; otherwise the method does
     * nothing.
     */
    public void gPlusGoToPage() {
        PackageManager pm = getPackageManager();
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");

        Intent intent = new Intent();
        List<ResolveInfo> resInfo = pm.queryIntentActivities(shareIntent, 0);
        for (int i = 0; i < resInfo.size(); i++) {
            ResolveInfo ri = resInfo.get(i);
            String packageName = ri.activityInfo.packageName;
            if (packageName.equals("com.google.android.apps.plus")) {

                intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                intent.setAction(Intent.ACTION_VIEW);
                intent.setType("text/plain");
                intent.putExtra("customAppUri", "https://plus.google.com/+ExamplePage/");
                startActivity(intent);
                break;
            }
        }
    }

    /**
     * Records the page, notifies that page's fragment and logs its screen name, then tints the
     * lock tab icon and gift badge for the skin colour and page. Skins 10 to 15 each use their own
     * colour set; any other value leaves the icons untinted.
     */
    private void selectTab(int position) {
        currentTab = position;

        if (position == 0) {
            AnalyticsUtils.sendScreenName(this, "Memory");
            if (memoryFragment != null) {
                memoryFragment.selected();
            }
        } else if (position == 1) {
            AnalyticsUtils.sendScreenName(this, "Storage");
            if (storageFragment != null) {
                storageFragment.selected();
            }
        } else if (position == 2) {
            AnalyticsUtils.sendScreenName(this, "Apps");
            if (appsFragment != null) {
                appsFragment.selected();
            }
        } else if (position == 3) {
            AnalyticsUtils.sendScreenName(this, "Lock");
        }
        int color = prefs.getInt("skin_color", 11);

        Resources res = getResources();
        // Drawables are wrapped with DrawableCompat so setTint works across API levels.
        Drawable customLock = res.getDrawable(R.drawable.ic_applocker_tab);
        Drawable customGift = res.getDrawable(R.drawable.ic_gift_box_new);

        customLock = DrawableCompat.wrap(customLock);
        customGift = DrawableCompat.wrap(customGift);

        // Pages 0 to 2 tint the lock icon in the skin's base tone and the badge in that page's key
        // colour; on page 3 both take the lock key colour. For example, skin 12 on page 1 gives
        // c_height_tone and c_key_storage.
        switch (color) {
            case 10:
                switch (position) {
                    case 0:
                        DrawableCompat.setTint(customLock, getResources().getColor(R.color
                                .a_height_tone));
                        DrawableCompat.setTint(customGift, getResources().getColor(R.color
                                .a_key_memory));
                        break;
                    case 1:
                        DrawableCompat.setTint(customLock, getResources().getColor(R.color
                                .a_height_tone));
                        DrawableCompat.setTint(customGift, getResources().getColor(R.color
                                .a_key_storage));
                        break;
                    case 2:
                        DrawableCompat.setTint(customLock, getResources().getColor(R.color
                                .a_height_tone));
                        DrawableCompat.setTint(customGift, getResources().getColor(R.color
                                .a_key_app));
                        break;
                    case 3:
                        DrawableCompat.setTint(customLock, getResources().getColor(R.color
                                .a_key_lock));
                        DrawableCompat.setTint(customGift, getResources().getColor(R.color
                                .a_key_lock));
                        break;
                }
                break;

            case 11:
                switch (position) {
                    case 0:
                        DrawableCompat.setTint(customLock, getResources().getColor(R.color
                                .b_height_tone));
                        DrawableCompat.setTint(customGift, getResources().getColor(R.color
                                .b_key_memory));
                        break;
                    case 1:
                        DrawableCompat.setTint(customLock, getResources().getColor(R.color
                                .b_height_tone));
                        DrawableCompat.setTint(customGift, getResources().getColor(R.color
                                .b_key_storage));
                        break;
                    case 2:
                        DrawableCompat.setTint(customLock, getResources().getColor(R.color
                                .b_height_tone));
                        DrawableCompat.setTint(customGift, getResources().getColor(R.color
                                .b_key_app));
                        break;
                    case 3:
                        DrawableCompat.setTint(customLock, getResources().getColor(R.color
                                .b_key_lock));
                        DrawableCompat.setTint(customGift, getResources().getColor(R.color
                                .b_key_lock));
                        break;
                }
                break;
            case 12:
                switch (position) {
                    case 0:
                        DrawableCompat.setTint(customLock, getResources().getColor(R.color
                                .c_height_tone));
                        DrawableCompat.setTint(customGift, getResources().getColor(R.color
                                .c_key_memory));
                        break;
                    case 1:
                        DrawableCompat.setTint(customLock, getResources().getColor(R.color
                                .c_height_tone));
                        DrawableCompat.setTint(customGift, getResources().getColor(R.color
                                .c_key_storage));
                        break;
                    case 2:
                        DrawableCompat.setTint(customLock, getResources().getColor(R.color
                                .c_height_tone));
                        DrawableCompat.setTint(customGift, getResources().getColor(R.color
                                .c_key_app));
                        break;
                    case 3:
                        DrawableCompat.setTint(customLock, getResources().getColor(R.color
                                .c_key_lock));
                        DrawableCompat.setTint(customGift, getResources().getColor(R.color
                                .c_key_lock));
                        break;
                }
                break;
            case 13:
                switch (position) {
                    case 0:
                        DrawableCompat.setTint(customLock, getResources().getColor(R.color
                                .d_height_tone));
                        DrawableCompat.setTint(customGift, getResources().getColor(R.color
                                .d_key_memory));
                        break;
                    case 1:
                        DrawableCompat.setTint(customLock, getResources().getColor(R.color
                                .d_height_tone));
                        DrawableCompat.setTint(customGift, getResources().getColor(R.color
                                .d_key_storage));
                        break;
                    case 2:
                        DrawableCompat.setTint(customLock, getResources().getColor(R.color
                                .d_height_tone));
                        DrawableCompat.setTint(customGift, getResources().getColor(R.color
                                .d_key_app));
                        break;
                    case 3:
                        DrawableCompat.setTint(customLock, getResources().getColor(R.color
                                .d_key_lock));
                        DrawableCompat.setTint(customGift, getResources().getColor(R.color
                                .d_key_lock));
                        break;
                }
                break;
            case 14:
                switch (position) {
                    case 0:
                        DrawableCompat.setTint(customLock, getResources().getColor(R.color
                                .e_height_tone));
                        DrawableCompat.setTint(customGift, getResources().getColor(R.color
                                .e_key_memory));
                        break;
                    case 1:
                        DrawableCompat.setTint(customLock, getResources().getColor(R.color
                                .e_height_tone));
                        DrawableCompat.setTint(customGift, getResources().getColor(R.color
                                .e_key_storage));
                        break;
                    case 2:
                        DrawableCompat.setTint(customLock, getResources().getColor(R.color
                                .e_height_tone));
                        DrawableCompat.setTint(customGift, getResources().getColor(R.color
                                .e_key_app));
                        break;
                    case 3:
                        DrawableCompat.setTint(customLock, getResources().getColor(R.color
                                .e_key_lock));
                        DrawableCompat.setTint(customGift, getResources().getColor(R.color
                                .e_key_lock));
                        break;
                }
                break;
            case 15:
                switch (position) {
                    case 0:
                        DrawableCompat.setTint(customLock, getResources().getColor(R.color
                                .f_height_tone));
                        DrawableCompat.setTint(customGift, getResources().getColor(R.color
                                .f_key_memory));
                        break;
                    case 1:
                        DrawableCompat.setTint(customLock, getResources().getColor(R.color
                                .f_height_tone));
                        DrawableCompat.setTint(customGift, getResources().getColor(R.color
                                .f_key_storage));
                        break;
                    case 2:
                        DrawableCompat.setTint(customLock, getResources().getColor(R.color
                                .f_height_tone));
                        DrawableCompat.setTint(customGift, getResources().getColor(R.color
                                .f_key_app));
                        break;
                    case 3:
                        DrawableCompat.setTint(customLock, getResources().getColor(R.color
                                .f_key_lock));
                        DrawableCompat.setTint(customGift, getResources().getColor(R.color
                                .f_key_lock));
                        break;
                }
                break;
        }
        conversationsTab.setButtonDrawable(customLock);
        giftNewImage.setImageDrawable(customGift);

        // Exactly one tab ends up checked for positions 0 to 3; any other position unchecks all
        // four.
        memoryTab.setChecked(position == 0);
        storageTab.setChecked(position == 1);
        appsTab.setChecked(position == 2);
        conversationsTab.setChecked(position == 3);

        Keyboard.hideKeyboard(this, giftNewImage);

    }

    /**
     * Page order here must match the tab indexes used by onClick, openTab and selectTab. Each
     * getItem call builds a new fragment and stores it in the matching field.
     */
    final class TabPagerAdapter extends FragmentStatePagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    Bundle b = new Bundle();
                    // The cleaner fragments receive the same tab codes openTab uses, 10 and 11,
                    // plus the native ad settings from config and the first run flag.
                    b.putInt(TYPE, 10);
                    b.putLong("native_show_moment", container.getLong("native_show_moment"));
                    b.putLong("native_ad_show_moment", container.getLong("native_ad_show_moment"));
                    b.putLong("list_native_ad_style", container.getLong("list_native_ad_style"));
                    b.putBoolean("firstRun", firstRun);
                    memoryFragment = new CleanerFragment();
                    memoryFragment.setArguments(b);
                    fragment = memoryFragment;
                    break;
                case 1:
                    Bundle b1 = new Bundle();
                    b1.putInt(TYPE, 11);
                    b1.putLong("native_show_moment", container.getLong("native_show_moment"));
                    b1.putLong("native_ad_show_moment", container.getLong("native_ad_show_moment"));
                    b1.putLong("list_native_ad_style", container.getLong("list_native_ad_style"));
                    b1.putBoolean("firstRun", firstRun);
                    storageFragment = new CleanerFragment();
                    storageFragment.setArguments(b1);
                    fragment = storageFragment;
                    break;
                case 2:
                    appsFragment = new AppsFragment();
                    fragment = appsFragment;
                    break;
                case 3:
                    hexlockTabFragment = new HexlockTabFragment();
                    fragment = hexlockTabFragment;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Four pages; the offscreen limit of 3 keeps them all alive together.
            return 4;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A changed skin refreshes both widget providers by broadcast before restarting, so home
        // screen widgets pick up the new colours. For example, initial 11 and new 13 triggers
        // both; after the restart 13 is the new initial value.
        if (requestCode == SETTINGS_REQUEST_CODE || resultCode == 312) {
            int skin = prefs.getInt("skin_color", 11);
            if (initialSkinColor != skin) {
                sendBroadcast(new Intent(this, MemoryAppWidgetProvider.class)
                        .setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE));
                sendBroadcast(new Intent(this, StorageAppWidgetProvider.class)
                        .setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE));
                restartTheActivity();
            }
        } else {
            if (requestCode == FREE_THEME_REQUEST_CODE && resultCode == RESULT_OK && intent !=
                    null) {
                // A missing "theme" extra falls back to 11, the default skin.
                final int themeId = intent.getIntExtra("theme", 11);
                unlockTheme(themeId);

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                LayoutInflater layoutInflater = LayoutInflater.from(this);
                View dialogView = layoutInflater.inflate(R.layout.dialog_activate_theme, null);
                TextView message = (TextView) dialogView.findViewById(R.id.message);
                message.setText(getString(R.string.activate_message, getThemeName(themeId)));
                builder.setView(dialogView);
                final AlertDialog dialog = builder.show();
                dialogView.findViewById(R.id.activate).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Choosing activate stores the theme as the skin and restarts, so the new
                        // activity reads it as its initial colour.
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putInt("skin_color", themeId);
                        editor.commit();
                        dialog.dismiss();
                        restartTheActivity();
                    }
                });
            } else {
                if (requestCode == FEATURED_APP_REQUEST_CODE && resultCode == RESULT_OK &&
                        intent != null) {
                    String pkg = intent.getStringExtra("pkg");
                    // The gift is hidden only once the returned package really is installed.
                    if (MemoryManager.hasAppWithPackageName(getApplicationContext(), pkg)) {
                        giftImage.setVisibility(View.GONE);
                        giftNewImage.setVisibility(View.GONE);
                    }
                } else {
                    if (requestCode == RESTART_ACTIVITY_REQUEST_CODE && resultCode == RESULT_OK) {
                        restartTheActivity();
                    } else {
                        if (requestCode == 574 && resultCode == RESULT_OK) {
                            resultReceived = true;
                        }
                    }
                }
            }

        }
    }

    @Override
    public void restartTheActivity() {
        // The new instance starts with no saved state, so onCreate counts it as another launch.
        finish();
        startActivity(new Intent(this, MainActivity.class));
    }

    /**
     * Premium users never see the ad; otherwise the show time is saved to "ads_session_time" and
     * interstitialShown blocks the native result screen for this instance.
     */
    public void showInterstitial() {
        if (!isPremium()) {
            interstitialAd.show();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("ads_session_time", System.currentTimeMillis());
            editor.commit();
            interstitialShown = true;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Batch's unlock listener is set before Batch.onStart so offers delivered during start
        // reach this activity.
        Batch.Unlock.setUnlockListener(this);

        Batch.onStart(this);
        ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context
                .CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        boolean isConnected = info != null && info.isConnected();
        if (isConnected) {
            SharedPreferences.Editor editor = prefs.edit();
            if (prefs.getBoolean("widgets_launches", true)) {
                editor.putBoolean("widgets_launches", true);
            }
            try {
                int versionCode = getPackageManager().getPackageInfo
                        (getPackageName(), 0).versionCode;

                // Owning premium or any theme marks the free theme as received, so the grant below
                // is skipped.
                if (isPremium() || hasATheme() || hasCTheme() || hasDTheme() || hasETheme() ||
                        hasFTheme()) {
                    editor.putBoolean("free_theme", true);
                    editor.commit();
                } else {
                    // The free theme is granted only with at least 2 launches, enough memory and
                    // storage cleans, and an up-to-date version. For example, 2 launches, 5 of 5
                    // memory cleans and 3 of 3 storage cleans, on the current version, grants it.
                    if ((prefs.getLong("number_of_launches", 0) >= 2)
                            && !prefs.getBoolean("free_theme", false)
                            && (prefs.getLong("number_of_cleanes_memory", 0)
                            >= container.getLong("rating_threshold_memory"))
                            && (prefs.getLong("number_of_cleanes_storage", 0)
                            >= container.getLong("rating_threshold_storage"))
                            && versionCode >= container.getLong("current_version_number")) {
                        Log.i("BillingActivity", "giving free theme");
                        FreeThemeUtils.giveFreeTheme(MainActivity.this, "chiquit0s");
                        editor.putBoolean("free_theme", true);
                        editor.commit();
                        setHasATheme(true);
                        if (isTablet) {
                            final FragmentManager supportFragmentManager =
                                    getSupportFragmentManager();
                            freeThemeFragment = new FreeThemeFragment();
                            freeThemeFragment.show(supportFragmentManager,
                                    "activity_freeTheme");

                        } else {
                            startActivityForResult(new Intent(this, FreeThemeActivity.class),
                                    10);
                        }
                    }

                }

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

        } else {
            // Offline starts hide the gift icon and its badge.
            Log.i("BillingActivity", "NO NETWORK");
            giftImage.setVisibility(View.GONE);
            giftNewImage.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStop() {
        // Batch is stopped and destroyed before the superclass, mirroring the start order in
        // onStart.
        Batch.onStop(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Batch.onDestroy(this);
        super.onDestroy();
    }

    @Override
    public void onRedeemAutomaticOffer(Offer offer) {

        for (Object feature : offer.getFeatures()) {
        }

        for (Object resource : offer.getResources()) {
        }
    }

    /**
     * Swaps the gift icon for the heart; tapping it opens the rating dialog, whose dismissal
     * brings the gift back. Each call adds one to "heart_shown_count", which onCreate caps at 3,
     * and marks the heart as shown once so onCreate may show it again.
     */
    public void showHeart() {
        giftImage.setVisibility(View.GONE);
        giftNewImage.setVisibility(View.GONE);
        heartImage.setVisibility(View.VISIBLE);
        heartImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RatingUtils.showRatingDialog(MainActivity.this, container)
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        giftImage.setVisibility(View.VISIBLE);
                        heartImage.setVisibility(View.GONE);
                    }
                });
                AnalyticsUtils.sendUIClickEvent(MainActivity.this, "heart");
            }
        });
        // The same editor is committed twice; the second commit only writes the first-shown flag
        // the first time through.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("heart_shown_count", prefs.getInt("heart_shown_count", 0) + 1);
        editor.commit();
        if (!prefs.getBoolean("heart_alredy_shown", false)) {
            editor.putBoolean("heart_alredy_shown", true);
            editor.commit();
        }
        AnalyticsUtils.sendEvent((TheCleanerApp) getApplication(), "show", "heart");
    }

    /**
     * If the lock fragment is not attached yet it is added to its container, and
     * executePendingTransactions finishes the add so updateView runs on an attached fragment.
     */
    @Override
    public void onPasswordCorrect() {
        if (hexlockTabFragment != null) {
            if (hexlockTabFragment.isAdded()) {
                hexlockTabFragment.updateView(true, updateSameSessionStatus(true));
            } else {
                getSupportFragmentManager().beginTransaction().add(R.id
                                .fragment_hexlock_tabview_LLy,
                        hexlockTabFragment, "HexlockTabFragment").commit();
                getSupportFragmentManager().executePendingTransactions();
                hexlockTabFragment.updateView(true, updateSameSessionStatus(true));
            }
        }
    }

    /**
     * Refreshes the lock fragment after a PIN is set, keeping the current session state, then logs
     * the click.
     */
    @Override
    public void setPin() {
        Log.d("BillingActivity", "setPin: SET PIN " + (hexlockTabFragment != null));
        if (hexlockTabFragment != null) {
            hexlockTabFragment.updateView(true, isSameSession());
        }
        AnalyticsUtils.sendEvent("applock_tab", "click", "set_pin");
    }

    /**
     * Set in onCreate after the package lookup for config's featured app; read by the gift setup.
     */
    private boolean featuredAppInstalled;
    private NativeResultFragment nativeResultFragment;
    /**
     * The gift's "new" badge, also tinted by selectTab and used as the view for hiding the
     * keyboard.
     */
    ImageView giftNewImage;
}
