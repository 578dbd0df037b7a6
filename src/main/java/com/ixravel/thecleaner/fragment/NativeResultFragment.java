package com.ixravel.thecleaner.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixravel.nativeads.IxravelNativeAd;
import com.ixravel.nativeads.IxravelNativeAdListener;
import com.ixravel.nativeads.IxravelNativeAdsLoader;
import com.ixravel.thecleaner.R;
import com.ixravel.thecleaner.activity.BaseActivity;
import com.squareup.picasso.Picasso;

/**
 * The result of a clean, for the tab in "tab" (0 memory, 1 storage, 2 apps), with a native ad
 * below it. A "nativeResultStyle" of 0 shows no ad, and premium users never get one. A dialog on
 * tablets, embedded in NativeResultActivity on phones.
 */
public class NativeResultFragment extends DialogFragment implements View.OnClickListener {

    private static final String TAG = "NativeResultFragment";
    private static final int[] TITLES = {R.string.result_memory, R.string.result_storage, R.string.result_apps};

    private View adView;
    private IxravelNativeAd nativeAd;

    public static NativeResultFragment newInstance() {
        return new NativeResultFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_native_result, container, false);
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        int tab = args.getInt("tab");
        ((TextView) view.findViewById(R.id.title)).setText(TITLES[tab >= 0 && tab < TITLES.length ? tab : 0]);
        view.findViewById(R.id.button).setOnClickListener(this);
        adView = view.findViewById(R.id.ad);
        adView.findViewById(R.id.open_app).setOnClickListener(this);
        if (args.getInt("nativeResultStyle") > 0 && !((BaseActivity) getActivity()).isPremium()) {
            IxravelNativeAdsLoader.with(getActivity().getApplicationContext())
                    .from(getResources().getInteger(R.integer.native_result_zone_id), new IxravelNativeAdListener() {
                        @Override
                        public void onAdLoaded(IxravelNativeAd ad) {
                            if (isAdded()) {
                                show(ad);
                            }
                        }

                        @Override
                        public void onAdFailedToLoad(Exception e) {
                            Log.i(TAG, "no native ad: " + e);
                        }
                    }).load();
        }
        return view;
    }

    private void show(IxravelNativeAd ad) {
        nativeAd = ad;
        ((TextView) adView.findViewById(R.id.name)).setText(ad.getTitle());
        ((TextView) adView.findViewById(R.id.message)).setText(ad.getText());
        ((TextView) adView.findViewById(R.id.open_app)).setText(ad.getCallToAction());
        if (ad.getIcon() != null) {
            Picasso.with(getActivity()).load(ad.getIcon()).into((ImageView) adView.findViewById(R.id.icon));
        }
        adView.setVisibility(View.VISIBLE);
        ad.reportImpressionEvent();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.open_app && nativeAd != null) {
            nativeAd.reportClickEvent();
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(nativeAd.getUri())));
        } else if (getShowsDialog()) {
            dismiss();
        } else {
            getActivity().finish();
        }
    }
}
