/*
 * Lets the user browse six themes in a ViewPager, buy locked ones through the inherited billing
 * methods, and return the chosen theme code to the caller as the "theme" extra with RESULT_OK.
 * Page position p maps to tag code p+10, but codes 10 and 11 are crossed against the stored
 * skinColor: page 0 is shown for skinColor 11 and returns 11, and page 1 is shown for skinColor 10
 * and returns 10. onCreate wires the pager, the indicator, a click handler on the activate button
 * and a purchase listener. The page-change listener sets the button's tag, enabled state and
 * label, and the click handler reads that tag back. When onInvintoryFinished runs, the page-change
 * listener is replaced with one that shows prices instead of a generic buy label.
 */
package com.ixravel.thecleaner.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixravel.thecleaner.R;
import com.ixravel.thecleaner.TheCleanerApp;
import com.ixravel.thecleaner.util.AnalyticsUtils;
import com.ixravel.thecleaner.util.CleanerUtil;
import com.squareup.picasso.Picasso;
import com.viewpagerindicator.IconPageIndicator;
import com.viewpagerindicator.IconPagerAdapter;

import java.util.List;

public class ThemeSelectorActivity extends BillingActivity implements View.OnClickListener {

    /**
     * Indicator drawables indexed by skinColor minus 10, so index 0 matches skinColor 10 and index
     * 5 matches 15; getIconResId is the only reader.
     */
    private final int[] themeRadioBoxes = new int[] {
            R.drawable.a_radiobox,
            R.drawable.b_radiobox,
            R.drawable.c_radiobox,
            R.drawable.d_radiobox,
            R.drawable.e_radiobox,
            R.drawable.f_radiobox
    };
    /**
     * Title strings indexed by pager position, not by skinColor, so page 0 shows winter and page 1
     * shows cyber; the length must stay in step with the adapter's getCount() or title lookups go
     * out of bounds.
     */
    private final int[] themeNames = new int[] {
            R.string.winter,
            R.string.cyber,
            R.string.navy,
            R.string.forest,
            R.string.neon,
            R.string.deep_blue
    };

    /**
     * Builds the screen and installs every listener; skinColor must already hold a code from 10 to
     * 15, since the last branch below uses skinColor minus 10 directly as a page and array index.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_selector);
        AnalyticsUtils.sendScreenName(this,"ThemeSelector");

        final TextView title = (TextView) findViewById(R.id.title);
        final View activateButton = findViewById(R.id.activate);
        final TextView activateText = (TextView) findViewById(R.id.activate_text);
        ((View)findViewById(R.id.title)).setOnClickListener(this);

        final ViewPager pager = (ViewPager) findViewById(R.id.pager);
        // The adapter is set before the indicator is bound because IconPageIndicator reads its
        // pages and icons from the pager's adapter.
        pager.setAdapter(new ThemesAdapter());
        final IconPageIndicator indicator = (IconPageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(pager);
        pager.setPageMargin((int) getResources().getDimension(R.dimen.margin_small));

        // For skinColor 12 to 15 this gives pages 2 to 5 directly; 10 and 11 are handled by their
        // own branches because their pages are crossed.
        int themeId = skinColor - 10;

        // skinColor 10 opens page 1 and skinColor 11 opens page 0, matching the enabled checks in
        // both page-change listeners.
        if (skinColor == 10) {
            pager.setCurrentItem(1);
            title.setText(themeNames[1]);

            // Every branch labels the button "active"; the button itself is disabled again at the
            // end of onCreate whatever branch ran.
            activateText.setText(getString(R.string.active));
        } else if (skinColor == 11) {
            pager.setCurrentItem(0);
            title.setText(themeNames[0]);

            activateButton.setEnabled(false);
            activateText.setText(getString(R.string.active));
        } else {
            // For example skinColor 14 gives themeId 4, so the pager opens on page 4 with the neon
            // title.
            pager.setCurrentItem(themeId);
            title.setText(themeNames[themeId]);

            activateButton.setEnabled(false);
            activateText.setText(getString(R.string.active));
        }

        // Activation handler: each case either returns a result and finishes, or starts the
        // purchase flow for that theme.
        activateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unboxes the tag written by onPageSelected; before any page selection the tag is
                // unset, which is why onCreate ends with the button disabled.
                int theme = (Integer) v.getTag();

                switch (theme) {
                    // theme a
                    case 11:
                        // Code 11 is page 1; when owned it returns 10, the skinColor that opens
                        // page 1, otherwise buyATheme starts the purchase.
                        if (hasATheme()) {
                            AnalyticsUtils.sendUIClickEvent(((TheCleanerApp)ThemeSelectorActivity.this.getApplication()),"theme_a");
                            setResult(RESULT_OK, new Intent().putExtra("theme", 10));
                            finish();
                            // The fade pair is applied right after finish() so it replaces the
                            // default exit animation, and only on API level 11 and above.
                            if (Build.VERSION.SDK_INT >= 11)
                                overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
                        } else {
                            buyATheme();
                        }
                        break;
                    // theme b
                    case 10:
                        // Page 0 has no ownership check and returns 11, so here the tag and the
                        // returned code are crossed.
                        AnalyticsUtils.sendUIClickEvent(((TheCleanerApp)ThemeSelectorActivity.this.getApplication()),"theme_b");
                        setResult(RESULT_OK, new Intent().putExtra("theme", 11));
                        finish();
                        if (Build.VERSION.SDK_INT >= 11)
                            overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
                        break;
                    // theme c
                    case 12:
                        if (hasCTheme()) {
                            AnalyticsUtils.sendUIClickEvent(((TheCleanerApp)ThemeSelectorActivity.this.getApplication()),"theme_c");
                            // Codes 12 to 15 are returned unchanged because pages 2 to 5 share
                            // their codes with skinColor.
                            setResult(RESULT_OK, new Intent().putExtra("theme", theme));
                            finish();
                            if (Build.VERSION.SDK_INT >= 11)
                                overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
                        } else {
                            buyCTheme();
                        }
                        break;
                    // theme d
                    case 13:
                        if (hasDTheme()) {
                            AnalyticsUtils.sendUIClickEvent(((TheCleanerApp)ThemeSelectorActivity.this.getApplication()),"theme_d");
                            setResult(RESULT_OK, new Intent().putExtra("theme", theme));
                            finish();
                            if (Build.VERSION.SDK_INT >= 11)
                                overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
                        } else {
                            buyDTheme();
                        }
                        break;
                    // theme e
                    case 14:
                        if (hasETheme()) {
                            AnalyticsUtils.sendUIClickEvent(((TheCleanerApp)ThemeSelectorActivity.this.getApplication()),"theme_e");
                            setResult(RESULT_OK, new Intent().putExtra("theme", theme));
                            finish();
                            if (Build.VERSION.SDK_INT >= 11)
                                overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
                        } else {
                            buyETheme();
                        }
                        break;
                    // theme f
                    case 15:
                        if (hasFTheme()) {
                            AnalyticsUtils.sendUIClickEvent(((TheCleanerApp)ThemeSelectorActivity.this.getApplication()),"theme_f");
                            setResult(RESULT_OK, new Intent().putExtra("theme", theme));
                            finish();
                            if (Build.VERSION.SDK_INT >= 11)
                                overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
                        } else {
                            buyFTheme();
                        }
                        break;
                }
            }
        });

        // Callbacks for the billing layer: a finished purchase closes the screen with that theme,
        // and a finished inventory query switches the pager to price-aware labels.
        purchaseListener = new PurchaseListener() {
            @Override
            public void onPurchaseComplete(String sku) {
                // Only the C to F skus map to a code; any other sku leaves color at -1, so nothing
                // is returned and the activity stays open. A completed skuThemeD purchase, for
                // example, finishes with theme 13.
                int color = -1;
                if (skuThemeC.equals(sku)) {
                    color = 12;
                } else if (skuThemeD.equals(sku)) {
                    color = 13;
                } else if (skuThemeE.equals(sku)) {
                    color = 14;
                } else if (skuThemeF.equals(sku)) {
                    color = 15;
                }
                if (color > 0) {
                    // Unlike the click path, no fade transition is applied here.
                    setResult(RESULT_OK, new Intent().putExtra("theme", color));
                    finish();
                }
            }

            @Override
            public void onInvintoryFinished() {
                // Replaces the initial listener, since setOnPageChangeListener holds a single
                // listener; from then on unowned themes show their price instead of the buy label.
                pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageSelected(int position) {
                        title.setText(themeNames[position]);
                        indicator.setCurrentItem(position);
                        // Code p+10 is stored as the button's tag so the click handler knows which
                        // theme is showing; page 3 gives 13.
                        int theme = position + 10;
                        activateButton.setTag(theme);
                        // Stays null when isPremium() is true, and only the unowned branches below
                        // read it.
                        List<String> prices = null;

                        if (!isPremium()) {
                            prices = getThemePrice();
                        }

                        // Prices are indexed by page position minus 1: page 1 reads index 0 and
                        // page 5 reads index 4, while page 0 never reads a price.
                        switch (theme) {
                            case 10:
                                // Page 0 is disabled only when it is the current skin, which is
                                // skinColor 11; the label is then chosen from the enabled state.
                                activateButton.setEnabled(skinColor != 11);
                                activateText.setText(activateButton.isEnabled() ? R.string.activate : R.string.active);
                                break;
                            case 11:
                                activateButton.setEnabled(skinColor != 10);
                                if (hasATheme()) {
                                    if (activateButton.isEnabled()) {
                                        activateText.setText(getString(R.string.activate));
                                    } else {
                                        activateText.setText(getString(R.string.active));
                                    }
                                } else {
                                    activateText.setText(prices.get(0));
                                }
                                break;
                            case 12:
                                // An owned theme that is already the current skin ends up disabled
                                // and labelled "active"; an owned one that is not current reads
                                // "activate".
                                activateButton.setEnabled(skinColor != 12);
                                if (hasCTheme()) {
                                    if (activateButton.isEnabled()) {
                                        activateText.setText(getString(R.string.activate));
                                    } else {
                                        activateText.setText(getString(R.string.active));
                                    }
                                } else {
                                    activateText.setText(prices.get(1));
                                }
                                break;
                            case 13:
                                activateButton.setEnabled(skinColor != 13);
                                if (hasDTheme()) {
                                    if (activateButton.isEnabled()) {
                                        activateText.setText(getString(R.string.activate));
                                    } else {
                                        activateText.setText(getString(R.string.active));
                                    }
                                } else {
                                    activateText.setText(prices.get(2));
                                }
                                break;
                            case 14:
                                activateButton.setEnabled(skinColor != 14);
                                if (hasETheme()) {
                                    if (activateButton.isEnabled()) {
                                        activateText.setText(getString(R.string.activate));
                                    } else {
                                        activateText.setText(getString(R.string.active));
                                    }
                                } else {
                                    activateText.setText(prices.get(3));
                                }
                                break;
                            case 15:
                                activateButton.setEnabled(skinColor != 15);
                                if (hasFTheme()) {
                                    if (activateButton.isEnabled()) {
                                        activateText.setText(getString(R.string.activate));
                                    } else {
                                        activateText.setText(getString(R.string.active));
                                    }
                                } else {
                                    activateText.setText(prices.get(4));
                                }
                                break;
                        }
                    }

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }
                });
            }
        };
        // Initial listener, active until onInvintoryFinished replaces it; it reads no prices and
        // labels every unowned theme with the generic buy string.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                title.setText(themeNames[position]);
                indicator.setCurrentItem(position);
                int theme = position + 10;
                activateButton.setTag(theme);

                isPremium();

                // Same page-to-code mapping as the price-aware listener: enabled unless the page
                // is the current skin, labelled activate, active or buy.
                switch (theme) {
                    case 10:
                        activateButton.setEnabled(skinColor != 11);
                        activateText.setText(activateButton.isEnabled() ? R.string.activate : R.string.active);
                        break;
                    case 11:
                        activateButton.setEnabled(skinColor != 10);
                        if (hasATheme()) {
                        if (activateButton.isEnabled()) {
                                activateText.setText(getString(R.string.activate));
                            } else {
                                activateText.setText(getString(R.string.active));
                            }
                        }else {
                            activateText.setText(getString(R.string.buy));
                        }
                        break;
                    case 12:
                        activateButton.setEnabled(skinColor != 12);
                        if (hasCTheme()) {
                            if (activateButton.isEnabled()) {
                                activateText.setText(getString(R.string.activate));
                            } else {
                                activateText.setText(getString(R.string.active));
                            }
                        }else {
                            activateText.setText(getString(R.string.buy));
                        }
                        break;
                    case 13:
                        activateButton.setEnabled(skinColor != 13);
                        if (hasDTheme()) {
                            if (activateButton.isEnabled()) {
                                activateText.setText(getString(R.string.activate));
                            } else {
                                activateText.setText(getString(R.string.active));
                            }
                        }else {
                            activateText.setText(getString(R.string.buy));
                        }
                        break;
                    case 14:
                        activateButton.setEnabled(skinColor != 14);
                        if (hasETheme()) {
                            if (activateButton.isEnabled()) {
                                activateText.setText(getString(R.string.activate));
                            } else {
                                activateText.setText(getString(R.string.active));
                            }
                        }else {
                            activateText.setText(getString(R.string.buy));
                        }
                        break;
                    case 15:
                        activateButton.setEnabled(skinColor != 15);
                        if (hasFTheme()) {
                            if (activateButton.isEnabled()) {
                                activateText.setText(getString(R.string.activate));
                            } else {
                                activateText.setText(getString(R.string.active));
                            }
                        }else {
                            activateText.setText(getString(R.string.buy));
                        }
                        break;
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Disables the button after all setup, so even the opening page cannot be activated until
        // a page selection assigns the tag the click handler unboxes.
        activateButton.setEnabled(false);
    }

    /**
     * Applies the back fade pair on API level 11 and above after the superclass handles back; this
     * path itself never calls setResult.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (Build.VERSION.SDK_INT >= 11)
            overridePendingTransition(R.anim.activity_fade_in_back, R.anim.activity_fade_out_back);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The title works as a back button; onCreate registers it with this listener.
            case R.id.title:
                onBackPressed();
                break;
        }
    }

    /**
     * Supplies one ImageView page per theme, and each page's key is that view object itself.
     */
    public class ThemesAdapter extends PagerAdapter implements IconPagerAdapter {

        @Override
        public int getCount() {
            // Fixed at six to match themeNames and themeRadioBoxes.
            return 6;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Works because instantiateItem returns the page view as its key.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated without a parent, then added to the pager below.
            ImageView view = (ImageView) LayoutInflater.from(ThemeSelectorActivity.this).inflate(R.layout.theme_image, null);

            String url = null;
            // Same position-to-code mapping as the listeners: page 0 uses the b image key and page
            // 1 the a image key, then c to f for pages 2 to 5.
            switch (position + 10 ) {
                case 10 :
                    // The activity is named explicitly because the container parameter shadows its
                    // container field, which supplies the image URLs by key.
                    url = ThemeSelectorActivity.this.container.getString("theme_b_image_url");
                    break;
                case 11 :
                    url = ThemeSelectorActivity.this.container.getString("theme_a_image_url");
                    break;
                case 12 :
                    url = ThemeSelectorActivity.this.container.getString("theme_c_image_url");
                    break;
                case 13 :
                    url = ThemeSelectorActivity.this.container.getString("theme_d_image_url");
                    break;
                case 14 :
                    url = ThemeSelectorActivity.this.container.getString("theme_e_image_url");
                    break;
                case 15 :
                    url = ThemeSelectorActivity.this.container.getString("theme_f_image_url");
                    break;
            }

            // A null or empty URL skips loading and leaves the inflated image as the layout
            // defines it.
            if (url != null && url.length() > 0) {
                // Replaces the "xxxxx" placeholder with the name returned by
                // CleanerUtil.getScreenDentityName, then Picasso loads the image asynchronously,
                // center-cropped to 750 by 750 pixels.
                url = url.replace("xxxxx", CleanerUtil.getScreenDentityName(ThemeSelectorActivity.this));
                Picasso.with(ThemeSelectorActivity.this).load(url).centerCrop().resize(750,750).into(view);
            }

            ((ViewPager) container).addView(view);
            // Returning the view lets isViewFromObject match it by identity.
            return view;
        }

        /**
         * Removes the view that instantiateItem added for this position.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        /**
         * Ignores index, so every indicator icon shows the drawable of the current skin; skinColor
         * 13 gives d_radiobox at each position.
         */
        @Override
        public int getIconResId(int index) {
            return themeRadioBoxes[skinColor - 10];
        }
    }
}
