package com.ixravel.thecleaner.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixravel.thecleaner.R;
import com.ixravel.thecleaner.activity.BillingActivity;

/**
 * Offers premium. It buys through the host's billing and grants nothing itself; it closes once
 * the user is premium, or from its title.
 */
public class BuyPremiumFragment extends DialogFragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_buy_premium, container, false);
        view.findViewById(R.id.title).setOnClickListener(this);
        view.findViewById(R.id.button_container).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        BillingActivity activity = (BillingActivity) getActivity();
        if (v.getId() == R.id.button_container) {
            activity.buyPremium();
            if (!activity.isPremium()) {
                return;
            }
        }
        if (getShowsDialog()) {
            dismiss();
        } else {
            activity.finish();
        }
    }
}
