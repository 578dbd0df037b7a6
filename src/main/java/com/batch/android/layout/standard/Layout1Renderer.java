/*
 * Fills the layout1 interstitial from the ad's JSON content: close button, icon, upper-cased
 * category, title, message, call to action and a pager of up to five screenshots. populate builds
 * the screenshot ImageViews first, then gives them to the pager through an adapter and also adds
 * them to it directly. It dims every page except the selected one and, once the pager has been
 * laid out, sets the page margin from the drawn image size. Bitmaps go through the base class
 * loaders so release recycles them, and release also clears the page listener held through the
 * pager field.
 */
package com.batch.android.layout.standard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.batch.android.AdActivity;
import com.batch.android.R;
import com.batch.android.layout.AdLayout;
import com.batch.android.layout.AdLink;
import com.batch.android.layout.AdUnit;
import com.batch.android.view.PagerContainer;
import com.batch.android.view.VerticalViewPager;
import com.batch.android.view.ViewPagerInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Layout1Renderer extends AdLayout
{
    private PagerContainer pager;

    @Override
    public void populate(final AdActivity adActivity, final AdUnit ad, String format)
    {
        // Retrieve elements
        Button closeButton = (Button) adActivity.findViewById(R.id.layout1closeButton);

        // Dismiss listener
        OnClickListener dismissL = createDismissListener(adActivity, ad, format);
        // The close button listener is attached, or scheduled after the ad's tap delay (at most
        // 2000 ms), before any content is parsed. It is therefore registered even if a required
        // key is missing and populate throws below.
        setDelayedClickListener(closeButton, dismissL, ad);

        // Screenshots
        final List<ImageView> screenshots = new ArrayList<ImageView>();

        // Layout content
        JSONObject content = ad.getContent();

        try
        {
            // Create screenshot views
            for (int i = 1; i <= 5; ++i)
            {
                // Keys screenshot1 to screenshot5 are read in order and missing ones are skipped,
                // so gaps close up: if only screenshot1 and screenshot3 exist, they become indices
                // 0 and 1.
                String jsonKey = "screenshot" + i;
                if (content.has(jsonKey))
                {
                    screenshots.add(createScreenshotView(ad, adActivity, content.getString(jsonKey)));
                }
            }

            // Icon
            ImageView iconV = (ImageView) adActivity.findViewById(R.id.layout1icon);
            // icon, subtitle, title, message and callToAction must be present: getString throws
            // JSONException for a missing key, and that aborts populate through the
            // RuntimeException below.
            loadImage(iconV, ad, adActivity, content.getString("icon"));

            // Category
            TextView categoryV = (TextView) adActivity.findViewById(R.id.ba_layout1appcategorytext);
            // The subtitle is upper-cased with Locale.US, so the result does not change with the
            // device locale.
            categoryV.setText(content.getString("subtitle").toUpperCase(Locale.US));
            
            // Title
            TextView titleV = (TextView) adActivity.findViewById(R.id.layout1apptitletext);
            titleV.setText(content.getString("title"));

            // Message
            String message = content.getString("message");
            int messageSize;
            // If the message is long, shrink
            if (message.length() <= 50)
            {
                // A message of up to 50 characters gets size 18 and a longer one gets 16: 50
                // characters gives 18, 51 gives 16. The unit is scaled pixels.
                messageSize = 18;
            }
            else
            {
                messageSize = 16;
            }
            TextView messageV = (TextView) adActivity.findViewById(R.id.layout1textview);
            messageV.setTextSize(messageSize);
            messageV.setText(message);

            // Add the link listener on the whole layout
            if (AdLayout.isEntirelyClickable(ad))
            {
                // When globalHitbox is true, the whole container follows the link with the same
                // tap delay. The call to action still gets its own listener below.
                ViewGroup rootLayout = (ViewGroup) adActivity.findViewById(R.id.layout1container);

                OnClickListener clickListener = createLinkClickListener(adActivity, (AdLink) ad, format);

                setDelayedClickListener(rootLayout, clickListener, ad);
            }

            // CTA
            Button cta = (Button) adActivity.findViewById(R.id.layout1calltoactionbutton);
            cta.setText(content.getString("callToAction").toUpperCase(Locale.US));

            OnClickListener linkListener = createLinkClickListener(adActivity, (AdLink) ad, format);

            setDelayedClickListener(cta, linkListener, ad);
        }
        catch (JSONException e)
        {
            // The JSONException is rethrown unchecked. Any bitmaps loaded before the failure are
            // already registered by setImage, so release still recycles them.
            throw new RuntimeException("Error while reading content json", e);
        }

        // Horizontal Pager
        pager = (PagerContainer) adActivity.findViewById(R.id.layout1ScreenshotPager);
        final ViewPagerInterface v = pager.getViewPager();

        // We of course want to preload *all* screenshots
        v.setOffscreenPageLimit(screenshots.size());
        // The adapter only returns the prebuilt views, because they are added to the pager once
        // below. destroyItem is a no-op so the views stay attached, and isViewFromObject compares
        // by identity.
        v.setAdapter(new PagerAdapter()
        {
            @Override
            public boolean isViewFromObject(View view, Object imageView)
            {
                return view == (ImageView) imageView;
            }

            @Override
            public int getCount()
            {
                return screenshots.size();
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object)
            {
                // Do not release, we'll need it later
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position)
            {
                return screenshots.get(position);
            }
        });

        // Paging listener
        final ViewPager.OnPageChangeListener pagerListener = new ViewPager.OnPageChangeListener()
        {
            @Override
            @SuppressLint("NewApi")
            public void onPageSelected(int arg0)
            {
                // From API 11, View.setAlpha(float) is used; below that, ImageView.setAlpha(int)
                // takes 0 to 255, and 153 equals 0.6 × 255. The selected page is opaque and every
                // other page is dimmed.
                if (Build.VERSION.SDK_INT >= 11)
                {
                    for (int i = 0; i < screenshots.size(); i++)
                    {
                        ImageView s = screenshots.get(i);

                        // Above API 11, set alpha
                        if (arg0 == i)
                        {
                            s.setAlpha(1f);
                        }
                        else
                        {
                            s.setAlpha(0.6f);
                        }
                    }
                }
                else
                {
                    for (int i = 0; i < screenshots.size(); i++)
                    {
                        ImageView s = screenshots.get(i);
                        
                        if (arg0 == i)
                        {
                            s.setAlpha(255);
                        }
                        else
                        {
                            s.setAlpha(153);
                        }
                    }
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) { }

            @Override
            public void onPageScrollStateChanged(int arg0) { }
        };
        // The listener is reachable through the pager field so release can detach it.
        pager.setOnPageChangeListener(pagerListener);

        // Add all screenshot views to the pager
        for (ImageView i : screenshots)
        {
            // Each view is added exactly once here, which instantiateItem depends on.
            v.addView(i);
        }

        // Initial paging (> 2)
        int vInitPage = 0;
        // With three or more screenshots, index 1 starts selected without animation; with one or
        // two, index 0 does.
        if (screenshots.size() >= 3)
        {
            v.setCurrentItem(1, false);
            // onPageSelected is then called directly with this index so the dimming is in place
            // before any paging. For example, with 3 screenshots index 1 is opaque and 0 and 2 are
            // at 0.6.
            vInitPage = 1;
        }

        // Fake a first page selection
        pagerListener.onPageSelected(vInitPage);

        // Apply to be post-render
        v.post(new Runnable()
        {
            @Override
            public void run()
            {
                // A VerticalViewPager pages along the height and any other pager along the width,
                // so the margin calculation uses that axis.
                final boolean isVertical = (v instanceof VerticalViewPager);
                int actualImageSize;
                ImageView iv;
                // Runs after layout, once sizes are known. It reads the first child, so with no
                // screenshots there is nothing to adjust.
                iv = (ImageView) v.getChildAt(0);
                if (iv == null)
                {
                    return;
                }
                // getImageBounds multiplies the drawable's intrinsic size by the image matrix
                // scale, which gives the size the image is actually drawn at.
                actualImageSize = (isVertical ? getImageBounds(iv).height() : getImageBounds(iv).width());

                // margin is the part of the ImageView left empty by the scaled image along the
                // paging axis.
                int margin = (isVertical ? iv.getHeight() : iv.getWidth()) - actualImageSize;

                // Adjust margin
                int vm = adActivity.getResources().getDimensionPixelSize(R.dimen.ba_view_pager_margin);
                // For example, a 400 px wide view showing a 320 px image gives margin 80. With a
                // 20 px dimension the page margin becomes 40 − 80 = −40. The result is negative
                // whenever the empty space is larger than twice the dimension.
                v.setPageMargin(vm * 2 - margin);
            }
        });
    }

    /**
     * Release the layout retained refs
     * @param adActivity The interstitial activity
     * @param ad The interstitial
     * @param format The format
     */
    @Override
    public void release(AdActivity adActivity, AdUnit ad, String format)
    {
        // The base release recycles the icon and screenshot bitmaps and detaches tracked WebViews;
        // none are created here.
        super.release(adActivity, ad, format);
        // pager is still null if populate failed before it was looked up.
        if (pager != null)
        {
            pager.setOnPageChangeListener(null);
        }
    }

    // -------------------------------------------------

    private ImageView createScreenshotView(AdUnit ad, Activity activity, String filepath)
    {
        ImageView iv = new ImageView(activity);
        // The ImageView is freshly created, so loadImage is called only once for it, and its
        // bitmap is registered for release.
        loadImage(iv, ad, activity, filepath);
        return iv;
    }

    /* (non-Javadoc)
     * @see com.batch.android.layout.AdLayout#getStarView(com.batch.android.AdActivity, double)
     */
    @Override
    public ImageView getStarView(AdActivity adActivity, double n)
    {
        // No stars :(
        return null;
    }

    // -------------------------------------------------
}
