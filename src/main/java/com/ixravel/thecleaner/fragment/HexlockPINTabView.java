/*
 * Builds the PIN tab by hiding the host's clean button and driving a PINFragment by hand: it sets
 * the fragment's host activity and then calls onCreateView directly, with no container or saved
 * state, instead of adding the fragment through a FragmentManager.
 */
package com.ixravel.thecleaner.fragment;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.ixravel.thecleaner.R;

public class HexlockPINTabView implements IHexlockTabView {

    private PINFragment pinFragment;

    public HexlockPINTabView() {
        this.pinFragment = new PINFragment();
    }

    /**
     * Forwarded to the fragment; HexlockTabFragment calls it right after show returns.
     */
    public void setIsFirstTime(boolean value) {
        pinFragment.setIsFirstTime(value);
    }

    @Override
    public View show(Activity activity) {
        // Hide the clean button while this tab is shown
        Button cleanButton = (Button) activity.findViewById(R.id.clean);
        cleanButton.setEnabled(false);
        cleanButton.setVisibility(View.GONE);

        pinFragment.hostActivity = activity;
        LayoutInflater inflater = activity.getLayoutInflater();
        return pinFragment.onCreateView(inflater, null, null);
    }
}
