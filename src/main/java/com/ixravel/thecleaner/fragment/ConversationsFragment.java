/*
 * Drives a screen that scans the device's conversations, lists the contacts found, and deletes a
 * chosen contact's call-log or message entries. A scan loads the contacts in the background, and
 * endScan shows them in the options list. Picking a contact swaps that list for a list of
 * per-category clean options. The clean button deletes the checked categories through the content
 * resolver, then refreshes the stats and returns to the contact list. The flags working, firstScan
 * and contactSelected are shared by these handlers and decide which actions are allowed and when
 * the clean button is enabled.
 */
package com.ixravel.thecleaner.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixravel.thecleaner.R;
import com.ixravel.thecleaner.TheCleanerApp;
import com.ixravel.thecleaner.activity.BaseActivity;
import com.ixravel.thecleaner.adapter.AppsAdapter;
import com.ixravel.thecleaner.adapter.ContactsAdapter;
import com.ixravel.thecleaner.lib.App;
import com.ixravel.thecleaner.lib.Contact;
import com.ixravel.thecleaner.lib.ConversationCleanOptionApp;
import com.ixravel.thecleaner.lib.ConversationsManager;
import com.ixravel.thecleaner.util.AnalyticsUtils;
import com.ixravel.thecleaner.util.RoundedTransformation;
import com.ixravel.thecleaner.widget.HoloCircularProgressBar;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The fragment listens for clicks on its own views and on the activity's clean button, for taps on
 * contacts in the options list, and for check changes from AppsAdapter through IAppChecked.
 */
public class ConversationsFragment  extends Fragment
        implements View.OnClickListener,
        AdapterView.OnItemClickListener, AppsAdapter.IAppChecked {

    View barChart;
    LinearLayout textStatsLayout;
    HoloCircularProgressBar piChart;
    List<Contact> contacts;
    ContactsAdapter contactsAdapter;
    AppsAdapter appsAdapter;
    View cleanButton;

    public static final int STANDARD_DURATION = 300;
    public static final int STANDARD_INTERVAL = 200;

    Activity activity;

    /**
     * Read from resources in onCreateView. DropDownAnim uses it as the collapsed container height
     * and as the zero point of its progress ratio.
     */
    private float chartBottomMargin;
    /**
     * Container height used while one contact's clean options are shown, set in onItemClick.
     */
    private float cleanerInfoMinHeight;
    private float chartMargin;
    /**
     * True while a scan or a clean is running. scan refuses to start while it is set, and selected
     * keeps the clean button disabled.
     */
    boolean working = false;
    /**
     * Set when a contact is tapped and cleared when the selected-contact header is clicked.
     * onBackPressed uses it to decide whether it handles Back.
     */
    private boolean contactSelected;
    /**
     * The contact whose options are shown. The header click handler marks it selected again when
     * returning to the contact list.
     */
    private Contact selectedContact;
    private View headerDivider;
    /**
     * Cleared by scan and by the end of a clean. Until then, selected keeps the clean button
     * disabled.
     */
    boolean firstScan = true;

    /**
     * Written once per checked option during a clean, so after the loop it holds the logs of the
     * last option processed.
     */
    ConversationsManager.ConversationsLogs conversationsLogs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This call needs the activity reference stored by onAttach, which the fragment lifecycle
        // runs before onCreate.
        PreferenceManager.getDefaultSharedPreferences(activity);
    }

    /**
     * Binds the views and the list and click listeners, reads layout dimensions, and starts a
     * background load of the contacts so that the contacts field is filled before the first scan.
     * The sort button starts hidden because there is nothing to sort yet.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.conversations_fragment_content, null);
        piChart = (HoloCircularProgressBar) view.findViewById(R.id.pi_chart);
        barChart = view.findViewById(R.id.bar_chart);
        textStatsLayout = (LinearLayout) view.findViewById(R.id.text_stats_layout);
        this.container = (ViewGroup) view.findViewById(R.id.container);
        listView = (ListView) view.findViewById(R.id.listView);
        optionsListView = (ListView) view.findViewById(R.id.optionsListView);
        optionsListView.setOnItemClickListener(this);
        sortButton = (ImageView) view.findViewById(R.id.sortButton);
        sortButton.setOnClickListener(this);
        sortButton.setVisibility(View.GONE);
        total = (TextView) view.findViewById(R.id.total);
        used_24h = (TextView) view.findViewById(R.id.used_24h);
        used_week = (TextView) view.findViewById(R.id.used_week);
        used_month = (TextView) view.findViewById(R.id.used_month);
        lastLine = view.findViewById(R.id.lastLine);
        lastLineDivider = view.findViewById(R.id.lastLineDivider);
        descText = (TextView) view.findViewById(R.id.desc);
        selectedSortOption = (ViewGroup) view.findViewById(R.id.selectedSortOption);
        headerDivider = view.findViewById(R.id.headerDivider);

        selectedSortOption.setOnClickListener(this);

        chartBottomMargin = getResources().getDimension(R.dimen.chart_bottom_margin);
        cleanerInfoMinHeight = getResources().getDimension(R.dimen.cleaner_info_min_height);
        // Both margins read the same dimension. chartMargin scales the pie chart's bottom margin,
        // while chartBottomMargin bounds the container height.
        chartMargin = getResources().getDimension(R.dimen.chart_bottom_margin);

        piChart.setOnClickListener(this);

        // This initial load only stores the list. No adapter is built here; the list is shown only
        // after scan and endScan.
        final AsyncTask<Void, Void, List<Contact>> task = new AsyncTask<Void, Void, List<Contact>>() {
            @Override
            protected void onPostExecute(List<Contact> contacts) {

                ConversationsFragment.this.contacts = contacts;


            }

            @Override
            protected List<Contact> doInBackground(Void... params) {
                List<Contact> contacts = ConversationsManager.getContacts(activity);
                return contacts;
            }
        };
        // Below API 11 the plain execute path is used. From API 11 the task is sent to the thread
        // pool so it does not queue behind other serial tasks.
        if (Build.VERSION.SDK_INT < 11)
            task.execute();
        else {
            // On API 19 and above the last stats line and its divider are hidden.
            if (Build.VERSION.SDK_INT >= 19) {
                lastLine.setVisibility(View.GONE);
                lastLineDivider.setVisibility(View.GONE);
            }
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        // The clean button belongs to the activity's layout, so it is looked up through the
        // activity rather than the inflated view.
        bindCleanButton();

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The pie chart starts its idle effect once the activity exists, inviting the first tap
        // that triggers scan.
        piChart.startBlinging();

    }


    /**
     * Puts the pie chart back into its scan prompt: the idle effect plus the scan and tap-here
     * texts.
     */
    public void showAnalyse() {
        piChart.startBlinging();
        piChart.setText(getString(R.string.scan));
        piChart.setSecondaryText(getString(R.string.tap_here));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    /**
     * Grows or shrinks the container from its current measured height to the fragment view's full
     * height. The duration is 200000 divided by speed, with a floor of 100 ms: speed 1000 gives
     * 200 ms and speed 700 gives 285 ms. The floor applies only for speeds above 2000. The pie
     * chart becomes clickable again at the start.
     */
    private void animateDropDown(float speed) {
        final DropDownAnim anim = new DropDownAnim(container, container.getMeasuredHeight(), getView().getMeasuredHeight());
        anim.setDuration(Math.max((long)(200000.0 / speed), 100));
        anim.setInterpolator(new AccelerateInterpolator());
        container.startAnimation(anim);
        piChart.setClickable(true);
    }

    /**
     * Looks up the clean button again on every call and re-registers this fragment as its
     * listener, so handlers that run after the activity's views change still act on the current
     * button.
     */
    final void bindCleanButton() {
        cleanButton = activity.findViewById(R.id.clean);
        cleanButton.setOnClickListener(this);
    }

    /**
     * Rebinds before disabling so the currently attached button is the one disabled.
     */
    private void disableCleanButton() {
        bindCleanButton();
        cleanButton.setEnabled(false);
    }
    /**
     * The clean button is enabled only when all hold: nothing is running, the options list has an
     * adapter with at least one checked item, a contact is selected, a scan has happened, and the
     * options list is visible.
     */
    public void selected() {
        Log.i("ConversationsFragment", "Apps selected");
        Log.i("ConversationsFragment", "isWorking=" + working);
        Log.i("ConversationsFragment", "isFirstScan=" + firstScan);
        bindCleanButton();
        cleanButton.setEnabled(!working && listView.getAdapter() != null && isAnyAppChecked()
                && contactSelected && !firstScan && listView.getVisibility() == View.VISIBLE);
    }

    // Shows the counts of the last cleaned logs in the stats texts.
    private void updateStats() {
        total.setText(String.valueOf(conversationsLogs.conversationsCount));
        used_24h.setText(String.valueOf(conversationsLogs.callsCount + conversationsLogs.smsCount));
        used_week.setText(String.valueOf(conversationsLogs.callsCount));
        used_month.setText(String.valueOf(conversationsLogs.smsCount));
    }

    /**
     * Animates a view's height linearly between two values. On every frame it also fades the stats
     * texts and slides the pie chart in step with the same progress, so all three stay in sync.
     */
    public class DropDownAnim extends Animation {

        private final int fromHeight;
        private final int toHeight;
        private final View view;

        public DropDownAnim(View v, int fromHeight, int toHeight) {
            this.view = v;
            this.fromHeight = fromHeight;
            this.toHeight = toHeight;
        }

        /**
         * Both branches give the same linear interpolation from fromHeight to toHeight. For
         * example, from 500 to 100 at time 0.25 the height is 100 + 400 × 0.75 = 400, and from 100
         * to 500 at time 0.5 it is 300.
         */
        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            int newHeight;
            if (fromHeight <= toHeight) {

                newHeight = fromHeight + (int) ((toHeight - fromHeight) * interpolatedTime);
                view.getLayoutParams().height = newHeight;
                view.requestLayout();
            } else {
                newHeight = toHeight + (int)((fromHeight - toHeight) * (1 - interpolatedTime));
                view.getLayoutParams().height = newHeight;
                view.requestLayout();
            }

            // Progress is 0 when the height equals chartBottomMargin and 1 at the fragment view's
            // full height. For example, with a margin of 100 and a view height of 900, a height of
            // 500 gives 0.5.
            float progress = (newHeight - chartBottomMargin) / (getView().getMeasuredHeight() - chartBottomMargin);
            // The stats texts stay invisible for the first half of the progress, then fade in
            // linearly. Progress 0.75 gives alpha 0.5, or 127 on the pre-API-11 path, which goes
            // through CleanerFragment.onSetAlpha.
            if (Build.VERSION.SDK_INT >= 11)
                textStatsLayout.setAlpha(progress >= 0.5 ? 2 * progress - 1 : 0);
            else
                CleanerFragment.onSetAlpha(progress >= 0.5 ? (int)(255 * (2 * progress - 1)) : 0, textStatsLayout);
            // As progress goes from 0 to 1, the pie chart's bottom margin grows to chartMargin and
            // its left margin shrinks to 0. With a view width of 1020 and progress 0.5, the left
            // margin is 1020 / 1.7 × 0.5 = 300.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) piChart.getLayoutParams();
            layoutParams.bottomMargin = (int)(chartMargin * progress);
            layoutParams.leftMargin = (int)((getView().getMeasuredWidth() / 1.7f) * (1 - progress));
            layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            piChart.requestLayout();


        }

        /**
         * Returning true tells the animation framework that this animation changes the view's
         * bounds, since it resizes the view on every frame.
         */
        @Override
        public boolean willChangeBounds() {
            return true;
        }
    }

    /**
     * Handles the pie chart (start a scan), the sort button, the selected-contact header (back to
     * the contact list), and the activity's clean button.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.pi_chart:
                Log.i("ConversationsFragment", "pi_chart clicked");
                AnalyticsUtils.sendUIClickEvent(((TheCleanerApp) activity.getApplication()), "scan");
                scan();
                break;

            case R.id.sortButton:
                Log.i("ConversationsFragment", "sortButton clicked");
                // The tag holds the direction of the last sort. It is null after a contact is
                // tapped or before any sort.
                final Boolean descending = (Boolean) sortButton.getTag();

                // A tag of true sorts the contacts A to Z by lower-cased name. Null or false sorts
                // Z to A. The tag is then flipped, so the first click gives Z to A and the next
                // gives A to Z.
                if (descending != null && descending)
                    Collections.sort(contacts, new Comparator<Contact>() {
                        @Override
                        public int compare(Contact lhs, Contact rhs) {
                            return lhs.getName().toLowerCase(Locale.getDefault()).compareTo(rhs.getName().toLowerCase(
                                    Locale.getDefault()));
                        }
                    });
                else
                    Collections.sort(contacts, new Comparator<Contact>() {
                        @Override
                        public int compare(Contact lhs, Contact rhs) {
                            return rhs.getName().toLowerCase(Locale.getDefault())
                                    .compareTo(lhs.getName().toLowerCase(Locale.getDefault()));
                        }
                    });

                // Stores the opposite direction: null or false becomes true, and true becomes
                // false.
                sortButton.setTag(descending == null || !descending);
                Animation anim;
                ((BaseAdapter)optionsListView.getAdapter()).notifyDataSetChanged();
                if (descending != null && descending) {
                    anim = AnimationUtils.loadAnimation(activity, R.anim.rotate_180_reverse);
                } else {
                    anim = AnimationUtils.loadAnimation(activity, R.anim.rotate_180);
                }
                // A zero duration makes the arrow take its rotated or reversed pose at once
                // instead of animating.
                anim.setDuration(0);

                sortButton.startAnimation(anim);

                break;

            // Returns from one contact's options to the contact list. It restores the list
            // visibility, collapses the container to chartBottomMargin, disables the clean button,
            // and clears every check in the options list.
            case R.id.selectedSortOption:
                Log.i("ConversationsFragment", "selectedSort Optionclicked");

                contactSelected = false;
                selectedSortOption.setVisibility(View.GONE);
                headerDivider.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                optionsListView.setVisibility(View.VISIBLE);
                sortButton.clearAnimation();
                sortButton.setVisibility(View.VISIBLE);
                cleanButton.setEnabled(false);
                container.getLayoutParams().height = (int) chartBottomMargin;
                container.requestLayout();
                descText.setText(R.string.conversations_desc);
                ((AppsAdapter) listView.getAdapter()).uncheckAllApps();
                // Re-marks the contact that was open, then redraws the contact list to show it.
                selectedContact.setSelected(true);
                contactsAdapter.notifyDataSetChanged();
                break;

            // Starts deleting the checked categories. The pie chart's click listener is removed
            // first so no scan can start until onPostExecute restores it.
            case R.id.clean:
                Log.i("ConversationsFragment", "clean clicked");
                AnalyticsUtils.sendUIClickEvent(((TheCleanerApp) activity.getApplication()), "clean");

                disableCleanButton();
                working = true;

                cleanButton.clearAnimation();
                piChart.setWheelSize((int) getResources().getDimension(R.dimen.margin_normal));
                // The current headline moves into the secondary text while the pie chart shows the
                // cleaning label.
                piChart.setSecondaryText(piChart.getText());
                piChart.setText(getString(R.string.cleaning));
                piChart.setOnClickListener(null);

                // Expands the container to full height only when it is not already there, taking
                // 200 ms at speed 1000.
                if (container.getMeasuredHeight() < getView().getMeasuredHeight()) {
                    animateDropDown(1000);
                }

                final long timeInMillis = System.currentTimeMillis();

                // For each checked option, this fetches the shared logs for its type and contact,
                // then deletes those ids in one resolver call.
                AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected Void doInBackground(Void... params) {
                        List<App> checkedApps = AppsAdapter.getCheckedApps(listView.getAdapter());

                        for(App app : checkedApps) {
                            // Each iteration overwrites the shared field, so updateStats later
                            // reports the counts of the last option only.
                            conversationsLogs = ConversationsManager.getSharedLogs(
                                    ((ConversationCleanOptionApp)app).getType(),
                                    ((ConversationCleanOptionApp)app).getContact());
                            // Builds one placeholder per id plus a matching argument array. For
                            // ids 4, 7 and 9 it yields "_id IN (?,?,?)" with arguments "4", "7",
                            // "9", keeping the ids out of the SQL text.
                            String where = "_id IN (";
                            String[] args = new String[conversationsLogs.ids.size()];
                            int i = 0;
                            for(Integer id : conversationsLogs.ids) {
                                if (i < conversationsLogs.ids.size() - 1)
                                    where += "?,";
                                else
                                    where += "?";
                                args[i++] = String.valueOf(id);
                            }
                            where += ")";
                            // call ids are the call log's, the others the messages'
                            activity.getContentResolver().delete(
                                    ((ConversationCleanOptionApp) app).getType()
                                            <= ConversationCleanOptionApp.MISSED_CALLS_TYPE
                                            ? CallLog.Calls.CONTENT_URI : ConversationsManager.SMS_URI,
                                    where,
                                    args);
                        }
                        return null;
                    }

                    // Runs on the main thread after the deletes. It reports the elapsed time,
                    // refreshes the stats if any logs were fetched, then resets the screen.
                    @Override
                    protected void onPostExecute(Void aVoid) {
                        AnalyticsUtils.sendCleanConversationsTime(((TheCleanerApp) activity.getApplication()),
                                System.currentTimeMillis() - timeInMillis);
                        if (conversationsLogs != null)
                            updateStats();
                        // The Runnable is run directly, not posted, so its body executes right
                        // here on the main thread.
                        new Runnable() {
                            @Override
                            public void run() {
                                piChart.setProgress(0);
                                piChart.setOnClickListener(ConversationsFragment.this);
                                listView.setVisibility(View.GONE);
                                // The clean button is rebound only when its tag holds the Integer
                                // 13. Any other tag, or no tag, leaves it as is.
                                Integer level = (Integer) cleanButton.getTag();
                                boolean noClean = level == null || level != 13;
                                if (!noClean)
                                    bindCleanButton();
                                firstScan = false;
                                // Clearing working here lets a new scan start and lets selected
                                // enable the clean button again.
                                working = false;
                                ((BaseActivity) activity).onCleanFinished();

                                AnalyticsUtils.sendScreenName(getActivity(), "Conversations Cleaned");

                                piChart.setVisibility(View.GONE);
                                sortButton.setVisibility(View.VISIBLE);
                                barChart.setVisibility(View.VISIBLE);
                                textStatsLayout.setVisibility(View.GONE);
                                // Goes back to the contact list through the header click handler
                                // when a contact is still selected.
                                onBackPressed();
                            }
                        }.run();
                    }
                };

                // Same version split as the scan task. The activity is told about the click right
                // after the task is queued, without waiting for it to finish.
                if (Build.VERSION.SDK_INT < 11)
                    task.execute();
                else
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                ((BaseActivity) activity).onCleanButtonClicked();
                break;
        }
    }

    /**
     * Returns true when a contact's options were open and have been closed. Returns false
     * otherwise, so the caller can handle Back itself.
     */
    public boolean onBackPressed() {
        boolean handled = true;
        if (contactSelected)
            selectedSortOption.performClick();
        else
            handled = false;
        return handled;
    }
    int selectionIndex;
    /**
     * Does nothing while a scan or clean is running. Otherwise it resets the screen to the contact
     * list in a scanning state, loads the contacts in the background, and expands the container at
     * speed 700, which gives 285 ms.
     */
    @SuppressLint("NewApi")
    public void scan() {
        Log.i("ConversationsFragment", "scan");
        if (!working) {
            ((BaseActivity) activity).onScanButtonClicked();
            working = true;
            firstScan = false;

            piChart.setShowTrace1(false);
            disableCleanButton();
            optionsListView.setVisibility(View.VISIBLE);
            selectedSortOption.setVisibility(View.GONE);
            headerDivider.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            sortButton.clearAnimation();
            // INVISIBLE rather than GONE keeps the sort button's space in the layout during the
            // scan.
            sortButton.setVisibility(View.INVISIBLE);
            piChart.setVisibility(View.VISIBLE);
            textStatsLayout.setVisibility(View.VISIBLE);
            barChart.setVisibility(View.GONE);
            // The pie chart shows a quarter of its progress as the scanning indicator.
            piChart.setProgress(0.25f);
            piChart.setText(getString(R.string.scanning));
            piChart.setSecondaryText(getString(R.string.three_dots));
            descText.setText(R.string.conversations_desc);

            final long timeInMillis = System.currentTimeMillis();
            final AsyncTask<Void, Void, List<Contact>> task = new AsyncTask<Void, Void, List<Contact>>() {
                @Override
                protected void onPostExecute(List<Contact> contacts) {
                    AnalyticsUtils.sendScanConversationsTime(((TheCleanerApp) activity.getApplication()),
                            System.currentTimeMillis() - timeInMillis);

                    ConversationsFragment.this.contacts = contacts;

                    working = false;

                    // endScan is reached only through this listener's repeat callback on whatever
                    // animation the pie chart carries when loading finishes. The results therefore
                    // appear when that animation repeats, not at once.
                    Animation animation = piChart.getAnimation();
                    if (animation != null)
                        animation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {


                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                                endScan();
                            }
                        });
                }

                // Runs on the main thread before the background load and starts the spinning wheel
                // that the listener above hooks into.
                @Override
                protected void onPreExecute() {

                    piChart.startInfiniteSpin();
                }

                // Stores the loaded list in the field from the background thread and also returns
                // it to onPostExecute, which stores it again.
                @Override
                protected List<Contact> doInBackground(Void... params) {
                    ConversationsFragment.this.contacts = ConversationsManager.getContacts(activity);
                    return ConversationsFragment.this.contacts;
                }
            };

            if (Build.VERSION.SDK_INT < 11)
                task.execute();
            else
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            animateDropDown(700);
        }
    }


    ListView listView;
    private View lastLine;
    private View lastLineDivider;
    private ListView optionsListView;
    ImageView sortButton;
    private ViewGroup container;
    TextView total, used_24h, used_week, used_month;
    private TextView descText;
    ViewGroup selectedSortOption;

    /**
     * Shows the scanned contacts in the options list, stops the spin, and after the pie chart's
     * progress animation ends chains three animations: the container collapses, the pie chart
     * fades out, and the bar chart slides in.
     */
    public void endScan() {
        contactsAdapter = new ContactsAdapter(activity, contacts);
        optionsListView.setAdapter(contactsAdapter);

        piChart.stopAnimation();

        // The listener's end callback drives the next steps, so nothing below it runs until this
        // progress animation finishes.
        piChart.smoothProgressTo(
                0,
                -1,
                0,
                new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        // Shrinks the container from its current height down to chartBottomMargin.
                        DropDownAnim anim = new DropDownAnim(container, container.getMeasuredHeight(), (int) chartBottomMargin);
                        // The max expression always resolves to 285 ms. Together with the 200 ms
                        // start offset, the collapse ends about 485 ms after this point.
                        anim.setDuration(Math.max(285, 100));
                        anim.setStartOffset(STANDARD_INTERVAL);
                        anim.setInterpolator(new DecelerateInterpolator());
                        container.startAnimation(anim);
                        piChart.setClickable(false);

                        AnalyticsUtils.sendScreenName(getActivity(), "Conversations Scanned");

                        // When the fade-out ends, the pie chart is removed from the layout and the
                        // sort button is shown only if the scan found at least one contact.
                        final Animation piOut = AnimationUtils.loadAnimation(activity, R.anim.log_fade_out);
                        piOut.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                piChart.setVisibility(View.GONE);
                                if (contacts.size() > 0)
                                    sortButton.setVisibility(View.VISIBLE);
                                else
                                    sortButton.setVisibility(View.INVISIBLE);
                                // Same tag check as after a clean: only a tag of 13 causes a
                                // rebind.
                                Integer level = (Integer) cleanButton.getTag();
                                boolean noClean = level == null || level != 13;
                                if (!noClean)
                                    bindCleanButton();
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });

                        // The running animation is cleared so the fade-out replaces it instead of
                        // competing with it.
                        piChart.clearAnimation();
                        piChart.setAnimation(piOut);
                        container.invalidate();
                        // The bar chart slides in over 300 ms after a 300 ms delay. It becomes
                        // visible in onAnimationStart, so it stays hidden during the delay.
                        Animation barIn = AnimationUtils.loadAnimation(activity, R.anim.slide_in);
                        barIn.setDuration(STANDARD_DURATION);
                        barIn.setStartOffset(STANDARD_DURATION);
                        barIn.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                barChart.setVisibility(View.VISIBLE);

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        barChart.startAnimation(barIn);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                }
        );
    }

    /**
     * From API 14 this opens the system uninstall screen for the package. On older versions it
     * falls back to the app's details screen.
     */
    public void uninstallApp(String packageName) {
        System.currentTimeMillis();
        if (Build.VERSION.SDK_INT >= 14) {
            Uri packageURI = Uri.parse("package:" + packageName);
            Intent uninstallIntent =
                    new Intent(Intent.ACTION_UNINSTALL_PACKAGE, packageURI);
            startActivity(uninstallIntent);
        } else {
            showAppDetails(packageName);
        }
    }

    /**
     * Opens the system screen for one app's details and picks the mechanism by API level.
     */
    @SuppressLint("InlinedApi")
    public void showAppDetails(String packageName) {
        final int apiLevel = Build.VERSION.SDK_INT;
        Intent intent = new Intent();
        // From API 9 the public settings action with a package: URI is used.
        if (apiLevel >= 9) { // 2.3 and above
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.parse("package:" + packageName);
            intent.setData(uri);
        } else { // below 2.3
            // On API 8 the package name goes under the extra key "pkg", and below that under the
            // longer key, always targeting the settings app's details activity explicitly.
            final String appPkgName = (apiLevel == 8 ? "pkg"
                    : "com.android.settings.ApplicationPkgName");
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings",
                    "com.android.settings.InstalledAppDetails");
            intent.putExtra(appPkgName, packageName);
        }
        startActivity(intent);
    }

    /**
     * Opens one contact. It shows the contact's photo and name in the header, collapses the
     * container to cleanerInfoMinHeight, hides the contact list, and fills the options list with
     * one checkable option per category that has at least one entry.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


        Contact contact = contactsAdapter.getItem(position);

        this.selectedContact = contact;
        contactSelected = true;

        container.getLayoutParams().height = (int) cleanerInfoMinHeight;
        container.requestLayout();
        selectedSortOption.setVisibility(View.VISIBLE);
        headerDivider.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        optionsListView.setVisibility(View.GONE);
        sortButton.clearAnimation();
        sortButton.setVisibility(View.INVISIBLE);
        // Resetting the tag means the next sort of the contact list starts Z to A.
        sortButton.setTag(null);
        ImageView icon = (ImageView) selectedSortOption.findViewById(R.id.icon);
        TextView name = (TextView) selectedSortOption.findViewById(R.id.name);
        // The photo is resized to a square box and center-cropped, then rounded with half the box
        // size. The default contact picture is the placeholder.
        int size = (int) getResources().getDimension(R.dimen.box);
        Picasso.with(activity).load(contact.getPhotoUri()).transform(new RoundedTransformation(size / 2, 0))
                .resize(size, size).centerCrop()
                .placeholder(ConversationsManager.getContactDefaultPhotoRes(activity)).into(icon);
        name.setText(contact.getName());


        // Categories with no entries get no option. A contact with only received messages, for
        // example, gets a single option of type 3.
        List<App> apps = new ArrayList<App>();

        if (contact.getIncomingCalls().size() > 0) {
            ConversationCleanOptionApp incomingCalls = new ConversationCleanOptionApp();
            incomingCalls.setName(getActivity().getString(R.string.incoming_calls));
            incomingCalls.setType(0);
            incomingCalls.setIconRes(ConversationsManager.getCallsIconRes(activity));
            incomingCalls.setContact(contact);
            apps.add(incomingCalls);
        }

        if (contact.getOutgoingCalls().size() > 0) {
            ConversationCleanOptionApp outgoingCalls = new ConversationCleanOptionApp();
            outgoingCalls.setName(getActivity().getString(R.string.outgoing_calls));
            outgoingCalls.setType(1);
            outgoingCalls.setIconRes(ConversationsManager.getCallsIconRes(activity));
            outgoingCalls.setContact(contact);
            apps.add(outgoingCalls);
        }

        if (contact.getMissedCalls().size() > 0) {
            ConversationCleanOptionApp missedCalls = new ConversationCleanOptionApp();
            missedCalls.setName(getActivity().getString(R.string.missed_calls));
            missedCalls.setType(2);
            missedCalls.setIconRes(ConversationsManager.getCallsIconRes(activity));
            missedCalls.setContact(contact);
            apps.add(missedCalls);
        }

        if (contact.getReceivedSMSs().size() > 0) {
            ConversationCleanOptionApp incomingSMSs = new ConversationCleanOptionApp();
            incomingSMSs.setName(getActivity().getString(R.string.received_sms));
            incomingSMSs.setType(3);
            incomingSMSs.setIconRes(ConversationsManager.getSMSIconRes(activity));
            incomingSMSs.setContact(contact);
            apps.add(incomingSMSs);
        }

        if (contact.getSendSMSs().size() > 0) {
            ConversationCleanOptionApp outgoingSMSs = new ConversationCleanOptionApp();
            outgoingSMSs.setName(getActivity().getString(R.string.sent_sms));
            outgoingSMSs.setType(4);
            outgoingSMSs.setIconRes(ConversationsManager.getSMSIconRes(activity));
            outgoingSMSs.setContact(contact);
            apps.add(outgoingSMSs);
        }
        if (contact.getDraftSMSs().size() > 0) {
            ConversationCleanOptionApp draftSMSs = new ConversationCleanOptionApp();
            draftSMSs.setName(getActivity().getString(R.string.draft_failed_sms));
            draftSMSs.setType(5);
            draftSMSs.setIconRes(ConversationsManager.getSMSIconRes(activity));
            draftSMSs.setContact(contact);
            apps.add(draftSMSs);
        }
        // The fragment passes itself as the IAppChecked callback, so each check change re-runs
        // checkIfCanUninstall.
        appsAdapter = new AppsAdapter(activity, apps, this);
        listView.setAdapter(appsAdapter);

        // No option starts checked here, which normally leaves the clean button disabled until the
        // user checks one.
        checkIfCanUninstall();
        descText.setText(R.string.conversations_desc_2);
    }

    /**
     * Called by AppsAdapter when an option's check state changes. It re-evaluates the clean
     * button.
     */
    @Override
    public void appChecked(App app) {
        checkIfCanUninstall();
    }

    /**
     * Enables the clean button exactly when at least one option is checked. Unlike selected, it
     * ignores the working and firstScan flags.
     */
    public void checkIfCanUninstall() {
        boolean checked = isAnyAppChecked();
        cleanButton.setEnabled(checked);
    }

    /**
     * Returns false when the options list has no adapter or no checked option. The cast assumes
     * the adapter is an AppsAdapter whose getApps returns a List.
     */
    public boolean isAnyAppChecked() {
        int checkedFlag = 0;
        ListAdapter adapter = listView.getAdapter();
        if (adapter != null) {
            List<App> hived = (List<App>) ((AppsAdapter) adapter).getApps();
            // ORs 1 into the flag for each checked item. For example, checks false, true and false
            // leave the flag at 1, so the result is true.
            for (int i = 0; i < hived.size(); i++)
                checkedFlag |= (hived.get(i).isChecked() ? 1 : 0);
        }

        return (checkedFlag & 1) != 0;
    }
}
