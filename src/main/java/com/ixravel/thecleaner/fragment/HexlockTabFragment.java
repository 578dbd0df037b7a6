/*
 * Swaps one tab view into its content layout, chosen by whether a security mode is stored. The app
 * list tab is built once in onActivityCreated and its view is reused, while the PIN and PIN-setup
 * tabs are built anew on each switch. updateView, called from onResume and public for other
 * callers, picks the tab, records it in currentTab and hands its view to replaceTabView.
 */
package com.ixravel.thecleaner.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import com.ixravel.thecleaner.R;
import com.ixravel.thecleaner.activity.ApplockSettingsActivity;
import com.ixravel.thecleaner.lib.hexlock.HexlockPersistenceManager;

/**
 * Fragment that switches between the hexlock tab views (PIN setup, PIN entry, app list).
 */
public class HexlockTabFragment extends Fragment {

    public static final String TAG = "HexlockTabFragment";
    private View rootView;
    private IHexlockTabView currentTab;
    private Activity activity;
    private View appListView;
    private HexlockAppListTabView appListTab;

    public HexlockTabFragment() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_hexlock_tabview, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        appListTab = new HexlockAppListTabView();
        // Built once per activity creation and reused each time forceAppListView is set.
        appListView = appListTab.show(activity);
    }

    public void updateView(boolean forceAppListView, boolean useAppListCache) {
        // activity is only set once onActivityCreated has run
        if (activity != null) {
            View tabView;
            // A stored mode other than -1 means a PIN is set. PIN plus force gives the cached
            // list, and PIN alone gives the PIN tab with first time false. No PIN plus force gives
            // the PIN tab with first time true, and otherwise the circle setup tab is shown. For
            // example, onResume passes false, false, so a user with a mode set lands on the PIN
            // tab.
            boolean usePin = HexlockPersistenceManager.getSecurityMode(getContext()) != -1;
            if (usePin) {
                // When the list is already current and the cache may be used, the view is kept and
                // only refreshed, and replaceTabView below is skipped.
                if (currentTab instanceof HexlockAppListTabView && useAppListCache) {
                    // Refresh all list
                    if (ApplockSettingsActivity.isRefreshAppList()) {
                        // The shared flag is cleared before rebuilding, so the next cached update
                        // does not rebuild again.
                        ApplockSettingsActivity.setRefreshAppList(false);
                        replaceTabView(currentTab.show(activity));
                    }
                    ((HexlockAppListTabView) currentTab).updateSwitchButton();
                    return;
                }
                if (forceAppListView) {
                    // The cached view is shown and becomes the current tab.
                    currentTab = appListTab;
                    tabView = appListView;
                } else {
                    currentTab = new HexlockPINTabView();
                    tabView = currentTab.show(activity);
                    ((HexlockPINTabView) currentTab).setIsFirstTime(false);
                }
            } else if (forceAppListView) {
                currentTab = new HexlockPINTabView();
                tabView = currentTab.show(activity);
                ((HexlockPINTabView) currentTab).setIsFirstTime(true);
            } else {
                currentTab = new HexlockCircleSetPINTabView();
                tabView = currentTab.show(activity);
            }
            replaceTabView(tabView);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateView(false, false);
    }

    private void replaceTabView(View newTabView) {
        // The container is looked up in the activity's hierarchy, so rootView must already be
        // attached; clearing all children first keeps exactly one tab view in it.
        ViewGroup contentLayout = (ViewGroup) activity.findViewById(R.id.fragment_hexlock_tabview_LLy);
        contentLayout.removeAllViews();
        newTabView.setAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_in));
        contentLayout.addView(newTabView);
        newTabView.animate();
    }
}
