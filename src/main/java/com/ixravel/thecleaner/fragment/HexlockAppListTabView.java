/*
 * Builds and runs an app-lock list tab. show() inflates the layout, wires the click and text
 * listeners, then loads the app list on a background thread into a RecyclerView with a sectioned
 * adapter. Typing in the search bar starts a SearchTask that filters the loaded list by name and
 * swaps in a flat LockItemAdapter; closing search restores the hidden header views. A toggle
 * button turns locking on or off by writing a persisted flag and starting or stopping
 * AppDetectorService, and it asks for usage access first when UsageAppsManager reports it off.
 * show() must run before the other instance methods, because it sets activity, rootView and the
 * views they dereference.
 */
package com.ixravel.thecleaner.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.ixravel.thecleaner.R;
import com.ixravel.thecleaner.TheCleanerApp;
import com.ixravel.thecleaner.activity.ApplockSettingsActivity;
import com.ixravel.thecleaner.adapter.LockItemAdapter;
import com.ixravel.thecleaner.adapter.SimpleSectionedRecyclerViewAdapter;
import com.ixravel.thecleaner.lib.App;
import com.ixravel.thecleaner.lib.HexlockApp;
import com.ixravel.thecleaner.lib.hexlock.AppListManager;
import com.ixravel.thecleaner.lib.hexlock.HexlockPersistenceManager;
import com.ixravel.thecleaner.lib.hexlock.UsageAppsManager;
import com.ixravel.thecleaner.service.AppDetectorService;
import com.ixravel.thecleaner.util.AnalyticsUtils;
import com.ixravel.thecleaner.util.Keyboard;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import ixravel.gamebooster.util.DividerItemDecoration;

/**
 * Receives clicks for the search, search-close, banner and banner-enable views, and receives
 * item-checked and counter callbacks from the list adapters it creates.
 */
public class HexlockAppListTabView implements View.OnClickListener, LockItemAdapter.IAppChecked, LockItemAdapter.OnAppsLockedCounter, IHexlockTabView{
    /**
     * Set in show(); updateCounter and animateCounter skip their work while it is still null.
     */
    Activity activity;
    private View rootView;
    private RecyclerView recyclerView;
    /**
     * Built with the loaded list so isAnyAppChecked can read item states, even though the
     * sectioned adapter is the one attached to the list.
     */
    private LockItemAdapter lockItemAdapter;
    /**
     * Replaces the attached adapter while searching; a new one is created for every result set.
     */
    private LockItemAdapter searchAdapter;
    /**
     * Full list from the last background load; stays null until that load finishes, and until then
     * search returns an empty list.
     */
    private List<App> apps;
    private SimpleSectionedRecyclerViewAdapter sectionedAdapter;
    /**
     * Latest search; cancelled when a newer keystroke arrives, so only the newest query normally
     * reaches the screen.
     */
    private SearchTask searchTask;
    /**
     * Last locked-app count read from persistence; animateCounter compares against it to choose
     * the count-up or count-down animation.
     */
    private int lockedAppsCount;
    private Animation countUpAnimation;
    private Animation countDownAnimation;
    private AppListManager appListManager;
    private ToggleButton switchButton;
    private ImageView searchCloseButton;
    private ImageView searchButton;
    private EditText searchBar;
    private LinearLayout tightLockLayout;
    private ImageView tightLockInfoIcon;
    private TextView tightLockDesc;
    private TextView tightLockEnableText;
    private RelativeLayout tightLockButtonLayout;
    /**
     * Tracks whether the tight-lock banner is open, so a click on it knows whether to collapse or
     * expand.
     */
    private boolean tightLockExpanded;

    public HexlockAppListTabView(){}

    /**
     * Fetches apps from AppListManager in the given order off the main thread, then in
     * onPostExecute, on the main thread, builds both adapters, attaches the sectioned one and
     * reveals the list.
     */
    public void displayProfileContent(final Comparator appComparator) {
        new AsyncTask() {
            @Override
            protected List<App> doInBackground(Object[] Void) {
                return appListManager.getApps(activity, appComparator);
            }

            @Override
            protected void onPostExecute(Object obj) {
                List<App> apps = (List<App>) obj;
                lockItemAdapter = new LockItemAdapter(activity, apps, HexlockAppListTabView.this,
                        HexlockAppListTabView.this);
                HexlockAppListTabView.this.apps = apps;
                sectionedAdapter = new SimpleSectionedRecyclerViewAdapter(activity, HexlockAppListTabView.this.apps, HexlockAppListTabView.this, HexlockAppListTabView.this);
                recyclerView.setAdapter(sectionedAdapter);
                // The skin_color preference, default 11, picks one of six divider drawables for
                // values 10 to 15; any other value adds no divider.
                int colorResto = PreferenceManager.getDefaultSharedPreferences(activity).getInt("skin_color", 11);
                switch (colorResto){
                    case 10:
                        recyclerView.addItemDecoration(new DividerItemDecoration(activity,R.drawable.a_recyclerview_divider));
                        break;
                    case 11:
                        recyclerView.addItemDecoration(new DividerItemDecoration(activity,R.drawable.b_recyclerview_divider));
                        break;
                    case 12:
                        recyclerView.addItemDecoration(new DividerItemDecoration(activity,R.drawable.c_recyclerview_divider));
                        break;
                    case 13:
                        recyclerView.addItemDecoration(new DividerItemDecoration(activity,R.drawable.d_recyclerview_divider));
                        break;
                    case 14:
                        recyclerView.addItemDecoration(new DividerItemDecoration(activity,R.drawable.e_recyclerview_divider));
                        break;
                    case 15:
                        recyclerView.addItemDecoration(new DividerItemDecoration(activity,R.drawable.f_recyclerview_divider));
                        break;
                }
                // Sticky headers take their header views from the same sectioned adapter that is
                // attached above.
                recyclerView.addItemDecoration(new StickyRecyclerHeadersDecoration(sectionedAdapter));
                updateCounter();
                // The list is shown only once its adapter is set, so it never appears empty while
                // the load is running.
                rootView.findViewById(R.id.apps_list_id).setVisibility(View.VISIBLE);
            }
        }.execute();
    }

    @Override
    public void updateCounter() {
        if (activity != null){
            int lockedAppsCount = HexlockPersistenceManager.getLockedAppsCount(activity);
            this.lockedAppsCount = lockedAppsCount;
        }
    }

    @Override
    public void appChecked(App app) {
        checkIfCanUninstall();
    }

    /**
     * Acts only while the switch is checked: it is then enabled and shown when at least one app is
     * checked, and disabled and hidden otherwise. For example, a checked switch with no checked
     * apps becomes disabled and GONE. An unchecked switch is left alone.
     */
    public void checkIfCanUninstall() {
        boolean anyAppChecked = isAnyAppChecked();

        if(switchButton.isChecked())
        {
            switchButton.setEnabled(anyAppChecked);
            if(anyAppChecked)
                switchButton.setVisibility(View.VISIBLE);
            else
                switchButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.search_button:
                AnalyticsUtils.sendEvent((TheCleanerApp) activity.getApplication(), "applock_tab", "click", "search");
                // search(null) turns null into an empty query, and every name contains "", so
                // search opens with the full list in a flat adapter.
                displaySearchResults(search(null));
                rootView.findViewById(R.id.desc).setVisibility(View.INVISIBLE);
                rootView.findViewById(R.id.apps_title).setVisibility(View.GONE);
                searchButton.setVisibility(View.GONE);
                searchBar.setVisibility(View.VISIBLE);
                searchCloseButton.setVisibility(View.VISIBLE);
                tightLockLayout.setVisibility(View.GONE);

                Keyboard.showKeyboard(activity);
                break;
            case R.id.search_close:
                // Clearing the text goes through the TextWatcher, which starts a new search before
                // the header views come back.
                searchBar.setText("");
                rootView.findViewById(R.id.desc).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.apps_title).setVisibility(View.VISIBLE);
                searchButton.setVisibility(View.VISIBLE);
                searchBar.setVisibility(View.INVISIBLE);
                searchCloseButton.setVisibility(View.GONE);
                tightLockLayout.setVisibility(View.VISIBLE);

                Keyboard.hideKeyboard(activity, rootView);
                break;
            case R.id.tight_lock_layout:
                // Swaps between the collapsed banner, which shows only the info icon, and the open
                // banner, which shows the description and enable button, animating the height each
                // way.
                if(tightLockExpanded){
                    tightLockInfoIcon.setVisibility(View.VISIBLE);
                    tightLockDesc.setVisibility(View.GONE);
                    tightLockButtonLayout.setVisibility(View.GONE);
                    HexlockAppListTabView.collapse(tightLockLayout);
                    tightLockExpanded = false;
                }else{
                    tightLockInfoIcon.setVisibility(View.GONE);
                    tightLockDesc.setVisibility(View.VISIBLE);
                    tightLockButtonLayout.setVisibility(View.VISIBLE);
                    HexlockAppListTabView.expand(tightLockLayout);
                    tightLockExpanded = true;
                }
                break;
            case R.id.tight_lock_enable:
                // The fromBanner extra tells the settings screen where it was opened from; the
                // banner is hidden before the screen starts.
                Intent i = new Intent(activity, ApplockSettingsActivity.class);
                i.putExtra("fromBanner", true);
                tightLockLayout.setVisibility(View.GONE);
                activity.startActivity(i);
                break;
        }
    }

    @Override
    public void animateCounter() {
        if(activity != null){
            final int lockedAppsCount = HexlockPersistenceManager.getLockedAppsCount(activity);
            if(this.lockedAppsCount < lockedAppsCount){
                countUpAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        HexlockAppListTabView.this.lockedAppsCount = lockedAppsCount;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            }else{
                countDownAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        HexlockAppListTabView.this.lockedAppsCount = lockedAppsCount;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            }
        }
    }

    @Override
    public View show(Activity activity) {
        this.activity = activity;

        countUpAnimation = AnimationUtils.loadAnimation(activity, R.anim.translate_to_top_app_count);
        countDownAnimation = AnimationUtils.loadAnimation(activity, R.anim.translate_to_bottom_app_count);

        rootView = activity.getLayoutInflater().inflate(R.layout.fragment_hexlock_apps_list, null);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.apps_list_id);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);

        appListManager = new AppListManager();

        searchBar = (EditText) rootView.findViewById(R.id.search_bar);
        searchButton = (ImageView) rootView.findViewById(R.id.search_button);
        searchCloseButton = (ImageView) rootView.findViewById(R.id.search_close);

        tightLockLayout = (LinearLayout) rootView.findViewById(R.id.tight_lock_layout);
        tightLockInfoIcon = (ImageView) rootView.findViewById(R.id.tight_lock_info_icon);
        tightLockDesc = (TextView) rootView.findViewById(R.id.tight_lock_desc);
        tightLockEnableText = (TextView) rootView.findViewById(R.id.tight_lock_enable);
        tightLockButtonLayout = (RelativeLayout) rootView.findViewById(R.id.tight_lock_button_layout);

        searchCloseButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        tightLockLayout.setOnClickListener(this);
        tightLockEnableText.setOnClickListener(this);

        // Relies only on persisted flags, so it can run before the switch button is set up.
        checkTightLock();

        searchBar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // cancel(true) keeps a stale search from posting its results, because AsyncTask
                // calls onCancelled instead of onPostExecute once a task is cancelled.
                if(searchTask != null && !searchTask.isCancelled())
                {
                    searchTask.cancel(true);
                }
                searchTask = new SearchTask();
                // The text is wrapped in a one-element CharSequence array, which SearchTask casts
                // back to read index 0.
                searchTask.execute(new CharSequence[]{s});
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The first load is ordered by AppPopularityComparatorAsc; the list stays hidden until
        // that load posts.
        displayProfileContent(HexlockApp.AppPopularityComparatorAsc);
        // updateSwitchButton must come first because it assigns switchButton, which
        // checkIfCanUninstall dereferences. At this point the load has not finished, so no app
        // counts as checked, and a checked switch is hidden.
        updateSwitchButton();
        checkIfCanUninstall();

        return rootView;
    }
    /**
     * ORs every item's checked flag. The result is false when the adapter does not exist yet or
     * holds no items.
     */
    public boolean isAnyAppChecked() {
        boolean anyAppChecked = false;
        if(lockItemAdapter != null){
            List<App> items =  lockItemAdapter.getItems();
            for(int i = 0; i < items.size(); i++){
                anyAppChecked |= items.get(i).isChecked();
            }
        }
        return anyAppChecked;
    }
    /**
     * Opens the banner only when the lock switch is on, usage access is granted and uninstall is
     * not yet prevented. It opens 2000 ms later, posted on the banner view so it runs on the UI
     * thread.
     */
    public void checkTightLock(){
        if(HexlockPersistenceManager.isLockTabSwitchOn(activity)
                && UsageAppsManager.isHexlockEnabled(activity)
                && !HexlockPersistenceManager.isUninstallPrevented(activity)){
            tightLockLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tightLockLayout.setVisibility(View.VISIBLE);
                    tightLockInfoIcon.setVisibility(View.GONE);
                    tightLockDesc.setVisibility(View.VISIBLE);
                    tightLockButtonLayout.setVisibility(View.VISIBLE);
                    HexlockAppListTabView.expand(tightLockLayout);
                    tightLockExpanded = true;
                }
            }, 2000);
        }
    }
    /**
     * Measures the view's natural height, starts it at 1 px and grows it with each animation
     * frame. At the last frame the height returns to WRAP_CONTENT so the view can follow later
     * content changes.
     */
    public static void expand(final View v) {
        v.measure(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        final int targetHeight = v.getMeasuredHeight();

        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                v.getLayoutParams().height = interpolatedTime == 1
                        ? LinearLayout.LayoutParams.WRAP_CONTENT
                        : (int)(targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Expansion speed and duration of 1dp/ms
        a.setDuration((int)(targetHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }

    /**
     * Uses the last measured height for its duration, at the same 1 dp per ms rate as expand. Each
     * frame before the last only requests a layout pass and leaves the layout params as they are.
     */
    public static void collapse(final View v) {
        final int initialHeight = v.getMeasuredHeight();

        Animation a = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if(interpolatedTime != 1){
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Collapse speed and duration of 1dp/ms
        a.setDuration((int)(initialHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }

    /**
     * Runs one name search off the main thread and, unless cancelled, swaps its results into the
     * list.
     */
    final class SearchTask extends AsyncTask
    {
        @Override
        protected List<App> doInBackground(Object[] searchKeys)
        {
            CharSequence keyword = ((CharSequence[]) searchKeys)[0];
            return search(keyword);
        }

        @Override
        protected void onPostExecute(Object obj)
        {
            List<App> result = (List<App>) obj;
            displaySearchResults(result);
        }
    }

    /**
     * Case-insensitive substring match in the default locale that keeps the order of apps; for
     * example "cam" matches both "Camera" and "WebCam". It reads apps from the background thread
     * when SearchTask calls it.
     */
    public List<App> search(CharSequence keyword)
    {
        List<App> result = new ArrayList<App>();

        String query = keyword == null ? "" : keyword.toString();

        if(apps != null)
        {
            for(App item: apps)
            {
                if(item.getName().toLowerCase(Locale.getDefault()).contains(query.toLowerCase(Locale.getDefault())))
                {
                    result.add(item);
                }
            }
        }

        return result;
    }

    public void displaySearchResults(List<App> listItems)
    {
        // Results are shown without sections or sticky headers, unlike the initial list.
        searchAdapter = new LockItemAdapter(activity, listItems, this, this);
        recyclerView.setAdapter(searchAdapter);
    }

    /**
     * Uses the same skin_color values as the dividers: the frame color when isForeground is true,
     * the key_lock color otherwise. Any other value leaves the text color unchanged.
     */
    public void changeButtonTextColor(boolean isForeground){
        int colorResto = PreferenceManager.getDefaultSharedPreferences(activity).getInt("skin_color", 11);
        switch (colorResto){
            case 10:
                if(isForeground)
                    switchButton.setTextColor(activity.getResources().getColor(R.color.a_frame));
                else
                    switchButton.setTextColor(activity.getResources().getColor(R.color.a_key_lock));
                break;
            case 11:
                if(isForeground)
                    switchButton.setTextColor(activity.getResources().getColor(R.color.b_frame));
                else
                    switchButton.setTextColor(activity.getResources().getColor(R.color.b_key_lock));
                break;
            case 12:
                if(isForeground)
                    switchButton.setTextColor(activity.getResources().getColor(R.color.c_frame));
                else
                    switchButton.setTextColor(activity.getResources().getColor(R.color.c_key_lock));
                break;
            case 13:
                if(isForeground)
                    switchButton.setTextColor(activity.getResources().getColor(R.color.d_frame));
                else
                    switchButton.setTextColor(activity.getResources().getColor(R.color.d_key_lock));
                break;
            case 14:
                if(isForeground)
                    switchButton.setTextColor(activity.getResources().getColor(R.color.e_frame));
                else
                    switchButton.setTextColor(activity.getResources().getColor(R.color.e_key_lock));
                break;
            case 15:
                if(isForeground)
                    switchButton.setTextColor(activity.getResources().getColor(R.color.f_frame));
                else
                    switchButton.setTextColor(activity.getResources().getColor(R.color.f_key_lock));
                break;
        }
    }

    /**
     * Finds the switch again and syncs it to persisted state. Checked means the lock is off or
     * usage access is missing, and unchecked means it is on. The click handlers call this again
     * after each change, which replaces this listener and toast.
     */
    public void updateSwitchButton(){
        switchButton = (ToggleButton) rootView.findViewById(R.id.clean);
        switchButton.setEnabled(true);
        switchButton.setVisibility(View.VISIBLE);
        final LayoutInflater inflater = activity.getLayoutInflater();
        // One centered toast is reused by both paths, with its view swapped for the on or off
        // layout before each show.
        final Toast toast = new Toast(activity);

        toast.setGravity(Gravity.CENTER, 0, 0);

        if(UsageAppsManager.isHexlockEnabled(activity)){
            if(HexlockPersistenceManager.isLockTabSwitchOn(activity)){
                switchButton.setChecked(false);
                changeButtonTextColor(false);
            }else{
                switchButton.setChecked(true);
                changeButtonTextColor(true);
            }
        }else{
            switchButton.setChecked(true);
            changeButtonTextColor(true);
        }

        switchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Turning off clears the flag, stops the detector service and shows the off toast
                // before re-syncing.
                if(HexlockPersistenceManager.isLockTabSwitchOn(activity)){
                    switchButton.setChecked(false);
                    changeButtonTextColor(false);
                    HexlockPersistenceManager.setLockTabSwitchOn(activity, false);
                    activity.stopService(new Intent(activity, AppDetectorService.class));
                    AnalyticsUtils.sendEvent(activity, "applock_tab", "click", "turn_off");

                    // Inflate your custom layout
                    View view = inflater.inflate(R.layout.toast_lock_off, (ViewGroup) rootView.findViewById(R.id.rootLayout));
                    toast.setView(view);
                    toast.show();
                    updateSwitchButton();
                }else{
                    // Without usage access, the switch is not turned on here; a dialog offers to
                    // open the system usage-access settings.
                    if(!UsageAppsManager.isHexlockEnabled(activity)){
                        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        LayoutInflater inflater = activity.getLayoutInflater();
                        View dialogView = inflater.inflate(R.layout.fragment_usage_apps_dialog, null);
                        builder.setView(dialogView);
                        final AlertDialog dialog = builder.create();
                        Button ignoreBtn = (Button) dialogView.findViewById(R.id.fragment_usage_btnIgnore);
                        ignoreBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A ToggleButton flips itself when clicked, so Ignore sets it back
                                // to checked, the off look.
                                switchButton.setChecked(true);
                                dialog.dismiss();
                            }
                        });
                        Button okBtn = (Button) dialogView.findViewById(R.id.fragment_usage_btnAllow);
                        okBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AnalyticsUtils.sendEvent(activity, "applock_tab", "click", "turn_on");

                                // Allow stores the flag and starts the service before leaving for
                                // the settings screen, so the lock is marked on before access is
                                // granted.
                                HexlockPersistenceManager.setLockTabSwitchOn(activity, true);
                                activity.startService(new Intent(activity, AppDetectorService.class));
                                checkTightLock();
                                changeButtonTextColor(false);
                                dialog.dismiss();
                                activity.startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
                            }
                        });
                        dialog.show();
                    }else{
                        // With access already granted, locking turns on at once and the banner
                        // check runs again.
                        switchButton.setChecked(true);
                        changeButtonTextColor(true);
                        HexlockPersistenceManager.setLockTabSwitchOn(activity, true);
                        activity.startService(new Intent(activity, AppDetectorService.class));
                        checkTightLock();

                        AnalyticsUtils.sendEvent(activity, "applock_tab", "click", "turn_on");

                        View view = inflater.inflate(R.layout.toast_lock_on, (ViewGroup) rootView.findViewById(R.id.rootLayout));
                        toast.setView(view);
                        toast.show();
                        // Re-syncing sets the switch from the flag just written, so here it ends
                        // unchecked.
                        updateSwitchButton();
                    }
                }
            }
        });
    }
}
