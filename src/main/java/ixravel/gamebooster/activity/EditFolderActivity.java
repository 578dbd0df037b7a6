/*
 * Shows the app list and installs the game booster home-screen shortcut. A FolderPresenter comes
 * from a Mortar child scope, built on first lookup and destroyed in onDestroy. onCreate fills a
 * sticky-header list from it, loading the apps offline first when the list is empty. The
 * "booster_init" flag in the default preferences decides which buttons show and where back leads.
 * Before setup, a create-folder button goes home, installs the shortcut and sets the flag. After
 * setup, and only when opened with "fromCleaner", a reinstall button does the same without
 * touching the flag.
 */
package ixravel.gamebooster.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.util.List;

import ixravel.gamebooster.R;
import ixravel.gamebooster.activity.iview.InterfaceEditFolderView;
import ixravel.gamebooster.adapter.EditFolderAdapter;
import ixravel.gamebooster.managers.OfflineManager;
import ixravel.gamebooster.presenter.FolderPresenter;
import ixravel.gamebooster.util.AnalyticsUtil;
import ixravel.gamebooster.util.DividerItemDecoration;

import mortar.MortarScope;
import mortar.bundler.BundleServiceRunner;

public class EditFolderActivity extends BaseBoosterActivity implements View.OnClickListener, InterfaceEditFolderView {

    private SharedPreferences preferences;
    private boolean boosterInitialized;

    @Override
    public Object getSystemService(String name) {
        Log.d("TAG", getScopeName());
        MortarScope ds = MortarScope.findChild(getApplicationContext(), getScopeName());
        if (ds == null && !isDestroyed()) {
            Log.d("EditFolderActivity", "init scope and presenter");
            ds = MortarScope.buildChild(getApplicationContext())
                    .withService(BundleServiceRunner.SERVICE_NAME, new BundleServiceRunner())
                    .withService(FolderPresenter.class.getName(), new FolderPresenter(this))
                    .build(getScopeName());
        }
        if (ds != null && ds.hasService(name)) {
            return ds.getService(name);
        }
        return super.getSystemService(name);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_folder);
        // This first lookup is what creates the scope and the presenter.
        FolderPresenter presenter = (FolderPresenter) getSystemService(FolderPresenter.class.getName());
        AnalyticsUtil.sendScreenName(this, "Edit Games");
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        ImageView backBtn = (ImageView) findViewById(R.id.back);
        LinearLayout recyclerLayout = (LinearLayout) findViewById(R.id.recycler_layout);
        LinearLayout createGameFolderLayout = (LinearLayout) findViewById(R.id.create_game_folder_layout);
        LinearLayout recreateBtnLaoyut = (LinearLayout) findViewById(R.id.reinstall_button_layout);


        backBtn.setOnClickListener(this);
        createGameFolderLayout.setOnClickListener(this);
        recreateBtnLaoyut.setOnClickListener(this);

        // The list view is created in code and added to recycler_layout rather than inflated from
        // the layout.
        RecyclerView recyclerView = new RecyclerView(this);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), R.drawable.recyclerview_divider));
        recyclerLayout.addView(recyclerView);
        EditFolderAdapter mAdapter = new EditFolderAdapter();
        // A fixed size lets the list skip re-measuring itself when the adapter's contents change.
        recyclerView.setHasFixedSize(true);

        // An empty list triggers an offline load of all apps, after which the presenter is asked
        // again. If that still yields nothing, the list stays empty.
        List appList = presenter.getAppList();
        if (appList.size() <= 0) {
            Log.d("EditFolderActivity", "getapplist size " + appList.size());
            OfflineManager offlinemanager = new OfflineManager();
            offlinemanager.addAllAppsOffline(this);
            appList = presenter.getAppList();
        }
        mAdapter.addAlphaList(appList);
        recyclerView.setAdapter(mAdapter);

        // The adapter also serves as the source of the sticky section headers, so headers and rows
        // come from the same data.
        StickyRecyclerHeadersDecoration headersDecor = new StickyRecyclerHeadersDecoration(mAdapter);
        recyclerView.addItemDecoration(headersDecor);


        // Defaults to false, so on a first run the create-folder button shows and back takes the
        // not-set-up path.
        boosterInitialized = preferences.getBoolean("booster_init", false);

        if (!boosterInitialized) {
            createGameFolderLayout.setVisibility(View.VISIBLE);
        }

        // The reinstall button shows only after setup, and only when the launch carried a
        // "fromCleaner" extra. The null checks cover launches with no intent extras.
        if (boosterInitialized && getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("fromCleaner")) {
            recreateBtnLaoyut.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Tearing down the scope lets the next EditFolderActivity get a new presenter instead of
        // this activity's.
        MortarScope scope = MortarScope.findChild(getApplicationContext(), getScopeName());
        if (scope != null) {
            scope.destroy();
        }
    }

    @Override
    public void onBackPressed() {
        pressBack();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                pressBack();
                break;
            case R.id.create_game_folder_layout:
                // Finishes and opens the home screen, requests the shortcut, then marks setup
                // done. commit writes the flag synchronously before the break.
                finish();
                Intent i = new Intent(Intent.ACTION_MAIN);
                i.addCategory(Intent.CATEGORY_HOME);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                this.overridePendingTransition(R.anim.myawesomeanimation_enter, R.anim.myawesomeanimation_exit);
                requestGameBoosterShortcut();
                AnalyticsUtil.sendEvent(getContext(), "gamebooster", "create", "folder_from_onboarding");
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("booster_init", true);
                editor.commit();
                break;
            case R.id.reinstall_button_layout:
                // Unlike the create-folder path, this leaves booster_init as it is, since the
                // button only shows once it is already true.
                Intent toLauncher = new Intent(Intent.ACTION_MAIN);
                toLauncher.addCategory(Intent.CATEGORY_HOME);
                toLauncher.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(toLauncher);
                this.overridePendingTransition(R.anim.myawesomeanimation_enter, R.anim.myawesomeanimation_exit);
                AnalyticsUtil.sendEvent(getContext(), "gamebooster", "create", "folder_from_app");
                finish();
                requestGameBoosterShortcut();
                Log.i("EditFolderActivity", "create shortcut pressed");
                break;
        }
    }

    @Override
    public void requestGameBoosterShortcut() {
        // Sends the uninstall broadcast first, carrying the same target, flag, extra and name as
        // the install that follows, so both describe one shortcut.
        Intent shortcutIntent = new Intent(getApplicationContext(), GameBoosterMainActivity.class);
        shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        shortcutIntent.putExtra("fromShortcut", true);

        // Remove the existing shortcut before installing it again
        Intent intent = new Intent();
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name_booster));
        intent.setAction("com.android.launcher.action.UNINSTALL_SHORTCUT");
        getApplicationContext().sendBroadcast(intent);

        Intent shortcutIntent2 = new Intent(this, GameBoosterMainActivity.class);
        shortcutIntent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        shortcutIntent2.putExtra("fromShortcut", true);

        // Install the shortcut with its icon
        Intent intent2 = new Intent();
        intent2.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent2);
        intent2.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name_booster));
        // The icon is passed as a resource reference in this package rather than as a bitmap.
        Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource.fromContext(this, R.drawable.ic_gamebooster_launcher);

        intent2.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
        intent2.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        sendBroadcast(intent2);
    }

    /**
     * When setup is done, it opens the main booster screen, forwards "fromCleaner" and finishes.
     * When setup is not done and the launch came from the cleaner, it launches that app if it has
     * a launch intent and leaves this activity in place. In every other case it does nothing.
     */
    public void pressBack() {
        if (boosterInitialized) {
            Intent mainBoosterIntent = new Intent(this, GameBoosterMainActivity.class);
            if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("fromCleaner")) {
                mainBoosterIntent.putExtra("fromCleaner", true);
            }
            startActivity(mainBoosterIntent);
            // The back transition animations mirror the forward ones used when entering.
            this.overridePendingTransition(R.anim.myawesomeanimation_enter_back, R.anim.myawesomeanimation_exit_back);
            finish();
        } else {
            if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("fromCleaner")) {
                // Returns to the cleaner app, unless that app is not installed and has no launch
                // intent.
                Intent cleanerIntent = getContext().getPackageManager().getLaunchIntentForPackage("com.ixravel.thecleaner");
                if (cleanerIntent != null) {
                    startActivity(cleanerIntent);
                    this.overridePendingTransition(R.anim.myawesomeanimation_enter_back, R.anim.myawesomeanimation_exit_back);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * The scope lookup and onDestroy both use this name, so they resolve the same scope.
     */
    public static String getScopeName() {
        return EditFolderActivity.class.getSimpleName();
    }
}
