package com.ixravel.thecleaner.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.ixravel.thecleaner.fragment.AppsFragment;
import com.ixravel.thecleaner.fragment.CleanerFragment;
import com.ixravel.thecleaner.fragment.ConversationsFragment;

/**
 * The legacy main screen's four pages: the memory and storage cleaners, the apps and the
 * conversations. Each page made is handed to the screen.
 */
public class TabsPagerAdapter extends FragmentStatePagerAdapter {

    private final TheCleanerActivity activity;

    public TabsPagerAdapter(TheCleanerActivity activity, FragmentManager fragmentManager) {
        super(fragmentManager);
        this.activity = activity;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
            case 1:
                CleanerFragment cleaner = new CleanerFragment();
                Bundle arguments = new Bundle();
                arguments.putInt(TheCleanerActivity.TYPE, position == 0 ? 10 : 11);
                cleaner.setArguments(arguments);
                if (position == 0) {
                    TheCleanerActivity.setMemoryFragment(activity, cleaner);
                } else {
                    TheCleanerActivity.setStorageFragment(activity, cleaner);
                }
                return cleaner;
            case 2:
                AppsFragment apps = new AppsFragment();
                TheCleanerActivity.setAppsFragment(activity, apps);
                return apps;
            default:
                ConversationsFragment conversations = new ConversationsFragment();
                TheCleanerActivity.setConversationsFragment(activity, conversations);
                return conversations;
        }
    }

    @Override
    public int getCount() {
        return 4;
    }
}
