/*
 * Shows the user's games as swipeable pages, each page a RecyclerFragment that stands for one
 * slice of the game list supplied by MainPresenter. onCreate gets the presenter from a Mortar
 * scope through getSystemService and registers a sync account. It then requests an expedited
 * manual sync and sends the user to NewGameActivity when the preference flags and the presenter
 * report new games. Otherwise it builds one fragment per slice for the ViewPager. The activity
 * also serves as the presenter's view: it handles back navigation to the cleaner app, installs
 * launcher shortcuts and looks up application labels.
 */
package ixravel.gamebooster.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.viewpagerindicator.CirclePageIndicator;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import ixravel.gamebooster.GameboosterApp;
import ixravel.gamebooster.InstallationReceiver;
import ixravel.gamebooster.R;
import ixravel.gamebooster.activity.iview.InterfaceMainView;
import ixravel.gamebooster.fragment.RecyclerFragment;
import ixravel.gamebooster.presenter.MainPresenter;
import ixravel.gamebooster.util.AnalyticsUtil;

import mortar.MortarScope;
import mortar.bundler.BundleServiceRunner;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, InterfaceMainView {

  /**
   * Replaced with a new list on each createFragments call; the adapter keeps the reference it was
   * given.
   */
  private List fragments;

  private SharedPreferences defaultPreferences;
  private SharedPreferences boosterPreferences;
  /**
   * Static, so it is shared by all instances; each onCreate reassigns it from whatever scope
   * getSystemService returns at that moment.
   */
  private static MainPresenter presenter;
  private Account syncAccount;

  private CirclePageIndicator pageIndicator;
  private RelativeLayout noGamesLayout;
  private ViewPager viewPager;
  private ImageView backButton;
  private TextView titleView;
  private ImageView addGameButton;

  /**
   * AUTHORITY and ACCOUNT_TYPE are used together by createSyncAccount and by the ContentResolver
   * sync calls in onCreate.
   */
  public static final String AUTHORITY = "com.ixravel.gamebooster.syncadapter.provider";
  public static final String ACCOUNT_TYPE = "com.ixravel.gamebooster.syncadapter";
  public static final String ACCOUNT = "Gamebooster";
  /**
   * Parsed with Intent.parseUri to describe the shortcut to remove; B.fromShortcut=true becomes
   * the boolean extra fromShortcut that onCreate checks.
   */
  public static final String SHORTCUT_URI =
      "#Intent;action=android.intent.action.MAIN;component=com.ixravel.thecleaner/ixravel.gamebooster.activity.MainActivity;B.fromShortcut=true;end";
  public static final String CLEANER_PACKAGE = "com.ixravel.thecleaner";



  /**
   * The Mortar scope is looked up on the application context by a fixed name and is destroyed in
   * onDestroy, so a recreated activity builds a new presenter bound to itself.
   * Names the scope does not provide fall through to the platform services.
   */
  @Override public Object getSystemService(String name) {
    Log.d("TAG", getScopeName());
    MortarScope mortarScope = MortarScope.findChild(this.getApplicationContext(), getScopeName());
    // Once the activity is destroyed no new scope is built, so lookups during or after teardown
    // fall through to the platform services.
    if (mortarScope == null && !isDestroyed()) {
      Log.d("MainActivity", "init scope and presenter");
      // Built once until the scope is destroyed, so the MainPresenter is constructed with the
      // activity instance that first asked for a service.
      mortarScope = MortarScope.buildChild(getApplicationContext())
          .withService(BundleServiceRunner.SERVICE_NAME, new BundleServiceRunner())
          .withService(MainPresenter.class.getName(), new MainPresenter(this))
          .build(getScopeName());

    }
    return mortarScope != null && mortarScope.hasService(name) ? mortarScope.getService(name)
        : super.getSystemService(name);
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_booster_main);

    // This first lookup creates the scope, so the presenter is bound to this activity instance.
    presenter = ((MainPresenter) getSystemService(MainPresenter.class.getName()));
    AnalyticsUtil.setUpGoogleAnalyticsBooster(((GameboosterApp) getApplication()));

    //First Sync to populate game short list
    syncAccount = createSyncAccount(this);
    // Marks the account as syncable for the authority before any sync is cancelled or requested.
    ContentResolver.setIsSyncable(syncAccount, AUTHORITY, 1);
    // A pending or running sync is cancelled so that the request below starts a new one.
    if (ContentResolver.isSyncPending(syncAccount, AUTHORITY) || ContentResolver.isSyncActive(
        syncAccount, AUTHORITY)) {
      Log.i("ContentResolver", "SyncPending, canceling");
      ContentResolver.cancelSync(syncAccount, AUTHORITY);
    } else {
      Log.i("ContentResolver", "Sync not pending");
    }

    Log.i("GAMEBOOSTER", "Start Gameboost Scan called");
    Bundle settingsBundle = new Bundle();
    // A manual sync ignores the user's auto-sync setting and backoff, and an expedited one is
    // scheduled ahead of others, so the scan runs right away.
    settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
    settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);

    // Any failure to request the sync is only logged, and the screen is still built from current
    // data.
    try {
      ContentResolver.requestSync(syncAccount, AUTHORITY, settingsBundle);
    } catch (Exception e) {
      Log.i("GAMEBOOSTER", "ERROR REQUEST SYNC " + e.toString());
    }

    defaultPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
    boosterPreferences =
        getContext().getSharedPreferences("boosterPrefs", Context.MODE_MULTI_PROCESS);

    // Short-circuit order means isNewGamesAvailable is only asked when all three flags are true;
    // if it is, the activity hands over to NewGameActivity and finishes.
    if (defaultPreferences.getBoolean("new_game_pending", false) &&
        boosterPreferences.getBoolean("first_scan_complete", false) &&
        defaultPreferences.getBoolean("booster_init", false) &&
        presenter.isNewGamesAvailable()) {
      startActivity(new Intent(MainActivity.this, NewGameActivity.class));
      finish();
    }

    viewPager = (ViewPager) findViewById(R.id.pager);
    backButton = (ImageView) findViewById(R.id.back);
    addGameButton = (ImageView) findViewById(R.id.add_game);
    titleView = (TextView) findViewById(R.id.title_textview);
    pageIndicator = (CirclePageIndicator) findViewById(R.id.pagerIndicator);
    noGamesLayout = (RelativeLayout) findViewById(R.id.booster_no_games_layout);

    backButton.setOnClickListener(this);
    addGameButton.setOnClickListener(this);

    // createFragments changes the visibility of the pager, the indicator and the no-games layout,
    // so the views must be looked up first.
    List frags = createFragments();

    // With no games createFragments has already set the indicator to GONE, and this check does not
    // override that. With 13 games there are two slices, 12 and 1, so the indicator stays visible.
    if (frags.size() == 1) {
      pageIndicator.setVisibility(View.INVISIBLE);
    }

    FragmentListAdapter pagerAdapter = new FragmentListAdapter(getSupportFragmentManager(), frags);
    Log.d("GAMEBOOSTER", "Fragment size " + pagerAdapter.getCount());
    viewPager.setClickable(true);
    viewPager.setFocusable(true);
    // Converts the 4dp indicator radius to pixels; at density 2.0 the radius is 8px.
    float density = getResources().getDisplayMetrics().density;
    viewPager.setAdapter(pagerAdapter);
    pageIndicator.setViewPager(viewPager);
    pageIndicator.setRadius(4f * density);
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
    // Package-added broadcasts carry a package: data URI, so the filter needs this scheme to match
    // them.
    intentFilter.addDataScheme("package");
    registerReceiver(new InstallationReceiver(), intentFilter);

    Intent intentPromoClearCache = getIntent();
    if (intentPromoClearCache != null) {
      if (intentPromoClearCache.getExtras() != null) {
        // Only the presence of a key is checked, not its value, and fromCleaner wins if both keys
        // are present.
        if (intentPromoClearCache.getExtras() != null && intentPromoClearCache.getExtras()
                .containsKey("fromCleaner")) {
          // Launched from the cleaner: the back button is shown and the title padding is removed.
          backButton.setVisibility(View.VISIBLE);
          titleView.setPadding(0, 0, 0, 0);
          AnalyticsUtil.sendEvent(getContext(), "gamebooster", "click", "launch_from_cleaner");
        } else if (intentPromoClearCache.getExtras() != null && intentPromoClearCache.getExtras()
            .containsKey("fromShortcut")) {
          AnalyticsUtil.sendEvent(getContext(), "gamebooster", "click", "launch_from_shortcut");
        }
      }
    }
  }

  @Override protected void onResume() {
    super.onResume();
    Log.i("MainActivity", "NEW GAME PENDING " +
        defaultPreferences.getBoolean("new_game_pending", false) + " FIRST SCAN COMPLETE " +
        boosterPreferences.getBoolean("first_scan_complete", false) + " BOOSTER INIT " +
        defaultPreferences.getBoolean("booster_init", false));

    // Same redirect test as in onCreate, repeated so that returning to the activity can also move
    // on to NewGameActivity.
    if (defaultPreferences.getBoolean("new_game_pending", false) &&
        defaultPreferences.getBoolean("booster_init", false) &&
        boosterPreferences.getBoolean("first_scan_complete", false) && presenter.isNewGamesAvailable()) {
      startActivity(new Intent(MainActivity.this, NewGameActivity.class));
      finish();
    }

    // Reapplied on every resume, so fullscreen is restored each time the activity comes back to
    // the foreground.
    int flag = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN;
    getWindow().getDecorView().setSystemUiVisibility(flag);
  }

  /**
   * addAccountExplicitly returns false when the account cannot be added, for example when it
   * already exists. The same Account value is returned either way, so the sync setup continues in
   * both cases.
   */
  public Account createSyncAccount(Context context) {
    Account newAccount = new Account(ACCOUNT, ACCOUNT_TYPE);
    AccountManager accountManager =
        (AccountManager) this.getSystemService(Context.ACCOUNT_SERVICE);

    if (accountManager.addAccountExplicitly(newAccount, null, null)) {
      Log.i("GAMEBOOSTER", "account manager if true");
    } else {
      Log.i("GAMEBOOSTER", "account manager if false");
    }
    return newAccount;
  }

  /**
   * Each element of the list that MainPresenter.chopped returns for chunk size 12 becomes one
   * page. A page's fragment receives only its index as "portion", and getListPort serves the
   * matching slice.
   */
  @Override public List createFragments() {
    fragments = new ArrayList();

    Log.d("GAMEBOOSTER", "Create Fragments Called");
    List gameList = presenter.getFinalGameList();

    // An empty game list hides the pager and the indicator and shows the no-games layout; the
    // returned empty list gives the adapter a count of zero.
    if (gameList.size() == 0) {
      pageIndicator.setVisibility(View.GONE);
      viewPager.setVisibility(View.GONE);
      noGamesLayout.setVisibility(View.VISIBLE);
    } else {
      noGamesLayout.setVisibility(View.GONE);
      List games = MainPresenter.chopped(gameList, 12);
      for (int i = 0; i < games.size(); i++) {
        Log.d("GAMEBOOSTER", "Create Fragments inside for portions");
        Bundle myBundle = new Bundle();
        myBundle.putInt("portion", i);
        RecyclerFragment frag = new RecyclerFragment();
        frag.setArguments(myBundle);
        fragments.add(frag);
      }
    }
    return fragments;
  }

  @Override public List getListPort(int position) {
    return presenter.getListPortion(position);
  }

  @Override public void onBackPressed() {
    pressBack();
  }

  /**
   * When the activity was opened from the cleaner, the cleaner's launch intent is started first.
   * That intent is null when the package is not installed, in which case the activity just
   * finishes.
   */
  public void pressBack() {
    if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras()
        .containsKey("fromCleaner")) {
      Intent cleanerIntent = getContext().getPackageManager().getLaunchIntentForPackage(CLEANER_PACKAGE);
      if (cleanerIntent != null) {
        startActivity(cleanerIntent);
      }
    }
    finish();
    Log.i("MainActivity", "Gamebooster back pressed");
  }

  @Override public void onClick(View v) {
    if (v.getId() == R.id.back) {
      pressBack();
    } else if (v.getId() == R.id.add_game) {
      // fromCleaner is passed on so that the launch origin survives into the next screen; this
      // activity finishes after starting it.
      Intent intent = new Intent(MainActivity.this, EditFolderActivity.class);
      if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras()
          .containsKey("fromCleaner")) {
        intent.putExtra("fromCleaner", true);
      }
      startActivity(intent);
      AnalyticsUtil.sendEvent(getContext(), "gamebooster", "click", "add_game");
      finish();
      Log.i("MainActivity", "Gamebooster edit folder pressed");
    }
  }

  /**
   * Sends an uninstall broadcast for the shortcut described by SHORTCUT_URI, then an install
   * broadcast for a shortcut that opens this activity with fromShortcut set. If the URI fails to
   * parse, the uninstall broadcast is still sent, without shortcut extras.
   */
  @Override public  void requestGameBoosterShortcut() {
    final Intent uninstallShortcutIntent = new Intent();

    try {
      uninstallShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, Intent.parseUri(SHORTCUT_URI, 0));
      uninstallShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
          getString(R.string.app_name_booster));
    } catch (URISyntaxException uriEx) {
      Log.e("MainActivity", "ERROR " + uriEx.toString());
    }
    uninstallShortcutIntent.setAction("com.android.launcher.action.UNINSTALL_SHORTCUT");
    sendBroadcast(uninstallShortcutIntent);

    Intent shortcutIntent = new Intent(getContext(), MainActivity.class);
    shortcutIntent.setAction(Intent.ACTION_MAIN);
    shortcutIntent.putExtra("fromShortcut", true);
    Intent intent = new Intent();
    intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
    intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name_booster));
    Intent.ShortcutIconResource iconResource =
        Intent.ShortcutIconResource.fromContext(getContext(), R.drawable.ic_gamebooster_launcher);
    intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
    intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
    getContext().sendBroadcast(intent);
  }

  /**
   * Returns the application label, or an empty string when the package is not found.
   */
  @Override public String getNormalAppName(String packagename) {
    String appName = "";
    PackageManager packageManager = getContext().getPackageManager();
    try {
      appName = packageManager.getApplicationLabel(
          packageManager.getApplicationInfo(packagename, PackageManager.GET_META_DATA))
          .toString();
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    return appName;
  }

  /**
   * Destroying the scope before super.onDestroy means the next getSystemService call builds a new
   * scope and a new MainPresenter.
   */
  @Override public void onDestroy() {
    MortarScope mortarScope = MortarScope.findChild(getApplicationContext(), getScopeName());
    if (mortarScope != null) {
      mortarScope.destroy();
    }
    super.onDestroy();
  }

  @Override public Context getContext() {
    return MainActivity.this;
  }

  /**
   * getSystemService and onDestroy must look up the scope by this same fixed name; every instance
   * shares it.
   */
  public static String getScopeName() {
    return "MainActivity";
  }

  /**
   * Hands out the fragments built in createFragments by index. FragmentStatePagerAdapter saves
   * state for pages that leave the screen and destroys their fragments.
   */
  final class FragmentListAdapter extends FragmentStatePagerAdapter {
    private List fragments;

    public FragmentListAdapter(FragmentManager fm, List frags) {
      super(fm);
      this.fragments = frags;
    }

    @Override
    public final Fragment getItem(int position) {
      return (Fragment) fragments.get(position);
    }

    @Override
    public final int getCount() {
      return this.fragments.size();
    }
  }
}
