/*
 * Scans the installed apps, shows them in a list that can be sorted, filtered or searched, and
 * starts the system uninstall screen for each app the user checks. A tap on the pie chart calls
 * scan(), which loads the scan result and the storage sizes off the main thread and builds one
 * AppsAdapter per sort or filter option. endScan() then shrinks the chart area and shows the
 * option list, and onItemClick puts the matching adapter on the apps list. Pressing clean sums the
 * bytes to be recovered, opens an uninstall screen per checked app and sets cleanPending.
 * packageRemovedReceiver counts removals, so onResume can later animate the result on the pie
 * chart. DropDownAnim resizes the container and also fades the text stats and slides the chart to
 * match the new height.
 */
package com.ixravel.thecleaner.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixravel.thecleaner.R;
import com.ixravel.thecleaner.TheCleanerApp;
import com.ixravel.thecleaner.activity.BaseActivity;
import com.ixravel.thecleaner.activity.MainActivity;
import com.ixravel.thecleaner.adapter.AppsAdapter;
import com.ixravel.thecleaner.adapter.SortOptionsAdapter;
import com.ixravel.thecleaner.adapter.SortOptionsAdapter.SortOption;
import com.ixravel.thecleaner.lib.AlphaApp;
import com.ixravel.thecleaner.lib.App;
import com.ixravel.thecleaner.lib.AppAppUsage;
import com.ixravel.thecleaner.lib.AppsManager;
import com.ixravel.thecleaner.lib.InstallApp;
import com.ixravel.thecleaner.lib.StorageApp;
import com.ixravel.thecleaner.util.AnalyticsUtils;
import com.ixravel.thecleaner.util.Keyboard;
import com.ixravel.thecleaner.widget.HoloCircularProgressBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Fragment whose UI state lives in fields shared by the click handlers, the list callbacks, the
 * AsyncTasks, the animation listeners and the package receiver. Several handlers read flags that
 * other handlers set, such as scanning, idle, optionsShown and cleanPending, so a change to one
 * flow has to keep these flags consistent with the others.
 */
@SuppressLint("NewApi")
public class AppsFragment extends Fragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, AppsAdapter.IAppChecked {

    public static final int STANDARD_DURATION = 300;
    public static final int STANDARD_INTERVAL = 200;

    private final static String TAG = "AppsFragment";

    /**
     * Doubles as the scan button and as the progress display for scanning and cleaning. Its
     * visibility and clickable state change as the screen moves between its states.
     */
    HoloCircularProgressBar pieChart;
    View barChart;
    private LinearLayout textStatsLayout;
    /**
     * View whose height is animated: it grows to the full fragment height while scanning or
     * showing a clean result, and shrinks to chartBottomMargin once the list is shown.
     */
    private ViewGroup container;
    private ListView appsListView;
    private ListView optionsListView;
    private View cleanButton;
    private ImageView searchButton;
    private ImageView searchCloseButton;
    private EditText searchBar;
    private View headerDivider;
    private ViewGroup selectedSortOptionView;
    private ImageView sortButton;

    TextView totalText;
    TextView used24hText;
    TextView usedWeekText;
    TextView usedMonthText;
    private TextView descText;
    private TextView appsTitle;

    /**
     * True while a sort option has been picked and its app list is shown. selected() and
     * onBackPressed read it, and the clean and back-to-options paths set it false.
     */
    private boolean optionsShown;

    /**
     * Set when clean is pressed, so the next onResume (after the uninstall screens close) shows
     * the result once and then clears it.
     */
    private boolean cleanPending;
    /**
     * Overwritten by every uninstallApp call, so it holds the time the last uninstall screen was
     * started. onResume measures the clean time from it.
     */
    private long cleanStartTime;

    /**
     * One adapter per sort or filter option, rebuilt on each scan. The sortButton comparator picks
     * its ordering by checking which of these instances is on the list, so these identities
     * matter.
     */
    AppsAdapter appUsageAdapter;
    AppsAdapter installDateAdapter;
    AppsAdapter storageAdapter;
    AppsAdapter alphaAdapter;

    AppsAdapter callPermissionAdapter;
    AppsAdapter smsPermissionAdapter;
    AppsAdapter contactsPermissionAdapter;
    AppsAdapter locationPermissionAdapter;
    AppsAdapter cameraPermissionAdapter;

    /**
     * Read from MainActivity.isTablet in onCreateView. It is a Boolean, so it is unboxed at each
     * check and must be set before any click handler runs.
     */
    private Boolean isTablet;
    private SearchTask searchTask;
    /**
     * Apps that search() filters. They are loaded once, synchronously, in onCreateView, and a
     * repeat scan does not refresh them.
     */
    private List<AlphaApp> alphaApps;
    /**
     * True between the search and close clicks. displaySearchResults only shows the list while it
     * is true, so a late search result does not reopen the list after close.
     */
    private boolean searchActive;

    /**
     * Guards scan() against a second run. It is set true on entry and cleared when the storage
     * sizes arrive.
     */
    boolean scanning = false;

    private SortOptionsAdapter.SortOption selectedSortOption;
    private AppsAdapter searchAdapter;
    private SortOptionsAdapter sortOptionsAdapter;

    /**
     * Option row last marked checked, kept so the next onItemClick can uncheck it. This gives a
     * single highlighted option even though the adapter builds its own rows.
     */
    private Checkable checkedItemView;

    /**
     * Starts true and is set false by scan() and after a clean finishes. selected() only enables
     * clean when it is false.
     */
    private boolean idle = true;
    /**
     * Reset to 0 when a scan's adapters are built and after the clean result animation. In
     * between, packageRemovedReceiver adds one per removed package.
     */
    int removedAppCount;

    /**
     * Resource dimensions read in onCreateView. chartBottomMargin is both the collapsed container
     * height and the baseline of DropDownAnim's progress. pieBottomMargin is read from the same
     * dimension.
     */
    private float chartBottomMargin;
    private float cleanerInfoMinHeight;
    private float pieBottomMargin;

    /**
     * Sum of the storage sizes of the apps checked at the moment clean was pressed. onResume shows
     * it and then resets it to 0.
     */
    private long recoveredBytes;

    /**
     * Tracks whether packageRemovedReceiver is registered, so that scan registers it at most once
     * and onDestroy only unregisters it when it is registered.
     */
    boolean receiverRegistered;

    private SharedPreferences preferences;

    /**
     * Set in onAttach, which runs before onCreate, so onCreate and every later callback can use it
     * as the Context.
     */
    Activity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Uses the activity field rather than getActivity(). This works because onAttach has
        // already stored it.
        preferences = PreferenceManager.getDefaultSharedPreferences(activity);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parentView,
                             Bundle savedInstanceState) {


        // Inflated with a null root, so the layout params in the root layout tag are not applied
        // by a parent. Every view reference the other handlers use is looked up once here.
        final View contentView = inflater.inflate(R.layout.apps_fragment_content, null);
        pieChart = (HoloCircularProgressBar) contentView.findViewById(R.id.pi_chart);
        barChart = contentView.findViewById(R.id.bar_chart);
        textStatsLayout = (LinearLayout)contentView.findViewById(R.id.text_stats_layout);
        cleanButton = contentView.findViewById(R.id.clean);
        cleanButton.setOnClickListener(this);
        container = (ViewGroup) contentView.findViewById(R.id.container);
        appsListView = (ListView) contentView.findViewById(R.id.listView);
        optionsListView = (ListView) contentView.findViewById(R.id.optionsListView);
        optionsListView.setOnItemClickListener(this);
        sortButton = (ImageView) contentView.findViewById(R.id.sortButton);
        sortButton.setOnClickListener(this);
        // The sort toggle stays hidden until an option with a non-empty list is picked in
        // onItemClick.
        sortButton.setVisibility(View.GONE);
        searchButton = (ImageView) contentView.findViewById(R.id.search_button);
        searchButton.setOnClickListener(this);
        searchCloseButton = (ImageView)contentView.findViewById(R.id.search_close);
        searchCloseButton.setOnClickListener(this);
        searchBar = (EditText)contentView.findViewById(R.id.search_bar);
        totalText = (TextView) contentView.findViewById(R.id.total);
        used24hText = (TextView) contentView.findViewById(R.id.used_24h);
        usedWeekText = (TextView) contentView.findViewById(R.id.used_week);
        usedMonthText = (TextView) contentView.findViewById(R.id.used_month);
        descText = (TextView) contentView.findViewById(R.id.desc);
        appsTitle = (TextView) contentView.findViewById(R.id.apps_title);

        selectedSortOptionView = (ViewGroup) contentView.findViewById(R.id.selectedSortOption);
        headerDivider = contentView.findViewById(R.id.headerDivider);
        selectedSortOptionView.setOnClickListener(this);

        // Single choice lets the option list keep one row checked. onItemClick also toggles the
        // Checkable rows itself.
        optionsListView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);



        chartBottomMargin = getResources().getDimension(R.dimen.chart_bottom_margin);
        cleanerInfoMinHeight = getResources().getDimension(R.dimen.cleaner_info_min_height);

        pieBottomMargin = getResources().getDimension(R.dimen.chart_bottom_margin);

        pieChart.setOnClickListener(this);

        // Loads the install and usage counts in the background and writes them into the four stat
        // TextViews on the main thread.
        AsyncTask<Void, Void, AppsManager.AppsUsageLogs> getAppsUsageLogsTask = new AsyncTask<Void, Void, AppsManager.AppsUsageLogs>() {

            @Override
            protected AppsManager.AppsUsageLogs doInBackground(Void... arg0) {
                return AppsManager.getAppsUsageLogs(activity);
            }

            @Override
            protected void onPostExecute(AppsManager.AppsUsageLogs appsUsageLogs)
            {

                totalText.setText(String.valueOf(appsUsageLogs.totalAppsInstalled));
                used24hText.setText(String.valueOf(appsUsageLogs.usedLast24h));
                usedWeekText.setText(String.valueOf(appsUsageLogs.usedLastWeek));
                usedMonthText.setText(String.valueOf(appsUsageLogs.usedLastMonth));
            }
        };

        // Below API 11, execute() is used. On newer levels the thread pool executor lets this task
        // run in parallel with other AsyncTasks instead of queueing behind them on the default
        // serial executor.
        if (Build.VERSION.SDK_INT < 11) {
            getAppsUsageLogsTask.execute();
        }
        else
            getAppsUsageLogsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // Runs on the main thread while the view is being created. Its list is then read by
        // SearchTask on a background thread.
        alphaApps = AppsManager.getAlphaApps(activity);

        isTablet = MainActivity.isTablet(getActivity());

        searchBar.addTextChangedListener(new TextWatcher(){
            public void afterTextChanged(Editable s) {
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            // Every keystroke cancels the task still in flight and starts a new one. A cancelled
            // AsyncTask does not deliver onPostExecute, so only the newest query's result reaches
            // the list. Clearing the text on close also runs a search here.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(searchTask != null && !searchTask.isCancelled())
                    searchTask.cancel(true);
                searchTask = new SearchTask();
                searchTask.execute(s);
            }
        });

        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts the chart's idle animation once the activity exists. showAnalyse does the same
        // and also sets the scan prompt texts.
        pieChart.startBlinging();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs once after a clean. If no package was removed (for example, every uninstall dialog
        // was cancelled), only the flag is cleared and the screen is left as it was.
        if (cleanPending == true) {



            if (removedAppCount > 0) {
                // Posted 200 ms later on the chart. It hides the list controls, grows the
                // container and shows the result before handing back to the activity.
                final Runnable r = new Runnable() {
                    public void run() {
                        // Elapsed time is measured from the last uninstallApp call, not from the
                        // clean click.
                        AnalyticsUtils.sendCleanAppsTime((TheCleanerApp) activity.getApplication(), System.currentTimeMillis() - cleanStartTime);
                        AnalyticsUtils.sendEvent((TheCleanerApp) activity.getApplication(), "service", "clean", "apps", Long.valueOf(removedAppCount));
                        pieChart.setVisibility(View.VISIBLE);
                        selectedSortOptionView.setVisibility(View.GONE);
                        sortButton.clearAnimation();
                        sortButton.setVisibility(View.GONE);
                        barChart.setVisibility(View.GONE);
                        cleanButton.setEnabled(false);
                        expandContainer();

                        // First shows the count with a plural string, for example "3 apps" +
                        // "uninstalled". Four seconds later it switches to the recovered size, for
                        // example 52428800 bytes formatted as about 50 MB.
                        pieChart.setText(String.format(getResources().getQuantityString(R.plurals.app, removedAppCount), removedAppCount));
                        pieChart.setSecondaryText(getString(R.string.uninstalled));
                        pieChart.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                pieChart.setText(Formatter.formatShortFileSize(activity, recoveredBytes));
                                pieChart.setSecondaryText(getString(R.string.recovered));
                                // Reset after display so the next clean starts its sum from zero.
                                recoveredBytes = 0;
                            }
                        }, 4000);




                        // The chart jumps to full and then animates down to empty. The end
                        // listener posts the final reset so it runs after the animation callback
                        // returns.
                        pieChart.setProgress(1f);
                        pieChart.smoothProgressTo(0, new Animation.AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation arg0) {

                            }

                            @Override
                            public void onAnimationRepeat(Animation arg0) {

                            }

                            @Override
                            public void onAnimationEnd(Animation arg0) {
                                pieChart.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        // Clears the result state and hides the list, then sets
                                        // idle false and notifies the activity that cleaning is
                                        // done.
                                        removedAppCount = 0;
                                        pieChart.setProgress(0f);
                                        appsListView.setVisibility(View.GONE);
                                        cleanButton.getTag();
                                        idle = false;
                                        ((BaseActivity) activity).onCleanFinished();
                                        AnalyticsUtils.sendScreenName(getActivity(), "Apps Cleaned");
                                    }
                                });
                            }
                        });

                    }
                };
                // 200 ms matches STANDARD_INTERVAL in value, although the literal is used here.
                pieChart.postDelayed(r, 200);

            }
            cleanPending = false;
        }


    }

    /**
     * Puts the chart back into its scan prompt state: blinking, with the scan label and the tap
     * hint.
     */
    public void showAnalyse() {
        pieChart.startBlinging();
        pieChart.setText(getString(R.string.scan));
        pieChart.setSecondaryText(getString(R.string.tap_here));;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        this.activity = activity;
    }

    @Override
    public void onDestroy() {
        // Unregisters only when scan registered the receiver, because unregistering a receiver
        // that is not registered throws IllegalArgumentException.
        if (receiverRegistered) {
            activity.unregisterReceiver(packageRemovedReceiver);
            receiverRegistered = false;
        }
        super.onDestroy();
    }

    /**
     * Grows the container from its current measured height to the fragment's full height over 285
     * ms (the larger of 285 and 100), speeding up toward the end. The chart becomes clickable
     * again afterwards.
     */
    private void expandContainer() {
        DropDownAnim anim = new DropDownAnim(container, container.getMeasuredHeight(), getView().getMeasuredHeight());
        int animDuration = (int) Math.max(285, 100);
        anim.setDuration(animDuration);
        anim.setInterpolator(new AccelerateInterpolator());
        container.startAnimation(anim);
        pieChart.setClickable(true);
    }

    /**
     * Animates a view's layout height linearly between two heights, and on every frame derives a
     * 0..1 progress from the new height to fade the text stats and shift the pie chart. It is an
     * inner class because it reads the fragment's views and margins.
     */
    public class DropDownAnim extends Animation{
        private final int targetHeight;
        private final View view;
        private final int startHeight;

        public DropDownAnim(View view, int startHeight, int targetHeight) {
            this.view = view;
            this.targetHeight = targetHeight;
            this.startHeight = startHeight;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            int newHeight;
            //to expand
            if(startHeight<=targetHeight){
                newHeight = startHeight + (int) ((targetHeight - startHeight) * (interpolatedTime));
                view.getLayoutParams().height = newHeight;
                view.requestLayout();
            }
            //to shrink
            else{
                // Shrink branch counts down from the start height. With start 900, target 200 and
                // t 0.5, the height is 200 + 700 * 0.5 = 550, and at t 1 it is exactly 200.
                newHeight = targetHeight + (int) ((startHeight - targetHeight) * (1.0f-interpolatedTime));
                view.getLayoutParams().height = newHeight;
                view.requestLayout();
            }
            // Progress is 0 at the collapsed height and 1 at the full view height. With a view of
            // 1000 and a margin of 200, a height of 600 gives (600 - 200) / 800 = 0.5.
            float progress = (newHeight - chartBottomMargin) / (getView().getMeasuredHeight() - chartBottomMargin);

            if (Build.VERSION.SDK_INT >= 11) {
                // Maps progress 0.5..1 onto alpha 0..1, so the stats stay hidden during the first
                // half of the resize. For example, 0.75 gives alpha 0.5.
                textStatsLayout.setAlpha(progress >= 0.5 ? progress * 2 - 1 : 0);
            } else {
                // Before API 11, View.setAlpha is missing, so the same 0..1 value is scaled to
                // 0..255. For example, progress 0.75 gives 127.
                CleanerFragment.onSetAlpha(progress >= 0.5 ? (int)((progress * 2 - 1)*255) : 0, textStatsLayout);
            }

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) pieChart.getLayoutParams();
            lp.bottomMargin = (int) (pieBottomMargin * progress);
            // The chart slides left as the container grows. With a view width of 1020 and progress
            // 0.75, the left margin is 1020 / 1.7 * 0.25 = 150.
            lp.leftMargin = (int) (getView().getMeasuredWidth() / 1.7f * (1 - progress));
            lp.width =  RelativeLayout.LayoutParams.FILL_PARENT;
            pieChart.requestLayout();



        }

        @Override
        public boolean willChangeBounds() {
            // True because the animation changes the view's layout height, not just how it is
            // drawn.
            return true;
        }
    }

    /**
     * Clean is enabled only when every condition holds: no scan running, an adapter is set, at
     * least one app is checked, an option is picked, the screen is not idle, and the list is
     * visible.
     */
    public void selected() {
        cleanButton.setEnabled(!scanning
                && appsListView.getAdapter() != null
                && isAnyAppChecked()
                && optionsShown
                && !idle
                && appsListView.getVisibility() == View.VISIBLE);
    }

    /**
     * Case-insensitive substring match in the default locale, keeping the original order. A null
     * or empty query matches every app, because every string contains "". This is how the search
     * button lists all apps.
     */
    public List<AlphaApp> search(CharSequence text) {

        ArrayList<AlphaApp> data = new ArrayList<AlphaApp>();
        String query = "";
        if (text != null) {
            query = text.toString();
        }
        for (int i = 0; i < alphaApps.size(); i++) {
            AlphaApp app = alphaApps.get(i);
            String appName = app.getName();
            if (appName.toLowerCase(Locale.getDefault()).contains(query.toLowerCase(Locale.getDefault()))) {
                data.add(app);
            }
        }
        return data;
    }

    public void displaySearchResults(List<AlphaApp> data) {
        // Each call builds a new adapter and clears its checks, so checks made in an earlier
        // result set are not carried into the new one.
        searchAdapter = new AppsAdapter(activity, data, this);
        appsListView.setAdapter(searchAdapter);
        searchAdapter.uncheckAllApps();
        checkIfCanUninstall();
        if(searchActive == true)
            appsListView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_close:
                AnalyticsUtils.sendUIClickEvent((TheCleanerApp) activity.getApplication(), "search_close");
                Log.i(TAG, "search close clicked");
                // searchActive is cleared before the text is reset, so the search that setText
                // triggers does not make the list visible again.
                searchActive = false;
                searchBar.setText("");
                descText.setVisibility(View.VISIBLE);
                appsTitle.setVisibility(View.VISIBLE);
                searchButton.setVisibility(View.VISIBLE);
                searchBar.setVisibility(View.GONE);
                searchCloseButton.setVisibility(View.GONE);
                optionsListView.setVisibility(View.VISIBLE);
                cleanButton.setVisibility(View.GONE);
                // On phones the list is hidden to return to the option list. On tablets the list
                // stays, and only the sort toggle comes back.
                if(!isTablet)
                    appsListView.setVisibility(View.GONE);
                else
                    sortButton.setVisibility(View.VISIBLE);
                Keyboard.hideKeyboard(activity, v);
                // Clears checks in the last search adapter and then re-evaluates the clean button
                // against whatever adapter is on the list now.
                searchAdapter.uncheckAllApps();
                checkIfCanUninstall();
                break;
            case R.id.search_button:
                AnalyticsUtils.sendUIClickEvent((TheCleanerApp) activity.getApplication(), "search");
                Log.i("AppsFragment","search button clicked");
                searchActive = true;
                // Starts with the full app list (null query), then swaps the header for the search
                // bar and opens the keyboard.
                displaySearchResults(search(null));
                descText.setVisibility(View.INVISIBLE);
                appsTitle.setVisibility(View.GONE);
                searchButton.setVisibility(View.GONE);
                searchBar.setVisibility(View.VISIBLE);
                searchCloseButton.setVisibility(View.VISIBLE);
                if(!isTablet)
                    optionsListView.setVisibility(View.GONE);
                else {
                    sortButton.setVisibility(View.GONE);
                    Log.i("TAG", "SORT BUTTON VIS GONE");
                }
                Keyboard.showKeyboard(activity);
                break;
            case R.id.pi_chart:
                Log.i("AppsFragment","pi_chart clicked");
                AnalyticsUtils.sendUIClickEvent((TheCleanerApp) activity.getApplication(), "scan");
                scan();
                break;
            case R.id.sortButton:
                Log.i("AppsFragment", "sortButton clicked");
                // Tag holds the direction of the last sort. It is null right after an option is
                // picked, then alternates true/false with each press. A null tag is treated like
                // false.
                final Boolean ascending = (Boolean) sortButton.getTag();

                // The comparator chooses its key by which adapter instance is on the list. For
                // example, the name-based lists sort Z to A on the first press (null) and A to Z
                // on the next. An adapter that matches no branch compares every pair as equal,
                // which leaves that list in its order.
                Collections.sort((List<App>) ((AppsAdapter) appsListView.getAdapter()).getApps(), new Comparator<App>() {
                    @Override
                    public int compare(App appOne, App appTwo) {
                        int result = 0;

                        if (appsListView.getAdapter() == alphaAdapter || appsListView.getAdapter() == callPermissionAdapter ||
                                appsListView.getAdapter() == smsPermissionAdapter || appsListView.getAdapter() == contactsPermissionAdapter ||
                                appsListView.getAdapter() == locationPermissionAdapter || appsListView.getAdapter() == cameraPermissionAdapter) {
                            if (ascending != null && ascending == true)
                                result = appOne.getName().toLowerCase(Locale.getDefault()).compareTo(appTwo.getName().toLowerCase(Locale.getDefault()));
                            else
                                result = appTwo.getName().toLowerCase(Locale.getDefault()).compareTo(appOne.getName().toLowerCase(Locale.getDefault()));
                        } else if (appsListView.getAdapter() == appUsageAdapter) {
                            // For usage, a true tag orders by value high to low, and null or false
                            // orders low to high.
                            if (ascending != null && ascending == true)
                                result = Long.compare(((AppAppUsage) appTwo).getValue(), ((AppAppUsage) appOne).getValue());
                            else
                                result = Long.compare(((AppAppUsage) appOne).getValue(), ((AppAppUsage) appTwo).getValue());
                        } else if (appsListView.getAdapter() == installDateAdapter) {
                            // Puts a larger install value first, and the sign is flipped when the
                            // tag is null or false. So the first press orders low to high and the
                            // next press orders high to low.
                            if (((InstallApp) appTwo).getValue() == ((InstallApp) appOne).getValue())
                                result = 0;
                            else if (((InstallApp) appTwo).getValue() < ((InstallApp) appOne).getValue())
                                result = -1;
                            else
                                result = 1;
                            if (ascending == null || ascending == false)
                                result *= -1;
                        } else if (appsListView.getAdapter() == storageAdapter) {
                            if (ascending != null && ascending == true)
                                result = Long.compare(((StorageApp) appTwo).getValue(), ((StorageApp) appOne).getValue());
                            else
                                result = Long.compare(((StorageApp) appOne).getValue(), ((StorageApp) appTwo).getValue());
                        }
                        return result;
                    }
                });
                // Stores the opposite direction for the next press: null or false becomes true,
                // and true becomes false.
                sortButton.setTag(ascending == null || ascending == false);
                ((BaseAdapter) appsListView.getAdapter()).notifyDataSetChanged();
                Animation anim;


                if (ascending == null || ascending == false) {
                    anim = AnimationUtils.loadAnimation(activity, R.anim.rotate_180);
                } else
                    anim = AnimationUtils.loadAnimation(activity, R.anim.rotate_180_reverse);
                // Zero duration applies the icon's rotation at once instead of animating it.
                anim.setDuration(0);
                sortButton.startAnimation(anim);

                break;
            case R.id.selectedSortOption:
                Log.i("AppsFragment","selectedSort Optionclicked");
                optionsShown = false;
                searchButton.setVisibility(View.VISIBLE);
                selectedSortOptionView.setVisibility(View.GONE);
                headerDivider.setVisibility(View.VISIBLE);
                if(!isTablet)
                    appsListView.setVisibility(View.GONE);
                optionsListView.setVisibility(View.VISIBLE);
                sortButton.clearAnimation();
                sortButton.setVisibility(View.GONE);
                cleanButton.setEnabled(false);
                cleanButton.setVisibility(View.GONE);
                // Collapses the container straight to chartBottomMargin without an animation,
                // because the option list is shown again in place of the app list.
                this.container.getLayoutParams().height = (int) chartBottomMargin;
                this.container.requestLayout();
                descText.setText(R.string.apps_desc);

                ((AppsAdapter) appsListView.getAdapter()).uncheckAllApps();
                // Keeps the last picked option marked in the option adapter while its app list is
                // hidden.
                selectedSortOption.setSelected(true);
                sortOptionsAdapter.notifyDataSetChanged();

                break;
            case R.id.clean:
                Log.i("AppsFragment","clean clicked");
                AnalyticsUtils.sendUIClickEvent((TheCleanerApp) activity.getApplication(), "clean");
                searchBar.setVisibility(View.GONE);
                searchButton.setVisibility(View.GONE);
                searchCloseButton.setVisibility(View.GONE);
                optionsShown = false;

                // Recovered bytes are found by matching each checked app's name against the
                // storage list. Apps with the same name are all counted, and a checked app with no
                // storage entry adds nothing.
                List<?> storage_apps = storageAdapter.getApps();
                List<?> selected_apps = ((AppsAdapter) appsListView.getAdapter()).getApps();
                recoveredBytes = 0;

                for (int j =0; j < selected_apps.size(); j ++) {
                    App selected_app = (App) selected_apps.get(j);
                    String package_name = selected_app.getPackageName();
                    if (selected_app.isChecked()) {
                        for (int i = 0; i < storage_apps.size(); i++) {
                            if (selected_app.getName().equals(((StorageApp) storage_apps.get(i)).getName())) {
                                recoveredBytes += ((StorageApp) storage_apps.get(i)).getValue();
                            }
                        }
                        // Opens one uninstall screen per checked app, in list order, and the sum
                        // is made before any of them completes. The actual removals are counted
                        // later by packageRemovedReceiver.
                        uninstallApp(package_name);
                    }
                }

                // Makes the next onResume, when the user returns from the uninstall screens, show
                // the clean result.
                cleanPending = true;
                ((BaseActivity) activity).onCleanButtonClicked();
                break;
        }

    }

    /**
     * Returns true when the press was consumed. On phones this replays the selected-option header
     * click to go back to the option list, and on tablets it hides the app list. It returns false
     * when no option list is open.
     */
    public boolean onBackPressed() {
        if(optionsShown == true) {
            if(!isTablet) {
                selectedSortOptionView.performClick();
            }
            else {
                optionsShown = false;
                appsListView.setVisibility(View.INVISIBLE);
            }
        }
        else
            return false;
        return true;
    }

    public void scan() {
        // A second tap while scanning does nothing. The flag is cleared only after the storage
        // sizes arrive.
        if (scanning == false) {
            ((BaseActivity) activity).onScanButtonClicked();
            scanning = true;
            idle = false;
            pieChart.setShowTrace1(false);
            cleanButton.setEnabled(false);
            optionsListView.setVisibility(View.VISIBLE);
            selectedSortOptionView.setVisibility(View.GONE);
            headerDivider.setVisibility(View.VISIBLE);
            appsListView.setVisibility(View.GONE);
            sortButton.clearAnimation();
            sortButton.setVisibility(View.GONE);
            pieChart.setVisibility(View.VISIBLE);
            textStatsLayout.setVisibility(View.VISIBLE);
            barChart.setVisibility(View.GONE);
            searchButton.setVisibility(View.GONE);
            // Quarter progress and the scanning text are placeholders for the spin started in the
            // task's onPreExecute.
            pieChart.setProgress(0.25f);
            pieChart.setText(getString(R.string.scanning));
            pieChart.setSecondaryText(getString(R.string.three_dots));
            descText.setText(R.string.apps_desc);

            // Captured before the background work so that the scan time reported later covers both
            // the scan and the storage size computation.
            final long currentTimeMillis = System.currentTimeMillis();

            final AsyncTask<Void, Void, AppsManager.ScanResult> getAppsScanResultTask = new AsyncTask<Void, Void, AppsManager.ScanResult>() {
                @Override
                protected AppsManager.ScanResult doInBackground(Void... params) {
                    AppsManager.ScanResult result = AppsManager.getAppsScanResult(activity);
                    // Sends the app count for the scan, or 0 when the manager returned null. This
                    // runs on the background thread.
                    AnalyticsUtils.sendEvent((TheCleanerApp)activity.getApplication(), "service", "scan", "apps", Long.valueOf(result != null ? result.alphaApps.size() : 0L));
                    return result;
                }

                @Override
                protected void onPostExecute(final AppsManager.ScanResult result) {
                    // Storage sizes come through a separate callback. Only after they arrive are
                    // the adapters built, the scanning flag cleared and the receiver registered.
                    AppsManager.getStorageApps(activity, new AppsManager.OnComputeStorageAppsListener() {
                        @Override
                        public void onComputeStorageApps(List<StorageApp> storageApps) {
                            AnalyticsUtils.sendScanAppsTime((TheCleanerApp) activity.getApplication(), System.currentTimeMillis() - currentTimeMillis);
                            result.storageApps = storageApps;
                            scanning = false;

                            // The usage adapter is built only when the usage data is ready.
                            // Otherwise the field keeps its previous value.
                            if (SortOptionsAdapter.collectAppsUsageDataReady(activity)) {

                                appUsageAdapter = new AppsAdapter(activity, result.appAppUsages, AppsFragment.this);
                            }

                            alphaAdapter = new AppsAdapter(activity, result.alphaApps, AppsFragment.this);
                            installDateAdapter = new AppsAdapter(activity, result.installApps, AppsFragment.this);
                            storageAdapter = new AppsAdapter(activity, result.storageApps, AppsFragment.this);

                            callPermissionAdapter = new AppsAdapter(activity, result.callPermissionApps, AppsFragment.this);
                            smsPermissionAdapter = new AppsAdapter(activity, result.smsPermissionApps, AppsFragment.this);
                            contactsPermissionAdapter = new AppsAdapter(activity, result.contactsPermissionApps, AppsFragment.this);
                            locationPermissionAdapter = new AppsAdapter(activity, result.locationPermissionApps, AppsFragment.this);
                            cameraPermissionAdapter = new AppsAdapter(activity, result.cameraPermissionApps, AppsFragment.this);

                            final IntentFilter filter = new IntentFilter();
                            filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
                            // Package broadcasts carry a package: URI, so the filter needs this
                            // data scheme or ACTION_PACKAGE_REMOVED would never match.
                            filter.addDataScheme("package");
                            // receiverRegistered is set once the receiver is registered, so a
                            // repeat scan does not register it again.
                            if (receiverRegistered == false) {
                                activity.registerReceiver(packageRemovedReceiver, filter);
                                receiverRegistered = true;

                            }

                            removedAppCount = 0;
                            // endScan runs on the next repeat of the chart's current spin
                            // animation, so the results appear at a loop boundary rather than
                            // mid-spin.
                            final Animation currentAnim = pieChart.getAnimation();
                            if (currentAnim != null)
                                currentAnim.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {

                                    }
                                    @Override
                                    public void onAnimationRepeat(Animation animation) {
                                        endScan();
                                    }
                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                    }
                                });
                        }
                    });
                }

                @Override
                protected void onPreExecute() {
                    pieChart.startInfiniteSpin();
                }
            };

            if (Build.VERSION.SDK_INT < 11) {
                getAppsScanResultTask.execute();
            } else
                getAppsScanResultTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            // Grows the container to full height while the background task runs.
            expandContainer();
        }
    }



    public void endScan() {
        List<SortOption> sortOptions = new ArrayList<>();


        // Picks the icon set for the options from the skin preference, which defaults to 11. Only
        // values 10 to 15 add options, so any other value leaves the option list empty.
        int skinColor = preferences.getInt("skin_color", 11);

        String sortedByAppUsage = getString(R.string.sorted_by_app_usage);
        if (SortOptionsAdapter.collectAppsUsageDataReady(activity)) {
            long startCollectAppUsageTime = preferences.getLong("start_collect_app_usage_time", 0);
            if (System.currentTimeMillis() - startCollectAppUsageTime < 10 * 24 * 3600 * 1000)
                sortedByAppUsage += getString(R.string.sorted_by_app_usage_days, (int) ((System.currentTimeMillis() - startCollectAppUsageTime) / 1f / (24 * 3600 * 1000)));
        }

        switch (skinColor) {
            case 10 :
                // Order matters: onItemClick maps positions 0 to 7 onto install date,
                // alphabetical, storage, and then the call, SMS, contacts, location and camera
                // filters, in this order.
                sortOptions.add(new SortOption(R.drawable.ic_a_calendar_a, getString(R.string.sorted_by_date_installed)));
                sortOptions.add(new SortOption(R.drawable.ic_a_a_z_a, getString(R.string.sorted_alphabetically)));
                sortOptions.add(new SortOption(R.drawable.ic_a_storage_a, getString(R.string.sorted_by_storage_usage)));
                sortOptions.add(new SortOption(R.drawable.ic_a_call_a,getString(R.string.filtered_call)));
                sortOptions.add(new SortOption(R.drawable.ic_a_sms_a,getString(R.string.filtered_sms)));
                sortOptions.add(new SortOption(R.drawable.ic_a_contact_a,getString(R.string.filtered_contacts)));
                sortOptions.add(new SortOption(R.drawable.ic_a_location_a,getString(R.string.filtered_location)));
                sortOptions.add(new SortOption(R.drawable.ic_a_camera_a,getString(R.string.filtered_camera)));
                break;

            case 11 :
                sortOptions.add(new SortOption(R.drawable.ic_a_calendar_b, getString(R.string.sorted_by_date_installed)));
                sortOptions.add(new SortOption(R.drawable.ic_a_a_z_b, getString(R.string.sorted_alphabetically)));
                sortOptions.add(new SortOption(R.drawable.ic_a_storage_b, getString(R.string.sorted_by_storage_usage)));
                sortOptions.add(new SortOption(R.drawable.ic_a_call_b,getString(R.string.filtered_call)));
                sortOptions.add(new SortOption(R.drawable.ic_a_sms_b,getString(R.string.filtered_sms)));
                sortOptions.add(new SortOption(R.drawable.ic_a_contact_b,getString(R.string.filtered_contacts)));
                sortOptions.add(new SortOption(R.drawable.ic_a_location_b,getString(R.string.filtered_location)));
                sortOptions.add(new SortOption(R.drawable.ic_a_camera_b,getString(R.string.filtered_camera)));
                break;

            case 12 :
                sortOptions.add(new SortOption(R.drawable.ic_a_calendar_c, getString(R.string.sorted_by_date_installed)));
                sortOptions.add(new SortOption(R.drawable.ic_a_a_z_c, getString(R.string.sorted_alphabetically)));
                sortOptions.add(new SortOption(R.drawable.ic_a_storage_c, getString(R.string.sorted_by_storage_usage)));
                sortOptions.add(new SortOption(R.drawable.ic_a_call_c,getString(R.string.filtered_call)));
                sortOptions.add(new SortOption(R.drawable.ic_a_sms_c,getString(R.string.filtered_sms)));
                sortOptions.add(new SortOption(R.drawable.ic_a_contact_c,getString(R.string.filtered_contacts)));
                sortOptions.add(new SortOption(R.drawable.ic_a_location_c,getString(R.string.filtered_location)));
                sortOptions.add(new SortOption(R.drawable.ic_a_camera_c,getString(R.string.filtered_camera)));
                break;

            case 13 :
                sortOptions.add(new SortOption(R.drawable.ic_a_calendar_d, getString(R.string.sorted_by_date_installed)));
                sortOptions.add(new SortOption(R.drawable.ic_a_a_z_d, getString(R.string.sorted_alphabetically)));
                sortOptions.add(new SortOption(R.drawable.ic_a_storage_d, getString(R.string.sorted_by_storage_usage)));
                sortOptions.add(new SortOption(R.drawable.ic_a_call_d,getString(R.string.filtered_call)));
                sortOptions.add(new SortOption(R.drawable.ic_a_sms_d,getString(R.string.filtered_sms)));
                sortOptions.add(new SortOption(R.drawable.ic_a_contact_d,getString(R.string.filtered_contacts)));
                sortOptions.add(new SortOption(R.drawable.ic_a_location_d,getString(R.string.filtered_location)));
                sortOptions.add(new SortOption(R.drawable.ic_a_camera_d,getString(R.string.filtered_camera)));
                break;

            case 14 :
                sortOptions.add(new SortOption(R.drawable.ic_a_calendar_e, getString(R.string.sorted_by_date_installed)));
                sortOptions.add(new SortOption(R.drawable.ic_a_a_z_e, getString(R.string.sorted_alphabetically)));
                sortOptions.add(new SortOption(R.drawable.ic_a_storage_e, getString(R.string.sorted_by_storage_usage)));
                sortOptions.add(new SortOption(R.drawable.ic_a_call_e,getString(R.string.filtered_call)));
                sortOptions.add(new SortOption(R.drawable.ic_a_sms_e,getString(R.string.filtered_sms)));
                sortOptions.add(new SortOption(R.drawable.ic_a_contact_e,getString(R.string.filtered_contacts)));
                sortOptions.add(new SortOption(R.drawable.ic_a_location_e,getString(R.string.filtered_location)));
                sortOptions.add(new SortOption(R.drawable.ic_a_camera_e,getString(R.string.filtered_camera)));
                break;

            case 15 :
                sortOptions.add(new SortOption(R.drawable.ic_a_calendar_f, getString(R.string.sorted_by_date_installed)));
                sortOptions.add(new SortOption(R.drawable.ic_a_a_z_f, getString(R.string.sorted_alphabetically)));
                sortOptions.add(new SortOption(R.drawable.ic_a_storage_f, getString(R.string.sorted_by_storage_usage)));
                sortOptions.add(new SortOption(R.drawable.ic_a_call_f,getString(R.string.filtered_call)));
                sortOptions.add(new SortOption(R.drawable.ic_a_sms_f,getString(R.string.filtered_sms)));
                sortOptions.add(new SortOption(R.drawable.ic_a_contact_f,getString(R.string.filtered_contacts)));
                sortOptions.add(new SortOption(R.drawable.ic_a_location_f,getString(R.string.filtered_location)));
                sortOptions.add(new SortOption(R.drawable.ic_a_camera_f,getString(R.string.filtered_camera)));
                break;

        }

        // A new option adapter is built on each scan, which also clears any option highlighted
        // before.
        sortOptionsAdapter = new SortOptionsAdapter(activity, sortOptions, isTablet);
        optionsListView.setAdapter(sortOptionsAdapter);

        pieChart.stopAnimation();
        // After the chart empties, a 285 ms shrink of the container to chartBottomMargin begins
        // 200 ms later, the chart fades out, and the bar chart slides in after a further 300 ms.
        pieChart.smoothProgressTo(0, -1, 0, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                DropDownAnim anim = new DropDownAnim(container, container.getMeasuredHeight(), (int) chartBottomMargin);
                anim.setDuration(Math.max(285, 100));
                anim.setStartOffset(200);
                anim.setInterpolator(new DecelerateInterpolator());
                container.startAnimation(anim);
                pieChart.setClickable(false);

                final Animation fadeOut = AnimationUtils.loadAnimation(activity, R.anim.log_fade_out);
                fadeOut.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation arg0) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation arg0) {
                    }

                    @Override
                    public void onAnimationEnd(Animation arg0) {
                        // Once the chart has faded, the header, search button and app list are
                        // shown. The clean button is hidden until checkIfCanUninstall finds a
                        // checked app.
                        pieChart.setVisibility(View.GONE);
                        descText.setVisibility(View.VISIBLE);
                        appsTitle.setVisibility(View.VISIBLE);
                        searchButton.setVisibility(View.VISIBLE);
                        appsListView.setVisibility(View.VISIBLE);
                        searchButton.setVisibility(View.VISIBLE);
                        cleanButton.setVisibility(View.GONE);

                        checkIfCanUninstall();
                    }

                });
                pieChart.clearAnimation();
                // setAnimation only schedules the fade. It starts on the chart's next draw, unlike
                // startAnimation.
                pieChart.setAnimation(fadeOut);


                final Animation slideIn = AnimationUtils.loadAnimation(activity, R.anim.slide_in);
                container.invalidate();
                slideIn.setDuration(300);
                slideIn.setStartOffset(300);
                slideIn.setAnimationListener( new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                        // The bar chart is made visible only when its slide begins, so it does not
                        // appear in place during the 300 ms offset.
                        barChart.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                    }
                });
                barChart.startAnimation(slideIn);

                AnalyticsUtils.sendScreenName(getActivity(), "Apps Scanned");

            }

        });
    }

    /**
     * Counts each removal while registered, and that count is the one onResume reports. Any
     * broadcast it receives also resets the header from search mode back to the title.
     */
    final BroadcastReceiver packageRemovedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction()))
                removedAppCount++;
            searchBar.setVisibility(View.GONE);
            searchCloseButton.setVisibility(View.GONE);
            descText.setVisibility(View.VISIBLE);
            appsTitle.setVisibility(View.VISIBLE);
        }

    };

    /**
     * On API 14 and later it asks the system uninstaller directly. Older levels open the app's
     * settings page, where the user removes it by hand.
     */
    public void uninstallApp(String packageName) {
        cleanStartTime = System.currentTimeMillis();
        if (Build.VERSION.SDK_INT >= 14) {
            Intent startIntent = null;
            Uri packageURI = Uri.parse("package:" + packageName);
            startIntent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE, packageURI);
            startActivity(startIntent);
        } else {
            showAppDetails(packageName);
        }
    }

    /**
     * On API 9 and later it uses the public details settings action with a package: URI. Older
     * levels target the settings activity by class name, where the extra's key is "pkg" on API 8
     * and the longer name below that.
     */
    public void showAppDetails(final String pkg) {
        final int apiLevel = Build.VERSION.SDK_INT;
        final Intent intent = new Intent();
        if (apiLevel >= 9) {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            final Uri uri = Uri.parse("package:" + pkg);
            intent.setData(uri);
        } else {
            final String appPkgName = (apiLevel == 8) ? "pkg" : "com.android.settings.ApplicationPkgName";
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra(appPkgName, pkg);
        }
        startActivity(intent);
    }

    @Override
    public void onItemClick(AdapterView<?> l, View v, int pos, long id) {
        // Picking an option shows its app list. On phones it also hides the option list, shrinks
        // the container to cleanerInfoMinHeight and shows the picked option as a header.
        selectedSortOption = sortOptionsAdapter.getItem(pos);
        optionsShown = true;
        cleanButton.setVisibility(View.VISIBLE);
        appsListView.setVisibility(View.VISIBLE);
        if (!isTablet) {
            optionsListView.setVisibility(View.GONE);
            searchButton.setVisibility(View.GONE);
            this.container.getLayoutParams().height = (int) cleanerInfoMinHeight;
            this.container.requestLayout();

            selectedSortOptionView.setVisibility(View.VISIBLE);
            headerDivider.setVisibility(View.GONE);
        }
        if (checkedItemView != null) {
            checkedItemView.setChecked(false);
        }

        ((Checkable) v).setChecked(true);
        checkedItemView = (Checkable) v;

        // Resets the sort direction, so the first sort press on the new list uses the null branch
        // of the comparator.
        sortButton.setTag(null);

        ImageView icon = (ImageView) selectedSortOptionView.findViewById(R.id.icon);
        TextView name = (TextView) selectedSortOptionView.findViewById(R.id.name);
        icon.setImageResource(sortOptionsAdapter.getItem(pos).getIcon());
        name.setText(sortOptionsAdapter.getItem(pos).getName());


        // Positions follow the order endScan adds options in. A position past 7 leaves the
        // previous adapter on the list.
        switch (pos) {
            case 0:
                appsListView.setAdapter(installDateAdapter);
                AnalyticsUtils.sendUIClickEvent((TheCleanerApp) activity.getApplication(), "apps_sort_install_date");
                break;
            case 1:
                appsListView.setAdapter(alphaAdapter);
                AnalyticsUtils.sendUIClickEvent((TheCleanerApp) activity.getApplication(), "apps_sort_alphabetical");
                break;
            case 2:
                appsListView.setAdapter(storageAdapter);
                AnalyticsUtils.sendUIClickEvent((TheCleanerApp) activity.getApplication(), "apps_sort_storage");
                break;
            case 3:
                appsListView.setAdapter(callPermissionAdapter);
                AnalyticsUtils.sendUIClickEvent((TheCleanerApp) activity.getApplication(), "apps_filter_call_permission");
                break;
            case 4:
                appsListView.setAdapter(smsPermissionAdapter);
                AnalyticsUtils.sendUIClickEvent((TheCleanerApp) activity.getApplication(), "apps_filter_sms_permission");
                break;
            case 5:
                appsListView.setAdapter(contactsPermissionAdapter);
                AnalyticsUtils.sendUIClickEvent((TheCleanerApp) activity.getApplication(), "apps_filter_contacts_permission");
                break;
            case 6:
                appsListView.setAdapter(locationPermissionAdapter);
                AnalyticsUtils.sendUIClickEvent((TheCleanerApp) activity.getApplication(), "apps_filter_location_permission");
                break;
            case 7:
                appsListView.setAdapter(cameraPermissionAdapter);
                AnalyticsUtils.sendUIClickEvent((TheCleanerApp) activity.getApplication(), "apps_filter_camera_permission");
                break;
        }

        // The sort toggle only appears for a non-empty list. It stays hidden when a filter matches
        // no app.
        if (!appsListView.getAdapter().isEmpty()) {
            sortButton.setVisibility(View.VISIBLE);
        }

        checkIfCanUninstall();
        descText.setText(R.string.apps_desc_2);
    }

    @Override
    public void appChecked(App app) {
        checkIfCanUninstall();
    }

    public void checkIfCanUninstall() {
        // Enables clean exactly when an app is checked, but only ever shows the button. Hiding it
        // is left to the other handlers.
        boolean canUninstall = isAnyAppChecked();
        cleanButton.setEnabled(canUninstall);
        if (canUninstall == true)
            cleanButton.setVisibility(View.VISIBLE);

    }

    /**
     * ORs each app's checked state into bit 0, so the result is true if any app is checked. It is
     * false when no adapter is set or the list is empty.
     */
    public boolean isAnyAppChecked() {
        int anyChecked = 0;
        ListAdapter adapter = appsListView.getAdapter();
        if (adapter != null) {
            List<?> children = ((AppsAdapter) adapter).getApps();
            for (int i = 0; i < children.size(); i++) {
                App app = (App) children.get(i);
                anyChecked |= app.isChecked() ? 1 : 0;
            }
        }
        return (anyChecked & 1) != 0;
    }


    /**
     * Runs search on a background thread and shows the result on the main thread. It is not run
     * when the task was cancelled by a newer keystroke.
     */
    final class SearchTask extends AsyncTask<CharSequence, Void, List<AlphaApp>> {
        protected List<AlphaApp> doInBackground(CharSequence... params) {
            return search(params[0]);
        }

        @Override
        protected void onPostExecute(List<AlphaApp> result) {
            displaySearchResults(result);
        }
    }

}
