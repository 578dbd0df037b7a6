package com.batch.android.layout;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BlurMaskFilter;
import android.graphics.BlurMaskFilter.Blur;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.batch.android.AdActivity;
import com.batch.android.R;
import com.batch.android.logging.Logger2;
import com.batch.android.module.AdsModule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Common Layout renderer
 * {@link AdLayout} is responsible for
 * managing the UI of the interstitial
 * activity
 *
 */
public abstract class AdLayout
{
    // -------------------------------------------------

    /**
     * Bitmaps loaded for this ad
     */
    private Map<ImageView, Bitmap> bitmapsByView = new HashMap<ImageView, Bitmap>();

    /**
     * List of all the webviews
     */
    private List<WebView> webViews = new ArrayList<WebView>();

    // -------------------------------------------------

    /**
     * Populate the layout
     * @param adActivity The ad activity
     * @param ad The ad
     * @param format The layout format
     */
    public abstract void populate(AdActivity adActivity, AdUnit ad, String format);

    /**
     * Release the layout retained refs
     * @param adActivity The interstitial activity
     * @param ad The interstitial
     * @param format The format
     */
    public void release(AdActivity adActivity, AdUnit ad, String format)
    {
        // Clean up loaded bitmaps
        if (bitmapsByView != null)
        {
            // Every ImageView filled through setImage is a key here, so clearing each one first
            // stops it from drawing a bitmap that is about to be recycled.
            Collection<ImageView> views = bitmapsByView.keySet();
            Iterator<ImageView> i = views.iterator();
            while (i.hasNext()) {
                ImageView v =  i.next();

                // Detach the drawable before recycling; a view still showing a recycled bitmap
                // throws when it next draws.
                v.setImageDrawable(null);
                Bitmap bitmap = bitmapsByView.get(v);
                if (bitmap != null)
                {
                    bitmap.recycle();
                }
            }
            // Clear after the loop; removing entries while iterating the key set would throw a
            // ConcurrentModificationException.
            bitmapsByView.clear();
        }

        // Clean up webviews
        if (webViews != null)
        {
            Iterator<WebView> i = webViews.iterator();
            while (i.hasNext()) {
                WebView w =  i.next();

                // Assumes every created WebView was added to a parent; one never attached has a
                // null parent and this cast call throws.
                ViewGroup parentViewGroup = (ViewGroup)w.getParent();
                parentViewGroup.removeView(w);
            }
            // The list is cleared only after every view is detached, so a second release finds
            // nothing to remove.
            webViews.clear();
        }
    }

    /**
     * Create a WebView that is released along with the layout
     */
    protected WebView createWebView(AdActivity activity)
    {
        // Built on the application context rather than the activity, so the WebView does not hold
        // the activity itself.
        WebView w = new WebView(activity.getApplicationContext());

        // Keep the reference so we can release it later
        webViews.add(w);

        return w;
    }

    /**
     * Load an image in an ImageView.
     *
     * > CAREFUL: Do not use this method twice for the same ImageView.
     *
     * @param view The view to be populated
     * @param ad The Ad
     * @param activity The interstitial activity
     * @param imageFilePath The filepath of the image to load, in the offline cache
     */
    protected void loadImage(ImageView view, AdUnit ad, Activity activity, String imageFilePath)
    {
        // A radius of 0 skips the shadow step in loadShadowedImage.
        loadShadowedImage(view, ad, activity, imageFilePath, 0);
    }

    /**
     * Load an image in an ImageView, and add a shadow of radius r (only if r is positive).
     *
     * > CAREFUL: Do not use this method twice for the same ImageView.
     *
     * @param view The view to be populated
     * @param ad The Ad
     * @param activity The interstitial activity
     * @param imageFilePath The filepath of the image to load, in the offline cache
     * @param r Desired radius of the shadow
     */
    protected void loadShadowedImage(ImageView view, AdUnit ad, Activity activity, String imageFilePath, int r)
    {
        Bitmap loaded = BitmapLoader.loadBitmap(activity.getApplicationContext(), imageFilePath, ad);
        // A null bitmap from the loader is passed on to setImage as is, which leaves the view
        // empty and records null for it.
        if (loaded != null && r > 0)
        {
            Bitmap withShadow = createShadow(loaded, r);

            // createShadow draws the original into a new bitmap, so the original can be recycled
            // once the copy exists.
            loaded.recycle();

            loaded = withShadow;
        }

        setImage(view, loaded);
    }

    /**
     * Set the image on a view
     * @param view
     * @param bitmap
     */
    protected void setImage(ImageView view, Bitmap bitmap)
    {
        view.setImageBitmap(bitmap);
        // A second call for the same view replaces the map entry without recycling the earlier
        // bitmap, which is why each view must be loaded only once.
        bitmapsByView.put(view, bitmap);
    }
    
    /**
     * Add a shadow around the image, in a bitmap enlarged to fit it
     * @param originalI The original image
     * @param shadowRadius The desired shadow radius
     */
    private Bitmap createShadow(Bitmap originalI, int shadowRadius)
    {
        Bitmap r = null;
        if (originalI != null)
        {
            Paint ptBlur = new Paint();
            ptBlur.setMaskFilter(new BlurMaskFilter(shadowRadius, Blur.NORMAL));
            int[] offsetXY = new int[2];
            // extractAlpha returns a blurred alpha mask and writes negative offsets, because the
            // blur spreads past the image edges.
            Bitmap bmAlpha = originalI.extractAlpha(ptBlur, offsetXY);
            // Flip the offsets to positive padding: with a radius of 20 an offset of about -20
            // becomes 20 pixels on every side.
            offsetXY[0] *= -1;
            offsetXY[1] *= -1;
            // Each dimension grows by twice the padding, so a 100x100 image with 20 pixels of
            // padding becomes 140x140.
            r = Bitmap.createBitmap((originalI.getWidth() + (2 * offsetXY[0])), (originalI.getHeight() + (2 * offsetXY[1])), Config.ARGB_8888);

            r.setDensity(Bitmap.DENSITY_NONE); // The bitmap should not be rescaled

            Canvas cvDrawShadow = new Canvas(r);
            Paint ptAlphaColor = new Paint();
            ptAlphaColor.setColor(0xFF000000);
            // The mask starts at 0,0 and the image is drawn over it at the padding offset, so the
            // black blur shows only around the image.
            cvDrawShadow.drawBitmap(bmAlpha, 0, 0, ptAlphaColor);
            cvDrawShadow.drawBitmap(originalI, offsetXY[0], offsetXY[1], new Paint());
            bmAlpha.recycle();
        }

        return r;
    }

    /**
     * Show the given star rating on the given view
     * @param adActivity The interstitial
     * @param rating The rating, should be between 0 and 5
     */
    protected void setRating(AdActivity adActivity, double rating)
    {
        // Display appropriate stars
        for (double rateIt = 1.0; rateIt < 6.0; rateIt++)
        {
            // getStarView may return null (Layout1 renderers always do), and this loop would then
            // throw; call it only on layouts that have stars.
            ImageView starV = getStarView(adActivity, rateIt);
            // Star n is full when rating >= n, half when rating lies strictly between n-1 and n,
            // and empty otherwise; 3.5 gives three full stars, one half star and one empty star.
            if (rating >= rateIt)
            {
                starV.setImageResource(R.drawable.ba_star_full);
            }
            else if (rating < rateIt && rating > rateIt - 1.0)
            {
                starV.setImageResource(R.drawable.ba_star_half);
            }
            else
            {
                starV.setImageResource(R.drawable.ba_star_empty);
            }
        }
    }

    /**
     * Get the StarImageView for the given star rating
     * @param n The star rating
     * @return The corresponding imageview, or null if invalid rating
     */
    public abstract ImageView getStarView(AdActivity adActivity, double n);

    // -------------------------------------------------

    /**
     * Create a close listener to dismiss the interstitial
     * @param activity The interstitial activity
     * @param ad The interstitial
     * @param from The layout format
     */
    protected static OnClickListener createDismissListener(final AdActivity activity, final AdUnit ad, final String from)
    {
        return new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The dismissal is reported before the activity closes.
                AdsModule.getInstance().onAdDismissed(ad, from);
                activity.dismissAd();
            }
        };
    }

    /**
     * Get the cta delay in ms. Return 0 if not set or on error
     */
    private static int getCtaDelay(AdUnit ad)
    {
        int delay = 0;

        try
        {
            JSONObject content = ad.getContent();
            // A missing or null tapDelay means there is no delay. A value that cannot be read as
            // an int is logged and also treated as 0.
            if (content.has("tapDelay") && !content.isNull("tapDelay"))
            {
                delay = content.getInt("tapDelay");
            }
        }
        catch (Exception e)
        {
            Logger2.error("Error while getting CTA delay", e);
        }

        return delay;
    }

    /**
     * Set a click listener on a view while applying the configured tap delay
     * @param view the View to set the listener on
     * @param clickListener the listener to set
     * @param ad the Current ad
     */
    protected static void setDelayedClickListener(final View view, final OnClickListener clickListener, final AdUnit ad)
    {
        // The delay is capped at 2000 ms. A negative value counts as no delay.
        int delay = Math.min(getCtaDelay(ad), 2000);

        if (delay > 0)
        {
            // TimerTask runs on a background thread, so the listener is set off the UI thread.
            // Until it fires, taps on the view do nothing.
            new Timer().schedule(new TimerTask()
            {
                @Override
                public void run()
                {
                    view.setOnClickListener(clickListener);
                }
            }, delay);
        }
        else
        {
            view.setOnClickListener(clickListener);
        }
    }

    /**
     * Create a click listener to follow a link
     * @param activity The interstitial activity
     * @param link The link to follow
     * @param from The layout format
     */
    protected static OnClickListener createLinkClickListener(final AdActivity activity, final AdLink link, final String from)
    {
        return new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The click is reported first, then the activity is dismissed before the browser
                // is opened for the resolved link URI.
                AdsModule.getInstance().onLinkClicked(link, from);
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(AdsModule.getInstance().getLinkUri(link, from));
                activity.dismissAd();
                activity.startActivity(browserIntent);
            }
        };
    }

    /**
     * Check if the globalHitbox param is positioned for the interstitial
     */
    protected static boolean isEntirelyClickable(AdUnit ad)
    {
        boolean isEntirelyClickable = false;

        try
        {
            JSONObject content = ad.getContent();
            // If the key is absent or null, or reading it fails, the whole layout stays not
            // clickable.
            if (content.has("globalHitbox") && !content.isNull("globalHitbox"))
            {
                isEntirelyClickable = content.getBoolean("globalHitbox");
            }
        }
        catch (Exception e)
        {
            Logger2.error("Error while getting ad unit entirely clickable param", e);
        }

        return isEntirelyClickable;
    }

    /**
     * Helper to remove any interaction with the webview
     */
    protected static void disableInteraction(WebView w)
    {
        w.setFocusable(false);
        w.setEnabled(false);
        w.setFocusableInTouchMode(false);
        w.setClickable(false);
        w.setLongClickable(false);
    }

    /**
     * Get the bounds of an image inside an ImageView
     */
    protected Rect getImageBounds(ImageView imageView)
    {
        // Scales
        float[] values = new float[9];
        // Only the scale entries are read, so translation from centring is ignored and the result
        // always starts at 0,0.
        imageView.getImageMatrix().getValues(values);
        float scaleX = values[Matrix.MSCALE_X];
        float scaleY = values[Matrix.MSCALE_Y];

        // Sizes
        Drawable d = imageView.getDrawable();
        // Throws if the view has no drawable. A drawable with no intrinsic size returns -1, which
        // gives a negative width or height.
        int origW = d.getIntrinsicWidth();
        int origH = d.getIntrinsicHeight();

        final int actW = Math.round(origW * scaleX);
        final int actH = Math.round(origH * scaleY);

        // Bounds
        return new Rect(0, 0, actW, actH);
    }

    // -------------------------------------------------
}
