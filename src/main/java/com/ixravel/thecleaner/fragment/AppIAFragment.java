/*
 * Shows a list of app ads fetched from an ad server. onCreateView builds the request URL on a
 * background task from screen size, locale, build fields and the advertising ID, then loadAds
 * sends it through Volley with a matching User-agent header. The JSON reply goes to the single
 * loadAdsTask, which parses campaigns off the main thread, drops the first already installed app,
 * sorts the rest and hands them to AppIAAdapter. Each row loads its icon through Picasso, opens
 * the click proxy URL on tap and requests its impression tracking URL once. onStop cancels the
 * tagged ads request.
 */
package com.ixravel.thecleaner.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.ixravel.thecleaner.R;
import com.ixravel.thecleaner.activity.BaseActivity;
import com.ixravel.thecleaner.activity.MainActivity;
import com.ixravel.thecleaner.ads.AppIAAppAd;
import com.ixravel.thecleaner.lib.MemoryManager;
import com.ixravel.thecleaner.util.AnalyticsUtils;
import com.squareup.picasso.Picasso;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppIAFragment extends DialogFragment {

	/**
	 * One AsyncTask instance per fragment. An AsyncTask can be executed only once, so loadAds may
	 * hand it only a single response.
	 */
	final AsyncTask loadAdsTask = new AsyncTask() {

		protected Object doInBackground(Object[] params) {
			Object result = parseAds((String[]) params);
			return result;
		};

		protected void onPostExecute(Object result) {

			AppIAAppAd[] ads = (AppIAAppAd[]) result;

			// On a null or empty result, whether from an error reply, a parse failure or no
			// campaigns left, the progress bar stays visible and the list stays empty.
			if (ads == null || ads.length == 0) {
				return;
			}

			adapter = new AppIAAdapter(getActivity(), ads);
			progressBar.setVisibility(View.GONE);
			listView.setAdapter(adapter);
		};

		private AppIAAppAd[] parseAds(String... params) {
			try {
				JSONObject json = new JSONObject(params[0]);
				AppIAAppAd[] ads = null;

				// isNull is true both when errorMessage is absent and when it is JSON null, so
				// either counts as success. Any other value shows a toast and returns null.
				if (json.isNull("errorMessage")) {

					// A reply without a campaigns array, or one that is not JSON at all, throws
					// JSONException, which is caught and yields null.
					JSONArray campaigns = json.getJSONArray("campaigns");

					ArrayList<AppIAAppAd> campaignsList = new ArrayList<AppIAAppAd>();
					for (int i = 0; i < campaigns.length(); i++)
						campaignsList.add(AppIAAppAd.Factory
								.fromJson(campaigns.getJSONObject(i)));

					ArrayList<AppIAAppAd> installedApps = new ArrayList<AppIAAppAd>();

					// Only the first already installed app is left out
					for (AppIAAppAd appia : campaignsList) {
						if (MemoryManager.hasAppWithPackageName(getActivity(), appia.getAppId())) {
							installedApps.add(appia);
							break;
						}
					}

					// removeAll drops every campaign equal to the installed one by equals. The
					// rest are then sorted in the natural order AppIAAppAd defines.
					campaignsList.removeAll(installedApps);
					Collections.sort(campaignsList);

					ads = new AppIAAppAd[campaignsList.size()];
					for (int i = 0; i < ads.length; i++) {
						ads[i] = campaignsList.get(i);
					}

				} else {
					((BaseActivity) getActivity()).toast("Oops! Error");
				}

				return ads;

			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}
	};

	/**
	 * The ad server's getAds address; tests point it at a server on this machine.
	 */
	public static String adsUrl = "https://ads.appia.com/v2/getAds";

	/**
	 * Tag shared by the ads request so onStop can cancel it. Impression requests carry no tag and
	 * are not cancelled.
	 */
	private static final Object requestTag = new Object();
	private RequestQueue requestQueue;
	private AppIAAdapter adapter;
	private ListView listView;
	private ProgressBar progressBar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View view = inflater.inflate(R.layout.fragment_appia, container, false);

		// requestFeature has to precede the dialog setting its content, which happens after
		// onCreateView. That is why the title bar is removed here on tablets.
		if (MainActivity.isTablet(getActivity())) {
			getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		}

		AnalyticsUtils.sendScreenName(getActivity(), "AppIAA");

		listView = (ListView) view.findViewById(R.id.listView);
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

		view.findViewById(R.id.title).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						getActivity().onBackPressed();
					}
				});

		// Each fragment gets its own Volley queue, used for both the ads request and the
		// impression requests.
		requestQueue = Volley.newRequestQueue(getActivity());

		// URL building runs in the background because getAdvertisingId blocks on Google Play
		// services, which must not be called on the main thread.
		new AsyncTask<Void, Void, Object>() {

			protected Object doInBackground(Void... params) {

				DisplayMetrics metrics = getResources().getDisplayMetrics();
				Configuration config = getResources().getConfiguration();
				int scrHeight, scrWidth;

				// Both branches put the longer side in scrWidth and the shorter in scrHeight on a
				// screen taller in portrait. A 1080x1920 screen gives scrHeight 1080 and scrWidth
				// 1920 in either orientation, written as 1080X1920.
				if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
					scrWidth = metrics.widthPixels;
					scrHeight = metrics.heightPixels;
				} else {
					scrWidth = metrics.heightPixels;
					scrHeight = metrics.widthPixels;
				}

				// Tablets get an 800 by 1000 pixel dialog window. The change is posted because
				// window attributes must be set on the UI thread.
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (MainActivity.isTablet(getActivity())) {
							WindowManager.LayoutParams l = getDialog().getWindow()
									.getAttributes();
							l.width = 800;
							l.height = 1000;
							getDialog().getWindow().setAttributes(l);
						}
					}
				});

				String urlRequest = adsUrl + "?id=YOUR_APPIA_ID&callback=myFunction&password=YOUR_APPIA_PASSWORD&imageHeight=200&siteId=YOUR_APPIA_SITE_ID&totalCampaignsRequested=20&userAgentHeader=";

				// Argument 10, the model, appears twice. Spaces become %20 so the string can be
				// appended to the query as is; other characters are not escaped.
				String userAgent = String
						.format("%1$s; U; Android %2$s; %3$s-%4$s; %10$s Build/%5$s; %6$s %7$dX%8$d %9$s %10$s",
								System.getProperty("os.name", "Linux"),
								Build.VERSION.RELEASE,
								config.locale.getLanguage(),
								config.locale.getCountry(), Build.ID,
								Build.BRAND, scrHeight, scrWidth,
								Build.MANUFACTURER, Build.MODEL).replace(" ",
										"%20");

				urlRequest += userAgent;
				String advertisingId = getAdvertisingId();

				// The same identifier is sent as both sessionId and adid.
				urlRequest += "&sessionId=" + advertisingId;
				urlRequest += "&adid=" + advertisingId;

				return urlRequest;
			};

			protected void onPostExecute(Object result) {
				loadAds((String) result);
			};

		}.execute();

		return view;
	}

	public void loadAds(String url) {
		final AppIAFragment me = this;
		// A GET whose response string is parsed by loadAdsTask. A failure only shows a toast,
		// leaving the progress bar spinning.
		StringRequest request = new StringRequest(url, new Response.Listener() {

			@Override
			public void onResponse(Object response) {
				loadAdsTask.execute(new String[] { (String) response });
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				((BaseActivity) me.getActivity()).toast("Oops! Error");
			}
		}) {

			@Override
			public Map getHeaders() {

				DisplayMetrics metrics = getResources().getDisplayMetrics();
				Configuration config = getResources().getConfiguration();
				int scrHeight, scrWidth;

				if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
					scrWidth = metrics.widthPixels;
					scrHeight = metrics.heightPixels;
				} else {
					scrWidth = metrics.heightPixels;
					scrHeight = metrics.widthPixels;
				}

				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (MainActivity.isTablet(getActivity())) {
							WindowManager.LayoutParams l = getDialog().getWindow()
									.getAttributes();
							l.width = 800;
							l.height = 1000;
							getDialog().getWindow().setAttributes(l);
						}
					}
				});

				String userAgent = String
						.format("%1$s; U; Android %2$s; %3$s-%4$s; %10$s Build/%5$s; %6$s %7$dX%8$d %9$s %10$s",
								System.getProperty("os.name", "Linux"),
								Build.VERSION.RELEASE,
								config.locale.getLanguage(),
								config.locale.getCountry(), Build.ID,
								Build.BRAND, scrHeight, scrWidth,
								Build.MANUFACTURER, Build.MODEL).replace(" ",
										"%20");

				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("User-agent", userAgent);
				headers.put("Accept", "application/json; charset=UTF-8;");
				headers.put("content-type", "text/plain");
				return headers;
			}
		};
		request.setTag(requestTag);
		requestQueue.add(request);
	}

	public static AppIAFragment newInstance() {
		return new AppIAFragment();
	}

	@SuppressLint("TrulyRandom")
	public String getAdvertisingId() {
		try {
			AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getActivity());
			return adInfo.getId();
		} catch (Exception e) {
			return new BigInteger(130, new SecureRandom()).toString(32);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// A cancelled pending ads request delivers to neither listener.
		requestQueue.cancelAll(requestTag);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Binds ads to list_item_appia_app rows and tracks, per position, whether an impression was
	 * reported.
	 */
	final class AppIAAdapter extends ArrayAdapter {

		private int layoutResId;
		private boolean[] impressionSent;

		public AppIAAdapter(Context context, AppIAAppAd[] campaigns) {
			super(context, R.layout.list_item_appia_app, campaigns);
			layoutResId = R.layout.list_item_appia_app;
			// Sized to the ad array, so position indexes it directly. The flags live as long as
			// this adapter, so a new adapter reports impressions again.
			impressionSent = new boolean[campaigns.length];
		}

		public final class AppIAViewHolder {
			TextView titleView;
			TextView descriptionView;
			TextView ratingsCountView;
			TextView freeView;
			ImageView iconView;
			RatingBar ratingBar;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final AppIAAppAd ad = (AppIAAppAd) getItem(position);
			AppIAViewHolder holder;

			if (convertView == null) {
				// Inflated with a null parent, so the inflater applies no layout params from the
				// list. The holder stored in the tag spares later findViewById calls on recycled
				// rows.
				convertView = getLayoutInflater(AppIAFragment.this.getArguments()).inflate(layoutResId, null);

				holder = new AppIAViewHolder();
				holder.titleView = (TextView) convertView
						.findViewById(R.id.title);
				holder.descriptionView = (TextView) convertView
						.findViewById(R.id.description);
				holder.ratingsCountView = (TextView) convertView
						.findViewById(R.id.numberOfRatings);
				holder.freeView = (TextView) convertView.findViewById(R.id.free);
				holder.iconView = (ImageView) convertView.findViewById(R.id.icon);
				holder.ratingBar = (RatingBar) convertView.findViewById(R.id.ratingBar1);

				convertView.setTag(holder);
			} else {
				holder = (AppIAViewHolder) convertView.getTag();
			}

			holder.titleView.setText(ad.getProductName());
			holder.descriptionView.setText(ad.getProductDescription());
			holder.ratingsCountView.setText(ad.getNumberOfRatings());

			Picasso.with(getActivity()).load(ad.getProductThumbnail()).into(holder.iconView);

			holder.ratingBar.setRating((float) ad.getRating());
			holder.ratingBar.setEnabled(false);
			// Uppercasing the view's own current text gives the same result again, so a recycled
			// row stays unchanged.
			holder.freeView.setText(holder.freeView.getText().toString().toUpperCase());

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent browse = new Intent(Intent.ACTION_VIEW, Uri
							.parse(ad.getClickProxyURL()));

					startActivity(browse);
				}
			});

			// Reports each ad's impression only once
			if (!impressionSent[position]) {

				// The flag is set before the request is queued, so a failed impression request is
				// not retried; both listeners ignore the outcome.
				impressionSent[position] = true;
				StringRequest request = new StringRequest(ad.getImpressionTrackingURL(), new Response.Listener() {

					@Override
					public void onResponse(Object response) {

					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

					}
				});

				requestQueue.add(request);
			}

			return convertView;
		}

	}
}
