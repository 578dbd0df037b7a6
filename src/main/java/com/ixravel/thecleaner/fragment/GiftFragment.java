/*
 * Shows a gift dialog whose texts, image URLs, package name and links are all read from the tag
 * manager container obtained in onCreateView. Taps on the button row or the image start one of
 * three flows: ThemeUnlockerActivity for a rewarded unlock, a VIEW intent for the featured app, or
 * onShareClick for the social offer. Results reach the host activity through setResult: the
 * featured app package under "pkg", or the unlocked theme under "theme" once onActivityResult sees
 * success. Analytics events record each show, download and click. The container must be set before
 * any listener or helper reads it.
 */
package com.ixravel.thecleaner.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.tagmanager.Container;
import com.ixravel.thecleaner.R;
import com.ixravel.thecleaner.TheCleanerApp;
import com.ixravel.thecleaner.activity.BaseActivity;
import com.ixravel.thecleaner.activity.MainActivity;
import com.ixravel.thecleaner.activity.ThemeUnlockerActivity;
import com.ixravel.thecleaner.util.AnalyticsUtils;
import com.ixravel.thecleaner.util.CleanerUtil;
import com.ixravel.thecleaner.util.ContainerSingleton;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Dialog that shows one of three offers, chosen by the "option" argument: a theme that rewarded
 * videos unlock for "gift_theme", the featured app for "gift_featured_app", otherwise the social
 * share offer. All texts and URLs come from the tag manager container.
 */
public class GiftFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Request code for ThemeUnlockerActivity; onActivityResult acts only on results carrying this
     * code.
     */
    public static final int VIDEO_REQUEST_CODE = 11;
    private TextView titleView;
    private TextView buttonView;
    private ImageView imageView;
    View rootView;
    /**
     * Set from ContainerSingleton in onCreateView; every listener and getFeaturedAppPackageName
     * read from it, so none of them may run before the view is created.
     */
    Container container;
    private SharedPreferences preferences;
    /**
     * Theme value from the "theme" argument; getInt yields 0 when the key is absent. It is turned
     * into a display name for the unlocker and sent back unchanged on a successful unlock.
     */
    private int theme;
    /**
     * Stays null when there is no bundle or no "option" key, and null selects the social offer.
     */
    public String giftOption;
    /**
     * Target size in pixels for Picasso's resize, read from dimension resources and truncated to
     * int.
     */
    private int imageWidth;
    private int imageHeight;

    public static GiftFragment newInstance() {
        return new GiftFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
        super.onCreateView(inflater, group, savedInstanceState);
        // The container is read first because every branch below uses it at once to fill texts.
        this.container = ContainerSingleton.getContainer();
        rootView = inflater.inflate(R.layout.fragment_gift, group, false);
        // requestFeature must come before the dialog's content is set, so the title bar is removed
        // here during view creation rather than later.
        if (MainActivity.isTablet(getActivity())) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        AnalyticsUtils.sendScreenName(getActivity(), "GiftBox");

        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        titleView = (TextView) rootView.findViewById(R.id.title);
        buttonView = (TextView) rootView.findViewById(R.id.button);
        imageView = (ImageView) rootView.findViewById(R.id.image_ref);

        // Tapping the title closes the dialog through onClick, which calls the host activity's
        // onBackPressed.
        rootView.findViewById(R.id.title).setOnClickListener(this);

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            if (bundle.containsKey("option")) {
                giftOption = bundle.getString("option");
            }
            theme = bundle.getInt("theme");
        }

        // Dimension values are in pixels as floats; the cast drops any fraction, e.g. 150.7
        // becomes 150.
        imageWidth = (int) getResources().getDimension(R.dimen.picasso_size_width);
        imageHeight = (int) getResources().getDimension(R.dimen.picasso_size_height);

        // Any option other than "gift_theme" or "gift_featured_app", including a missing argument
        // or bundle, falls through to the social offer.
        if (giftOption != null && giftOption.equals("gift_theme")) {
            // The theme is unlocked by rewarded videos, whose result comes to onActivityResult.
            final String themeName = ((BaseActivity) getActivity()).getThemeName(theme);
            rootView.findViewById(R.id.forward_icon).setVisibility(View.GONE);
            titleView.setText(themeName);
            buttonView.setText(container.getString("gift_theme_button_text"));
            // startActivityForResult is called on the fragment, so the unlocker's result arrives
            // in this fragment's onActivityResult with VIDEO_REQUEST_CODE. The unlocker receives
            // the theme's display name, not its number.
            rootView.findViewById(R.id.button_container).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivityForResult(new Intent(getActivity(), ThemeUnlockerActivity.class)
                            .putExtra("theme", themeName), VIDEO_REQUEST_CODE);
                }
            });
        } else if (giftOption != null && giftOption.equals("gift_featured_app")) {
            rootView.findViewById(R.id.forward_icon).setVisibility(View.GONE);
            // The button row and the image run the same steps: a download event, a result on the
            // host carrying the package, then a VIEW intent for the container's URI.
            rootView.findViewById(R.id.button_container).setOnClickListener(featuredAppClickListener);
            //Featured app
            titleView.setText(container.getString("gift_option_featured_app_title"));
            buttonView.setText(container.getString("gift_featured_app_button_text"));

            //load image bitmap
            String image_bitmap_url = container.getString("gift_option_featured_app_image_url");
            // The token xxxxx in the container URL is replaced by the value from
            // CleanerUtil.getScreenDentityName before loading.
            image_bitmap_url = image_bitmap_url.replace("xxxxx", CleanerUtil.getScreenDentityName(getActivity()));

            // No image request is made when the URL is empty.
            if (image_bitmap_url != null && image_bitmap_url.length() > 0) {
                Picasso.with(getActivity())
                        .load(image_bitmap_url)
                        .centerCrop()
                        .resize(imageWidth, imageHeight)
                        .into(imageView, new Callback() {
                            @Override
                            public void onSuccess() {
                                rootView.findViewById(R.id.image_ref).setVisibility(View.VISIBLE);
                                rootView.findViewById(R.id.progress).setVisibility(View.GONE);
                            }

                            @Override
                            public void onError() {
                                rootView.findViewById(R.id.image_ref).setVisibility(View.GONE);
                                rootView.findViewById(R.id.image_text).setVisibility(View.VISIBLE);
                                rootView.findViewById(R.id.progress).setVisibility(View.GONE);
                            }
                        });
            }

            // A show event is sent each time the view is created, labelled "show/" followed by the
            // package name from the container.
            String packageName = getFeaturedAppPackageName();
            AnalyticsUtils.sendEvent((TheCleanerApp) getActivity().getApplication(),
                    "gift_featured_app", "gift_featured_app", "show/" + packageName);

            // featured app upsell click listener
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String uri = container.getString("gift_option_featured_app_uri");
                    String packageName = getFeaturedAppPackageName();

                    AnalyticsUtils.sendEvent((TheCleanerApp) getActivity().getApplication(),
                            "gift_featured_app", "gift_featured_app", "download/" + packageName);
                    // The caller hides the gift once this app is installed.
                    getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra("pkg", packageName));

                    // If no activity can handle the URI, ActivityNotFoundException is caught and
                    // nothing more happens; the event and the host's result are already set by
                    // then.
                    Uri uriUri = Uri.parse(uri);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uriUri);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                    }
                }
            });
        } else {

            rootView.findViewById(R.id.forward_icon).setVisibility(View.GONE);
            rootView.findViewById(R.id.button_container).setOnClickListener(shareClickListener);
            titleView.setText(container.getString("social_option_title"));
            buttonView.setText(container.getString("social_option_button_text"));

            //load image bitmap
            String imageBitmapUrl = container.getString("social_option_image_url");
            // The same xxxxx token replacement as the featured app image, using the social image
            // URL.
            imageBitmapUrl = imageBitmapUrl.replace("xxxxx", CleanerUtil.getScreenDentityName(getActivity()));

            if (imageBitmapUrl != null && imageBitmapUrl.length() > 0) {
                Picasso.with(getActivity())
                        .load(imageBitmapUrl)
                        .centerCrop()
                        .resize(imageWidth, imageHeight)
                        .into(imageView, new Callback() {
                            @Override
                            public void onSuccess() {
                                rootView.findViewById(R.id.image_ref).setVisibility(View.VISIBLE);
                                rootView.findViewById(R.id.progress).setVisibility(View.GONE);
                            }

                            @Override
                            public void onError() {
                                rootView.findViewById(R.id.image_ref).setVisibility(View.GONE);
                                rootView.findViewById(R.id.image_text).setVisibility(View.VISIBLE);
                                rootView.findViewById(R.id.progress).setVisibility(View.GONE);
                            }
                        });
            }

            // The show event for the social offer is labelled with social_option_id rather than a
            // package name.
            AnalyticsUtils.sendEvent((TheCleanerApp) getActivity().getApplication(),
                    "gift_social", "gift_social", "show/" + container.getString("social_option_id"));

            // share click listener
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onShareClick(v);
                }
            });
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (MainActivity.isTablet(getActivity())) {
            // On tablets the dialog window is set to 800 by 1000 pixels each time the fragment
            // resumes.
            WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
            params.width = 800;
            params.height = 1000;
            getDialog().getWindow().setAttributes((android.view.WindowManager.LayoutParams) params);
        }
    }

    /**
     * Button row handler for the social offer.
     */
    private final View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onShareClick(v);
        }
    };

    /**
     * Let the user share a post;
     * Try to open Facebook App if possible
     * Otherwise open the web version for the same post
     */
    public void onShareClick(final View v) {
        // to share Facebook post
        String uri = container.getString("fbook_share_link");
        boolean is_sent = false;
        PackageManager pm = getActivity().getPackageManager();
        // This SEND intent of type text/plain is used only to query which activities accept shared
        // text.
        final Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");

        final Intent sharingIntent = new Intent();
        List<ResolveInfo> resInfos = pm.queryIntentActivities(sendIntent, 0);
        // look for Facebook among the share targets
        for (int i = 0; i < resInfos.size(); i++) {
            ResolveInfo ri = resInfos.get(i);
            String packageName = ri.activityInfo.packageName;

            // intent to click on Facebook
            if (packageName.equals("com.facebook.katana")) {
                sharingIntent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                sharingIntent.setAction(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, uri);
                sharingIntent.putExtra("com.facebook.platform.extra.APPLICATION_ID", "YOUR_FACEBOOK_APP_ID");
                is_sent = true;
                startActivity(sharingIntent);

                AnalyticsUtils.sendEvent((TheCleanerApp) getActivity().getApplication(),
                        "gift_social", "gift_social", "show/" + container.getString("social_option_id"));

                break;
            }
        }

        // if the Facebook share target was not found
        if (!is_sent) {
            Intent intent;

            AnalyticsUtils.sendEvent((TheCleanerApp) getActivity().getApplication(),
                    "gift_social", "gift_social", "show/" + container.getString("social_option_id"));

            // Fallback when no matching share target resolved: if the package is installed,
            // getPackageInfo succeeds and social_option_uri is opened; if not, it throws and
            // social_option_url is opened instead.
            try {
                getActivity().getPackageManager().getPackageInfo("com.facebook.katana",
                        0);
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(container.getString("social_option_uri")));
            } catch (Exception e) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(container.getString("social_option_url")));
            }

            // The time of the fallback share is stored in milliseconds under last_social_share;
            // commit writes synchronously before the activity starts.
            SharedPreferences.Editor editor = preferences.edit();
            editor.putLong("last_social_share", System.currentTimeMillis());
            editor.commit();

            startActivity(intent);
            // overridePendingTransition applies the fade animations to the activity just started.
            if (Build.VERSION.SDK_INT >= 11) {
                getActivity().overridePendingTransition(R.anim.activity_fade_in,
                        R.anim.activity_fade_out);
            }

            // Only the fallback path sends a click event, after the show event sent above.
            AnalyticsUtils.sendEvent((TheCleanerApp) getActivity().getApplication(),
                    "gift_social", "gift_social", "click/" + container.getString("social_option_id"));
        }
    }


    /**
     * Read from the container on each call rather than cached.
     */
    public String getFeaturedAppPackageName() {
        return container.getString("gift_option_featured_app_package_name");
    }

    private final View.OnClickListener featuredAppClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String uri = container.getString("gift_option_featured_app_uri");
            String packageName = getFeaturedAppPackageName();

            AnalyticsUtils.sendEvent((TheCleanerApp) getActivity().getApplication(),
                    "gift_featured_app", "gift_featured_app", "download/" + packageName);
            // Same result as the image listener: RESULT_OK with the package under "pkg".
            getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra("pkg", packageName));

            Uri uriUri = Uri.parse(uri);
            Intent intent = new Intent(Intent.ACTION_VIEW, uriUri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Only the title's id is handled; clicks from other views do nothing.
        switch (v.getId()) {
            case R.id.title:
                getActivity().onBackPressed();
                break;
        }
    }

    /**
     * Only results for VIDEO_REQUEST_CODE are handled. OK sends a "gift_theme" event, passes the
     * current theme back in the "theme" extra through the activity's result, and dismisses the
     * dialog and its host. CANCELED does so only when the data carries a "close" extra.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The activity is kept in a local so finish can still be called on it after dismiss.
        Activity activity = getActivity();
        if (requestCode == VIDEO_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            AnalyticsUtils.sendEvent((TheCleanerApp) getActivity().getApplication(),
                    "gift_theme", "gift_theme", "unlocked_" + AnalyticsUtils.getThemeDimention(theme));
            // Example: with theme 3 the host gets RESULT_OK with extra "theme"=3, and the event
            // label is "unlocked_" followed by getThemeDimention(3).
            Intent intent = new Intent().putExtra("theme", theme);
            getActivity().setResult(Activity.RESULT_OK, intent);
            dismiss();
            activity.finish();
        } else if (requestCode == VIDEO_REQUEST_CODE && resultCode == Activity.RESULT_CANCELED && data != null) {
            if (data.hasExtra("close")) {
                dismiss();
                activity.finish();
            }
        }
    }
}
