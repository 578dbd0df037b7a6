/*
 * Wraps a ListView in a FrameLayout that switches between a full-screen spinner, a full-screen
 * error panel and the list itself, plus a list footer with its own spinner and error row for
 * loading further pages. One State value drives both displays: setState stores it and updateView
 * picks the full-screen variant when the adapter is missing or empty, and the footer variant when
 * it has rows. Scroll callbacks call loadMoreIfNeeded when the last row is reached during a
 * scroll; that moves to LOADING and calls the OnLoadMoreListener. Further loads stay blocked until
 * the owner calls setIdle, finishLoadMore or showError, and error displays and retry presses are
 * sent as analytics events.
 */
package com.ironsource.mobilcore.discovery.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ironsource.mobilcore.R;
import com.ironsource.mobilcore.discovery.DiscoveryApplication;
import com.ironsource.mobilcore.discovery.analytics.ga.GaTracker;
import com.ironsource.mobilcore.discovery.utils.NetworkUtils;
import com.ironsource.mobilcore.discovery.utils.Logger;

public class LoadMoreListView extends FrameLayout implements AbsListView.OnScrollListener {

    private ListView listView;
    private ViewGroup listContainer;
    private RelativeLayout footerView;
    /**
     * External listener; onScroll forwards to it only when the rows do not all fit on screen,
     * while scroll-state changes are always forwarded.
     */
    private AbsListView.OnScrollListener scrollListener;
    private OnLoadMoreListener loadMoreListener;
    private ProgressBar footerProgress;
    private BaseAdapter adapter;
    private View footerErrorLayout;
    private TextView footerErrorText;
    /**
     * Gate checked by loadMoreIfNeeded; init sets it to true, so automatic loading is on unless
     * disableLoadMore is called.
     */
    private boolean loadMoreEnabled;
    /**
     * Last state from onScrollStateChanged; it starts at 0, which is SCROLL_STATE_IDLE, so
     * onScroll calls before any scroll gesture never trigger a load.
     */
    private int scrollState;
    private View footerRetryButton;
    private View fullScreenProgress;
    private View fullScreenError;
    private TextView fullScreenErrorMessage;
    private View fullScreenRetryButton;

    enum State {
        LOADING, ERROR_NETWORK, ERROR_GENERIC, IDLE
    }

    public interface OnLoadMoreListener {
        public void onLoadMore();
    }

    /**
     * Starts as null, so loadMoreIfNeeded does nothing until showLoading, showError, setIdle or
     * finishLoadMore has set a state.
     */
    private State state;

    /**
     * Every transition redraws at once through updateView, so callers never refresh the views
     * themselves.
     */
    private synchronized void setState(State newState) {
        if (Logger.isLoggable(256))
            Logger.log("from:" + getState() + " , to:" + newState);
        state = newState;
        updateView();
    }

    private State getState() {
        return state;
    }

    public LoadMoreListView(Context context) {
        super(context);
        init(context, null);
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setPadding(0, 0, 0, 0);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // On by default; disableLoadMore can turn it off later.
        enableLoadMore();

        /** initialize layout variables */
        footerView = (RelativeLayout) inflater
                .inflate(R.layout.listview_footer_load_more, listView, false);
        footerProgress = (ProgressBar) footerView
                .findViewById(R.id.listViewLoadMore_progressBar);
        footerErrorLayout = footerView
                .findViewById(R.id.listViewLoadMore_errorLayout);
        footerRetryButton = footerView
                .findViewById(R.id.listViewLoadMore_retryButtonTV);
        footerErrorText = (TextView) footerView
                .findViewById(R.id.listViewLoadMore_errorTV);

        // Inflated with this as parent only to get layout params; they are attached below by
        // addView.
        fullScreenProgress = inflater.inflate(R.layout.listview_full_screen_progress, this, false);
        fullScreenError = inflater.inflate(R.layout.component_loading_error, this, false);
        fullScreenErrorMessage = (TextView) fullScreenError.findViewById(R.id.loadingError_message);
        fullScreenRetryButton = fullScreenError.findViewById(R.id.loadingError_retryButton);

        listContainer = (ViewGroup) inflater
                .inflate(R.layout.component_listview_container, this, false);
        listView = (ListView) listContainer.findViewById(R.id.loadMoreListView_listView);

        // Must run after the list and footer exist, because it pads them and may add an empty view
        // to listContainer.
        applyAttributes(context, attrs, inflater);

        // Before any state is set, only the full-screen spinner is shown.
        fullScreenProgress.setVisibility(VISIBLE);
        fullScreenError.setVisibility(GONE);
        listContainer.setVisibility(GONE);
        addView(fullScreenProgress);
        addView(fullScreenError);
        addView(listContainer);
        hideFooterState();

        // Added before any setAdapter call, which older ListView versions require for footers.
        listView.addFooterView(footerView);

        footerRetryButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Resets to IDLE first, because loadMoreIfNeeded only acts in IDLE; it then
                // re-checks the enabled flag and the network.
                LoadMoreListView.this.setIdle();
                loadMoreIfNeeded();
                trackLazyLoadRetry();
            }
        });

        fullScreenRetryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the footer retry, this skips the IDLE and enabled checks and always calls
                // the listener.
                retryLoad();
                trackFullScreenRetry();
            }
        });

        listView.setOnScrollListener(this);
    }

    /**
     * {@inheritDoc}
     *
     * @see android.widget.AbsListView.OnScrollListener#onScroll(android.widget.AbsListView, int, int,
     * int)
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // The footer row is part of totalItemCount, so this holds when every row and the footer
        // fit on screen; the footer is hidden and the external listener is not called.
        if (visibleItemCount == totalItemCount) { // no place for the spinner
            hideFooterState();
        } else {
            // Example: firstVisibleItem 10 and visibleItemCount 5 with totalItemCount 15 gives 15
            // >= 15, so the end is reached.
            boolean loadMore =
                    firstVisibleItem + visibleItemCount >= totalItemCount;

            // Requires an active touch scroll or fling, so onScroll calls made during layout while
            // idle do not start a load.
            if (loadMore && scrollState != SCROLL_STATE_IDLE) {
                loadMoreIfNeeded();
            }

            if (scrollListener != null) {
                scrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
                        totalItemCount);
            }
        }
    }

    /**
     * <p>
     * {@inheritDoc}<br />
     *
     * @see android.widget.AbsListView.OnScrollListener#onScrollStateChanged(android.widget.AbsListView,
     * int)
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;

        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    /**
     * Sets listener to scroll events in the {@link ListView}.
     *
     * @param l the listener
     */
    public void setOnScrollListener(AbsListView.OnScrollListener l) {
        scrollListener = l;
    }

    /**
     * Sets listener to load more events in the {@link ListView}.
     *
     * @param l the listener
     */
    public void setOnLoadMoreListener(OnLoadMoreListener l) {
        loadMoreListener = l;
    }

    /** Shows the loading state, or a network error when there is no network. */
    public void showLoading() {
        // With no network it goes straight to the network error instead of showing a spinner.
        if (NetworkUtils.isNetworkAvailable()) {
            setState(State.LOADING);
        } else {
            setState(State.ERROR_NETWORK);
        }
    }

    /**
     * Shows an error state from which the user can try to load again.
     */
    public void showError() {
        // Picks the generic or network error text, depending on whether the device is connected.
        if (NetworkUtils.isConnected()) {
            setState(State.ERROR_GENERIC);
        } else {
            setState(State.ERROR_NETWORK);
        }
    }

    /** Switches to the idle state. */
    public void setIdle() {
        setState(State.IDLE);
    }

    /** Switches to the idle state and hides the footer. */

    public void finishLoadMore() {
        // setIdle hides the footer widgets only when the adapter has rows; this call also hides
        // them when it is empty, since the full-screen branch leaves the footer alone.
        setIdle();
        hideFooterState();
    }

    /**
     * Enables the automatic loading of more records when the list approaches the end of the data
     * set. (Is enabled by default)
     */
    public void enableLoadMore() {
        loadMoreEnabled = true;
    }

    /**
     * Disables the automatic loading of more records when the list approaches the end of the data
     * set. (Is enabled by default)
     */
    public void disableLoadMore() {
        // Enabling again does not redraw the footer; it reappears on the next state change.
        loadMoreEnabled = false;
        hideFooterState();
    }

    public boolean hasItems() {
        // Counts adapter rows only, not the footer; updateView uses it to choose between
        // full-screen and footer displays.
        return adapter != null && adapter.getCount() > 0;

    }

    public ListView getListView() {
        return listView;
    }

    /**
     * Does not redraw; the display follows the new data only at the next state change.
     */
    public void setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
        listView.setAdapter(this.adapter);
    }

    public void setEmptyView(View emptyView) {
        // Placing the empty view inside listContainer shows and hides it with the list; ListView
        // itself swaps between list and empty view by adapter emptiness.
        listContainer.addView(emptyView, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        listView.setEmptyView(emptyView);
    }

    private void updateView() {
        if (hasItems()) {
            showLazyLoadingState();
        } else {
            showFullScreenState();
        }
    }

    /**
     * Also reveals the list container, in case a full-screen spinner or error was showing before
     * the first rows arrived.
     */
    private void showLazyLoadingState() {
        showContentContainer();
        State currentState = getState();
        switch (currentState) {
            case LOADING:
                footerProgress.setVisibility(View.VISIBLE);
                footerErrorLayout.setVisibility(View.GONE);
                break;
            case ERROR_GENERIC:
                String genericErrorText =
                        DiscoveryApplication.getAppContext().getString(R.string.error_generic);
                footerErrorText.setText(genericErrorText);
                footerProgress.setVisibility(View.GONE);
                footerErrorLayout.setVisibility(View.VISIBLE);
                // Sent each time an error state is entered while rows are shown.
                trackLazyLoadError();
                break;
            case ERROR_NETWORK:
                String networkErrorText =
                        DiscoveryApplication.getAppContext().getString(R.string.error_network);
                footerErrorText.setText(networkErrorText);
                footerProgress.setVisibility(View.GONE);
                footerErrorLayout.setVisibility(View.VISIBLE);
                trackLazyLoadError();
                break;
            case IDLE:
                footerProgress.setVisibility(View.GONE);
                footerErrorLayout.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Used while the adapter has no rows; IDLE here shows the list container, so a set empty view
     * becomes visible.
     */
    private void showFullScreenState() {
        State currentState = getState();
        switch (currentState) {
            case LOADING:
                fullScreenProgress.setVisibility(VISIBLE);
                listContainer.setVisibility(GONE);
                fullScreenError.setVisibility(GONE);
                break;
            case ERROR_GENERIC:
                String genericErrorText = DiscoveryApplication.getAppContext().getString(R.string.error_generic);
                fullScreenErrorMessage.setText(genericErrorText);
                fullScreenProgress.setVisibility(GONE);
                listContainer.setVisibility(GONE);
                fullScreenError.setVisibility(VISIBLE);
                trackFullScreenError();
                break;
            case ERROR_NETWORK:
                String networkErrorText = DiscoveryApplication.getAppContext().getString(R.string.error_network);
                fullScreenErrorMessage.setText(networkErrorText);
                fullScreenProgress.setVisibility(GONE);
                listContainer.setVisibility(GONE);
                fullScreenError.setVisibility(VISIBLE);
                trackFullScreenError();
                break;
            case IDLE:
                showContentContainer();
                break;
            default:
                break;
        }
    }

    private void showContentContainer() {
        fullScreenProgress.setVisibility(GONE);
        listContainer.setVisibility(VISIBLE);
        fullScreenError.setVisibility(GONE);
    }

    private void hideFooterState() {
        footerProgress.setVisibility(View.GONE);
        footerErrorLayout.setVisibility(View.GONE);
    }

    /**
     * Each dimension uses -1 to mean unset, keeping the current padding for that side; the uniform
     * padding is applied first and single sides then override it, so padding 8 and paddingTop 16
     * give left 8, top 16, right 8, bottom 8.
     */
    private void applyAttributes(Context context, AttributeSet attrs,
                                 LayoutInflater inflater) {
        if (attrs != null) {
            TypedArray a =
                    context.obtainStyledAttributes(attrs,
                            R.styleable.LoadMoreListView);

            int padding =
                    a.getDimensionPixelSize(
                            R.styleable.LoadMoreListView_padding, -1);
            int paddingBottom =
                    a.getDimensionPixelSize(
                            R.styleable.LoadMoreListView_paddingBottom, -1);
            int paddingTop =
                    a.getDimensionPixelSize(
                            R.styleable.LoadMoreListView_paddingTop, -1);
            int paddingRight =
                    a.getDimensionPixelSize(
                            R.styleable.LoadMoreListView_paddingRight, -1);
            int paddingLeft =
                    a.getDimensionPixelSize(
                            R.styleable.LoadMoreListView_paddingLeft, -1);

            if (padding != -1) {
                listView.setPadding(padding, padding, padding, padding);
            }

            listView.setPadding(paddingLeft == -1 ? listView.getPaddingLeft()
                            : paddingLeft, paddingTop == -1 ? listView
                            .getPaddingTop() : paddingTop,
                    paddingRight == -1 ? listView.getPaddingRight()
                            : paddingRight, paddingBottom == -1 ? listView
                            .getPaddingBottom() : paddingBottom);

            int footerPaddingBottom =
                    a.getDimensionPixelSize(
                            R.styleable.LoadMoreListView_footerPaddingBottom,
                            -1);
            int footerPaddingTop =
                    a.getDimensionPixelSize(
                            R.styleable.LoadMoreListView_footerPaddingTop, -1);
            int footerPaddingRight =
                    a.getDimensionPixelSize(
                            R.styleable.LoadMoreListView_footerPaddingRight, -1);
            int footerPaddingLeft =
                    a.getDimensionPixelSize(
                            R.styleable.LoadMoreListView_footerPaddingLeft, -1);

            footerView
                    .setPadding(
                            footerPaddingLeft == -1 ? footerView
                                    .getPaddingLeft() : footerPaddingLeft,
                            footerPaddingTop == -1 ? footerView
                                    .getPaddingTop() : footerPaddingTop,
                            footerPaddingRight == -1 ? footerView
                                    .getPaddingRight() : footerPaddingRight,
                            footerPaddingBottom == -1 ? footerView
                                    .getPaddingBottom() : footerPaddingBottom);

            int dividerHeight =
                    a.getDimensionPixelSize(
                            R.styleable.LoadMoreListView_dividerHeight, -1);

            // A resource id of -1 means no empty view was set; the layout is inflated with no
            // parent and set through setEmptyView.
            int emptyViewId = a.getResourceId(R.styleable.LoadMoreListView_emptyView, -1);

            if (emptyViewId != -1) {
                final View emptyView = inflater.inflate(emptyViewId, null, false);
                setEmptyView(emptyView);
            }

            // An unset divider height keeps the ListView's current value.
            listView.setDividerHeight(dividerHeight == -1 ? listView
                    .getDividerHeight() : dividerHeight);

            // The TypedArray must be recycled after its last read.
            a.recycle();
        }
    }

    /** Loads more records if not already loading and end of list is reached. */
    private void loadMoreIfNeeded() {
        // Only IDLE allows a load, so the many scroll events fired while a page is loading or
        // failed are ignored.
        if (getState() == State.IDLE) {
            if (loadMoreEnabled) {
                if (NetworkUtils.isNetworkAvailable()) {
                    // Entering LOADING before calling the listener blocks repeat calls until the
                    // owner returns the view to IDLE.
                    showLoading();
                    if (loadMoreListener != null) {
                        loadMoreListener.onLoadMore();
                    }
                } else {
                    // Shows the error row or panel so the user can retry.
                    showError();
                }
            }
        }
    }

    /**
     * Always restarts loading, whatever the current state or the enabled flag.
     */
    private void retryLoad() {
        showLoading();
        if (loadMoreListener != null) {
            loadMoreListener.onLoadMore();
        }
    }

    /**
     * Called from showFullScreenState each time an error panel is displayed.
     */
    private void trackFullScreenError() {
        final GaTracker gaTracker = GaTracker.getInstance();
        gaTracker.sendEvent("Navigation", "Error Message Full Screen Displayed");
    }

    private void trackLazyLoadError() {
        final GaTracker gaTracker = GaTracker.getInstance();
        gaTracker.sendEvent("Navigation", "Error Message Lazy Load Displayed");
    }

    private void trackFullScreenRetry() {
        final GaTracker gaTracker = GaTracker.getInstance();
        gaTracker.sendEventWithLabel("Navigation", "Error Message Retry Button Pressed", "Full Screen");
    }

    private void trackLazyLoadRetry() {
        final GaTracker gaTracker = GaTracker.getInstance();
        gaTracker.sendEventWithLabel("Navigation", "Error Message Retry Button Pressed", "Lazy Loading");
    }

}
