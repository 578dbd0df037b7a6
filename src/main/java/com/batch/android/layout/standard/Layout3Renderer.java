/*
 * Renders the layout3 interstitial from the ad's JSON content: close button, an icon with a
 * blurred shadow, title, an optional background creative faded out by a gradient, an optional
 * five-star rating, a punchline and a call to action. The punchline is shown as escaped HTML in a
 * transparent WebView that fades in and ignores touches. Images and the WebView are created
 * through the base class helpers, so the inherited release, which this class only delegates to,
 * recycles the bitmaps and removes the WebView. getStarView maps ratings 1 to 5 to the layout's
 * star views so the inherited setRating can fill them.
 */
package com.batch.android.layout.standard;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.os.Build;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.batch.android.AdActivity;
import com.batch.android.R;
import com.batch.android.layout.AdLayout;
import com.batch.android.layout.AdLink;
import com.batch.android.layout.AdUnit;
import com.batch.android.layout.BitmapLoader;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Layout renderer for the layout3 interstitial
 *
 */
public class Layout3Renderer extends AdLayout
{
    // -------------------------------------------------

    /**
     * Shadow radius
     */
    private static final int SHADOW_RADIUS = 20;

    // -------------------------------------------------

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void populate(final AdActivity adActivity, final AdUnit ad, String format)
    {
        // Dismiss button
        Button closeB = (Button) adActivity.findViewById(R.id.layout3closeButton);
        // The close listener is attached, or scheduled after the tap delay (at most 2000 ms),
        // before any content is parsed. It is therefore registered even if a required key is
        // missing and populate throws.
        setDelayedClickListener(closeB, createDismissListener(adActivity, ad, format), ad);

        // Layout Content
        JSONObject content = ad.getContent();

        try
        {
            // Icon
            ImageView iconI = (ImageView) adActivity.findViewById(R.id.layout3icon);
            // With a radius of 20, the shadowed bitmap is enlarged on each side by the blur offset
            // that extractAlpha reports, and the original image is drawn on top of the black blur.
            loadShadowedImage(iconI, ad, adActivity, content.getString("icon"), SHADOW_RADIUS);

            // Title
            TextView appTitleTV = (TextView) adActivity.findViewById(R.id.layout3apptitletext);
            appTitleTV.setText(content.getString("title"));

            // Creative2 (background)
            if (content.has("creative2") && !content.isNull("creative2"))
            {
                // Only one of the two background views exists in the inflated layout: the portrait
                // one is tried first, and falling back to the landscape one switches the gradient
                // to horizontal.
                boolean isLandscape = false;

                ImageView backgroundIV = (ImageView) adActivity.findViewById(R.id.layout3creativeportraitbackground);
                if (backgroundIV == null)
                {
                    isLandscape = true;
                    backgroundIV = (ImageView) adActivity.findViewById(R.id.layout3creativelandscapebackground);
                }


                // If neither background view exists, the creative is not loaded at all.
                if (backgroundIV != null)
                {
                    Bitmap b = BitmapLoader.loadBitmap(adActivity.getApplicationContext(), content.getString("creative2"), ad);

                    if (b != null)
                    {
                        // createGradientBitmap draws into a new bitmap, so b is needed only during
                        // that call. Only the new bitmap is registered through setImage, so
                        // release recycles it.
                        Bitmap d = createGradientBitmap(b, isLandscape);

                        setImage(backgroundIV, d);
                        b.recycle();
                    }
                }
            }

            // Rating
            if (content.has("rating") && !content.isNull("rating"))
            {
                // setRating asks for stars 1.0 to 5.0. For example, 3.5 gives stars 1 to 3 full,
                // star 4 half (3.5 is between 3 and 4) and star 5 empty.
                setRating(adActivity, content.getDouble("rating"));
            }

            // Punchline
            String punchlineText;
            // The punchline key takes priority, and subtitle is the fallback; if neither exists,
            // getString throws.
            if (content.has("punchline"))
            {
                punchlineText = content.getString("punchline");
            }
            else
            {
                punchlineText = content.getString("subtitle");
            }
            // The text is upper-cased before its length is measured. Up to 20 characters it is
            // shown at 60 px, and above that at 40 px: 20 characters gives 60, 21 gives 40.
            punchlineText = punchlineText.toUpperCase(Locale.US);
            int fontSize = 60;
            if (punchlineText.length() > 20)
            {
                fontSize = 40;
            }

            // html
            String html = "<!DOCTYPE html><html style=\"height:100%;width:100%;padding:0;margin:0;\"><head> <meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"> <meta charset=\"utf-8\"><style>@font-face{font-family:komika;src:url(\"file:///android_res/raw/ba_komika_font.ttf\") format(\"truetype\");}</style></head><body style=\"height:100%;width:100%;padding:0;margin:0;\"><div style=\"display:table;table-layout: fixed;height:100%;width:100%;padding:0;margin:0;\"><div style=\"display:table-row;height:100%;width:100%;padding:0;margin:0;\"><div style=\"word-wrap:break-word;overflow-wrap:break-word;display:table-cell;height:100%;width:100%;-webkit-font-smoothing:antialiased;-webkit-backface-visibility:hidden;backface-visibility:hidden;text-shadow: 0px 0px 20px black;vertical-align:middle;text-align:center;color:white;background:transparent;font-family:komika;font-size:" + fontSize + "px;margin:0;padding:0px 10px 0px 10px;-webkit-touch-callout:none;-webkit-user-select:none;\">" +
            TextUtils.htmlEncode(punchlineText) +
            "</div></div></div></div></body></html>";

            // WebView
            FrameLayout frame = (FrameLayout)adActivity.findViewById(R.id.layout3webviewcontainer);

            // createWebView records the WebView, so the base release removes it from its parent.
            WebView w = createWebView(adActivity);
            // Every touch is consumed, so the punchline page cannot be scrolled or have its text
            // selected.
            w.setOnTouchListener(new View.OnTouchListener()
            {
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View arg0, MotionEvent event)
                {
                    // Consume the event
                    return true;
                }
            });

            w.getSettings().setJavaScriptEnabled(true);
            w.setFocusable(false);
            w.setEnabled(false);

            // Pinning the text zoom stops the system font scale from changing the pixel font size
            // chosen above.
            applyTextZoom(w);

            // The alpha animation is set up before the WebView is attached, so it starts nearly
            // invisible.
            animateFadeIn(w);
            frame.addView(w);

            // The markup embeds the punchline after TextUtils.htmlEncode, so characters such as <
            // or & appear as text, and the font is loaded from the app's raw resources.
            w.loadDataWithBaseURL("", html, "text/html", "utf-8", null);
            // 0 is fully transparent ARGB, so the background creative shows through around the
            // text.
            w.setBackgroundColor(0);

            // Add the link listener on the whole layout
            if (AdLayout.isEntirelyClickable(ad))
            {
                // When globalHitbox is true, the whole container follows the link after the tap
                // delay. disableInteraction then also turns off focus, click and long-click on the
                // WebView.
                ViewGroup rootView = (ViewGroup) adActivity.findViewById(R.id.layout3container);

                OnClickListener clickListener = createLinkClickListener(adActivity, (AdLink) ad, format);

                setDelayedClickListener(rootView, clickListener, ad);
                
                // Disable any content interaction
                disableInteraction(w);
            }

            // CTA
            Button cta = (Button) adActivity.findViewById(R.id.layout3calltoactionbutton);
            // The call to action gets its own delayed link listener either way, and its label is
            // upper-cased with Locale.US.
            cta.setText(content.getString("callToAction").toUpperCase(Locale.US));

            OnClickListener linkListener = createLinkClickListener(adActivity, (AdLink) ad, format);

            setDelayedClickListener(cta, linkListener, ad);
        }
        catch (JSONException e)
        {
            // Missing required keys (icon, title, callToAction, or both punchline and subtitle)
            // end here. Bitmaps and the WebView created before that point are already tracked for
            // release.
            throw new RuntimeException("Error while reading content json", e);
        }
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
        // Bitmaps and the WebView are all tracked by the base class, so there is nothing extra to
        // release here.
        super.release(adActivity, ad, format);
    }

    /* (non-Javadoc)
     * @see com.batch.android.layout.AdLayout#getStarView(com.batch.android.AdActivity, double)
     */
    @Override
    public ImageView getStarView(AdActivity adActivity, double n)
    {
        ImageView r = null;

        // The cast truncates, so 3.0 maps to star 3 and 3.9 also maps to star 3. Any value outside
        // 1 to 5 returns null.
        switch ((int)n)
        {
            case 1:
                r = (ImageView) adActivity.findViewById(R.id.layout3star1);
                break;
            case 2:
                r = (ImageView) adActivity.findViewById(R.id.layout3star2);
                break;
            case 3:
                r = (ImageView) adActivity.findViewById(R.id.layout3star3);
                break;
            case 4:
                r = (ImageView) adActivity.findViewById(R.id.layout3star4);
                break;
            case 5:
                r = (ImageView) adActivity.findViewById(R.id.layout3star5);
                break;
        }

        return r;
    }

    // -------------------------------------------------

    protected Bitmap createGradientBitmap(Bitmap original, boolean isHorizontal)
    {
        // Create a new bitmap
        Bitmap r = Bitmap.createBitmap(
                original.getWidth(),
                original.getHeight(),
                Bitmap.Config.ARGB_8888);

        // Gradient shader, over two thirds
        LinearGradient gradient;

        // The gradient runs from opaque black at the origin to transparent at two thirds of the
        // width (landscape) or height (portrait). Integer division comes first: a width of 1000
        // gives 333 × 2 = 666. CLAMP keeps it transparent beyond that point.
        if (isHorizontal)
        {
            gradient = new LinearGradient(
                    0,
                    0,
                    original.getWidth() / 3 * 2,
                    0,
                    0xff000000,
                    0x00000000,
                    Shader.TileMode.CLAMP);
        }
        else
        {
            gradient = new LinearGradient(
                    0,
                    0,
                    0,
                    original.getHeight() / 3 * 2,
                    0xff000000,
                    0x00000000,
                    Shader.TileMode.CLAMP);
        }

        // Bitmap shader
        BitmapShader bsh = new BitmapShader(
                original, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        // DST_IN multiplies the image (destination) by the gradient's alpha (source), so the
        // creative is fully visible at the top or left edge and fades to nothing at two thirds.
        ComposeShader shader = new ComposeShader(bsh, gradient, PorterDuff.Mode.DST_IN);

        Paint sPaint = new Paint();
        sPaint.setAntiAlias(true);
        sPaint.setShader(shader);

        Canvas tempCanvas = new Canvas(r);

        // drawPaint fills the whole new bitmap with the composed shader, because the shader is
        // what supplies the pixels.
        tempCanvas.drawPaint(sPaint);

        return r;
    }

    @TargetApi(11)
    private void animateFadeIn(WebView w)
    {
        // View.setAlpha and ObjectAnimator need API 11. Below that, the WebView appears at once
        // with no fade. Above it, alpha goes from 0.1 to 1.0 over 500 ms after a 200 ms delay.
        if (Build.VERSION.SDK_INT >= 11)
        {
            w.setAlpha(0.1f);
            ObjectAnimator animator = ObjectAnimator.ofFloat(w, "alpha", 0.1f, 1.0f);
            animator.setDuration(500); // ms
            animator.setStartDelay(200); // ms
            animator.start();
        }
    }

    @TargetApi(14)
    private void applyTextZoom(WebView w)
    {
        // setTextZoom exists from API 14. Older versions get the closest equivalent, the NORMAL
        // text size.
        if (Build.VERSION.SDK_INT >= 14)
        {
            w.getSettings().setTextZoom(100);
        }
        else
        {
            w.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
        }
    }

    // -------------------------------------------------
}
