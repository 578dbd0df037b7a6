/*
 * Shows the installed games as pages of a ViewPager. Each page is a RecyclerFragment for one
 * portion of the presenter's final game list, cut into chunks of 12. The MainPresenter comes from
 * the overridden getSystemService, which builds a Mortar scope named by getScopeName on first
 * lookup; onDestroy destroys that scope. onCreate also sets up a sync account and requests a
 * manual sync. onCreate and onResume both redirect to NewGameActivity when preference flags report
 * new games. Launches carrying "fromCleaner" change how back and add-game leave the screen.
 */
package ixravel.gamebooster.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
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

import java.util.ArrayList;
import java.util.List;

import ixravel.gamebooster.GameboosterApp;
import ixravel.gamebooster.InstallationReceiver;
import ixravel.gamebooster.R;
import ixravel.gamebooster.activity.iview.InterfaceMainView;
import ixravel.gamebooster.entity.AlphaApp;
import ixravel.gamebooster.fragment.RecyclerFragment;
import ixravel.gamebooster.presenter.MainPresenter;
import ixravel.gamebooster.util.AnalyticsUtil;

import mortar.MortarScope;
import mortar.bundler.BundleServiceRunner;

public class GameBoosterMainActivity extends AppCompatActivity
		implements View.OnClickListener, InterfaceMainView {

	public static final String CLEANER_PACKAGE = "com.ixravel.thecleaner";
	/**
	 * The sync calls in onCreate use this authority. createSyncAccount builds its Account from
	 * literal strings equal to ACCOUNT and ACCOUNT_TYPE, not from these constants, so a change
	 * must be made in both places.
	 */
	public static final String AUTHORITY = "com.ixravel.gamebooster.syncadapter.provider";
	public static final String ACCOUNT = "Gamebooster";
	public static final String ACCOUNT_TYPE = "com.ixravel.gamebooster.syncadapter";

	private ViewPager viewPager;
	private SharedPreferences defaultPrefs, boosterPrefs;
	private InstallationReceiver installReceiver;
	private Account syncAccount;

	/**
	 * Static, so one reference is shared by every instance of this activity; onCreate assigns it,
	 * and createFragments, getListPort and both flag checks read it.
	 */
	private static MainPresenter mainPresenter;
	private CirclePageIndicator pageIndicator;
	private RelativeLayout noGamesLayout;

	/**
	 * Used both to build the scope in getSystemService and to find and destroy it in onDestroy, so
	 * the two always refer to the same child scope.
	 */
	public static String getScopeName() {
		return "MainActivity";
	}

	@Override protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_booster_main);

		//this is magic to inject our presenter
		mainPresenter = ((MainPresenter) getSystemService(MainPresenter.class.getName()));

		AnalyticsUtil.sendScreenName(this, "Gamebooster");
		AnalyticsUtil.setUpGoogleAnalyticsBooster((GameboosterApp) this.getApplication());

		// createSyncAccount adds the account only when it is absent; setIsSyncable with 1 marks
		// AUTHORITY as syncable for that account.
		syncAccount = createSyncAccount(this);
		ContentResolver.setIsSyncable(syncAccount,
			AUTHORITY, 1);

		// A sync that is already queued or running is cancelled before the new request below is
		// made.
		if(ContentResolver.isSyncPending(syncAccount, AUTHORITY) ||
			ContentResolver.isSyncActive(syncAccount, AUTHORITY))
		{
			Log.i("ContentResolver", "SyncPending, canceling");
			ContentResolver.cancelSync(syncAccount, AUTHORITY);
		}
		else
		{
			Log.i("ContentResolver", "Sync not pending");
		}

		Log.i("GAMEBOOSTER", "Start Gameboost Scan called");

		// SYNC_EXTRAS_MANUAL makes the framework ignore the user's auto-sync setting and backoff,
		// and SYNC_EXTRAS_EXPEDITED moves the request to the front of the queue.
		Bundle settings = new Bundle();
		settings.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
		settings.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
		// A failed request is only logged, so the screen still opens without a scan.
		try {
			ContentResolver.requestSync(syncAccount, AUTHORITY, settings);
		} catch (Exception e) {
			Log.i("GAMEBOOSTER", "ERROR REQUEST SYNC " + e.toString());
		}

		defaultPrefs = PreferenceManager.getDefaultSharedPreferences(getContext());
		// first_scan_complete and uninstall_pending are read from this multi-process file, while
		// new_game_pending and booster_init come from the default preferences.
		boosterPrefs = getContext().getSharedPreferences("boosterPrefs",
				MODE_MULTI_PROCESS);

		// All four conditions must hold. finish() does not return early, so the rest of onCreate
		// still runs on the finishing activity and registers the receiver that onDestroy later
		// unregisters.
		if(defaultPrefs.getBoolean("new_game_pending", false)
			&& boosterPrefs.getBoolean("first_scan_complete", false)
			&& defaultPrefs.getBoolean("booster_init",false)
			 && mainPresenter.isNewGamesAvailable())
		{
			Intent newGameIntent = new Intent(GameBoosterMainActivity.this,
				NewGameActivity.class);
			startActivity(newGameIntent);
			overridePendingTransition(R.anim.myawesomeanimation_enter,
				R.anim.myawesomeanimation_exit);
			finish();
		}

		viewPager = ((ViewPager) findViewById(R.id.pager));

		final ImageView backBtn = (ImageView) findViewById(R.id.back);
		final ImageView addGameBtn = (ImageView) findViewById(R.id.add_game);
		final TextView titleTextView = (TextView) findViewById(R.id.title_textview);
		pageIndicator = ((CirclePageIndicator) findViewById(R.id.pagerIndicator));
		noGamesLayout = (RelativeLayout) findViewById(R.id.booster_no_games_layout);


		backBtn.setOnClickListener(this);
		addGameBtn.setOnClickListener(this);

		// createFragments touches pageIndicator, viewPager and noGamesLayout, so it must run after
		// the findViewById calls above or those fields are still null.
		final List<RecyclerFragment> recyclerFragments = createFragments();

		// A single page needs no indicator. An empty list already set the indicator to GONE inside
		// createFragments, and size 0 skips this branch.
		if(recyclerFragments.size() == 1)
		{
			pageIndicator.setVisibility(View.INVISIBLE);
		}

		final RecyclerFragmentAdapter mAdapter = new RecyclerFragmentAdapter(
				this.getSupportFragmentManager(), recyclerFragments);

		Log.d("GAMEBOOSTER", "Fragment size " + mAdapter.getCount());

		viewPager.setClickable(true);
		viewPager.setFocusable(true);
		// Converts the 4 dp indicator radius to pixels; at density 2.0 the radius becomes 8 px.
		final float density = getResources().getDisplayMetrics().density;

		viewPager.setAdapter(mAdapter);
		pageIndicator.setViewPager(viewPager);
		pageIndicator.setRadius(4 * density);

		// Package-added broadcasts carry a package: data URI, so a filter without this data scheme
		// would match none of them.
		final IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_PACKAGE_ADDED);
		filter.addDataScheme("package");

		installReceiver = new InstallationReceiver();
		registerReceiver(installReceiver, filter);

		// Only the presence of each key is checked, never its value. "fromCleaner" shows the back
		// button and drops the title padding that left room for it.
		Intent intent = getIntent();
		if (intent != null && intent.getExtras() != null) {

			if (intent.getExtras().containsKey("fromCleaner")) {
				backBtn.setVisibility(View.VISIBLE);
				titleTextView.setPadding(0, 0, 0, 0);
				AnalyticsUtil.sendEvent(getContext(), "gamebooster",
						"click", "launch_from_cleaner");
			} else if (intent.getExtras() != null && intent.getExtras().containsKey(
					"fromShortcut")) {
				AnalyticsUtil.sendEvent(getContext(), "gamebooster",
						"click", "launch_from_shortcut");
			}
		}


	}

	@Override
	protected void onResume() {
		super.onResume();

		Log.i("MainActivity", "NEW GAME PENDING " + defaultPrefs.getBoolean("new_game_pending", false)
				+ " FIRST SCAN COMPLETE " + boosterPrefs.getBoolean("first_scan_complete", false)
				+ " BOOSTER INIT " + defaultPrefs.getBoolean("booster_init", false)
		);

		// Repeats the onCreate redirect so that flags set while this screen was in the background
		// still send the user to NewGameActivity on return.
		if(defaultPrefs.getBoolean("new_game_pending", false)
			&& defaultPrefs.getBoolean("booster_init", false)
			&& boosterPrefs.getBoolean("first_scan_complete", false)
			&& mainPresenter.isNewGamesAvailable())
		{

			Intent newGameActivity = new Intent(GameBoosterMainActivity.this,
				NewGameActivity.class);
			startActivity(newGameActivity);
			overridePendingTransition(R.anim.myawesomeanimation_enter,
				R.anim.myawesomeanimation_exit);
			finish();
		}

		// The flag is cleared and committed before recreate(); otherwise the recreated activity
		// would reach onResume, see the flag again and recreate without end.
		if(boosterPrefs.getBoolean("uninstall_pending",false))
		{
			final SharedPreferences.Editor editor = boosterPrefs.edit();
			editor.putBoolean("uninstall_pending",false);
			editor.commit();
			recreate();
		}

	}

	/**
	 * addAccountExplicitly returns false when the account already exists. Both branches return an
	 * Account with the same name and type, and accounts compare equal by those two values, so
	 * later sync calls target the same account either way.
	 */
	public Account createSyncAccount(Context context)
	{

		final Account account = new Account("Gamebooster", "com.ixravel.gamebooster.syncadapter");
		AccountManager accountManager =
			(AccountManager) getSystemService(Context.ACCOUNT_SERVICE);

		if (accountManager.addAccountExplicitly(account, null, null)) {
			Log.i("GAMEBOOSTER", "account manager if true");

		} else {
			Log.i("GAMEBOOSTER", "account manager if false");

		}

		return account;
	}

	/**
	 * Builds one fragment for each list returned by MainPresenter.chopped(finalGames, 12). Each
	 * fragment carries only its index under "portion"; if chopped returns three lists, the
	 * fragments get 0, 1 and 2. getListPort maps such an index to the presenter's portion.
	 */
	@Override public List<RecyclerFragment> createFragments() {
		List<RecyclerFragment> portions = new ArrayList<>();
		Log.d("GAMEBOOSTER", "Create Fragments Called");

		final List<AlphaApp> finalGames = mainPresenter.getFinalGameList();

		// With no games the pager and indicator are hidden, the no-games layout is shown, and an
		// empty list is returned, so the adapter reports a count of 0.
		if(finalGames.size() == 0)
		{
			pageIndicator.setVisibility(View.GONE);
			viewPager.setVisibility(View.GONE);
			noGamesLayout.setVisibility(View.VISIBLE);
		}
		else {
			noGamesLayout.setVisibility(View.GONE);

			List<List<AlphaApp>> list =
				MainPresenter.chopped(finalGames, 12);
			for (int i = 0; i < list.size(); ++i) {
				Log.d("GAMEBOOSTER", "Create Fragments inside for portions");

				final Bundle args = new Bundle();
				args.putInt("portion", i);
				final RecyclerFragment frag = new RecyclerFragment();
				frag.setArguments(args);
				portions.add(frag);
			}
		}
		return portions;
	}

	@Override public List<AlphaApp> getListPort(int port) {
		return mainPresenter.getListPortion(port);
	}

	@Override public void onBackPressed() {

      pressBack();

	}

	/**
	 * Shared by the system back key and the back button. When the activity was started from the
	 * cleaner, its launch intent is opened first; finish() runs in every case.
	 */
	public void pressBack()
	{
 		if(getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("fromCleaner")) {

			PackageManager pm = getContext().getPackageManager();

			// getLaunchIntentForPackage returns null if the cleaner is not installed. In that case
			// the screen only closes.
			Intent i = pm.getLaunchIntentForPackage(CLEANER_PACKAGE);
			if (i != null) {
				startActivity(i);
				overridePendingTransition(R.anim.myawesomeanimation_enter, R.anim.myawesomeanimation_exit);
			}

		}

		finish();
		Log.i("MainActivity", "Gamebooster back pressed");
	}

	/**
	 * Add-game passes the "fromCleaner" flag on to EditFolderActivity and then finishes this
	 * screen, so the game list is rebuilt by a fresh onCreate when the user comes back.
	 */
	@Override public void onClick(View v) {
		switch(v.getId()) {

			case R.id.back:
				pressBack();
		  break;
			case R.id.add_game:

				Intent i = new Intent(GameBoosterMainActivity.this, EditFolderActivity.class);
				if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("fromCleaner")) {
					i.putExtra("fromCleaner", true);
				}
				startActivity(i);
				overridePendingTransition(R.anim.myawesomeanimation_enter, R.anim.myawesomeanimation_exit);

				AnalyticsUtil.sendEvent(getContext(), "gamebooster",
						"click", "add_game");
				finish();
				Log.i("MainActivity", "Gamebooster edit folder pressed");
				break;

			default:
				break;
		}
	}

	/**
	 * Serves the prebuilt fragments: getItem returns the instance at the given position and
	 * getCount equals the list size.
	 */
	final class RecyclerFragmentAdapter extends FragmentStatePagerAdapter {

		private final List<RecyclerFragment> fragments;

		public RecyclerFragmentAdapter(final FragmentManager fm, final List<RecyclerFragment> frags) {
			super(fm);
			this.fragments = frags;
		}

		@Override
		public final Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public final int getCount() {
			return fragments.size();
		}

	}

	/**
	 * First broadcasts an uninstall for a shortcut with the same name and target, then an install.
	 * Both intents carry "fromShortcut", which onCreate reports as a launch_from_shortcut event.
	 * Both use FLAG_ACTIVITY_CLEAR_TASK.
	 */
	@Override
	public void requestGameBoosterShortcut() {
		Intent shortcutIntent = new Intent(getApplicationContext(),
				GameBoosterMainActivity.class);
		shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		shortcutIntent.putExtra("fromShortcut", true);

		Intent removeIntent = new Intent();
		removeIntent
				.putExtra("android.intent.extra.shortcut.INTENT", shortcutIntent);
		removeIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
				getString(R.string.app_name_booster));
		removeIntent.setAction("com.android.launcher.action.UNINSTALL_SHORTCUT");
		getApplicationContext().sendBroadcast(removeIntent);

		Intent intent = new Intent(this, GameBoosterMainActivity.class);

		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.putExtra("fromShortcut", true);

		Intent addIntent = new Intent();
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT,
				intent);
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
				getString(R.string.app_name_booster));
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(this,
						R.drawable.ic_gamebooster_launcher));
		addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
		sendBroadcast(addIntent);
	}

	/**
	 * Returns the application label for the package, or an empty string when PackageManager cannot
	 * find it, because the exception is caught and the initial value is kept.
	 */
	@Override public String getNormalAppName(String pack_name) {
		String name = "";
		final PackageManager pm = this.getContext().getPackageManager();
		ApplicationInfo appInfo;
		try {
			appInfo = pm.getApplicationInfo(pack_name, PackageManager.GET_META_DATA);
			name = pm.getApplicationLabel(appInfo).toString();

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return name;
	}

	/**
	 * Undoes what onCreate set up: the receiver registered there is unregistered, and the Mortar
	 * scope is destroyed so a later lookup builds a new presenter.
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		unregisterReceiver(installReceiver);
		MortarScope scope = MortarScope.findChild(getApplicationContext(), getScopeName());
		if (scope != null) {
			scope.destroy();
		}
	}

	@Override public Context getContext() {
		return this;
	}

	/**
	 * Every service lookup passes through here, including ACCOUNT_SERVICE in createSyncAccount.
	 * The first lookup builds the child scope with a BundleServiceRunner and a new MainPresenter.
	 * Names the scope provides are served from it, and all other names go to the platform.
	 */
	@Override
	public Object getSystemService(String name) {
		//this is magic to inject our presenter
		Log.d("TAG", getScopeName());
		MortarScope scope = MortarScope.findChild(getApplicationContext(), getScopeName());

		// Without the isDestroyed check, a lookup after onDestroy removed the scope would build a
		// new scope and presenter that nothing destroys.
		if (scope == null && !isDestroyed()) {

			Log.d("MainActivity", "init scope and presenter");

			final MainPresenter mainPresenter = new MainPresenter(this);
			scope = MortarScope.buildChild(getApplicationContext())
					.withService(BundleServiceRunner.SERVICE_NAME, new BundleServiceRunner())
					.withService(MainPresenter.class.getName(), mainPresenter)
					.build(getScopeName());
		}

		if (scope != null && scope.hasService(name)) {
			return scope.getService(name);
		}

		return super.getSystemService(name);
	}

}
