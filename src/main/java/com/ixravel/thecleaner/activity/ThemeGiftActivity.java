/*
 * Shows a gift screen offering one free theme picked at random, with its name, two texts from
 * container and a preview image loaded with Picasso. Tapping the button area unlocks that theme
 * through the inherited setters and finishes with RESULT_OK and the theme id in the "theme" extra;
 * tapping the title just goes back.
 */
package com.ixravel.thecleaner.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixravel.thecleaner.R;
import com.ixravel.thecleaner.util.AnalyticsUtils;
import com.ixravel.thecleaner.util.CleanerUtil;
import com.squareup.picasso.Picasso;

public class ThemeGiftActivity extends BaseActivity implements View.OnClickListener {

    public static final int VIDEO_REQUEST_CODE = 11;

    private TextView titleView;
    private TextView messageView;
    private TextView actionButton;
    private ImageView imageView;

    private int themeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_gift);

        AnalyticsUtils.sendScreenName(this,"GiftBox");

        titleView = findViewById(R.id.title);
        actionButton = findViewById(R.id.button);
        messageView = findViewById(R.id.message);
        imageView = findViewById(R.id.image_ref);
        findViewById(R.id.button_container).setOnClickListener(this);
        findViewById(R.id.title).setOnClickListener(this);

        // Math.random() is below 1, so the product truncates to 0–4 and each of the ids 10, 12,
        // 13, 14 and 15 has a one-in-five chance; e.g. 0.63 × 5 = 3.15 gives 14.
        switch ((int) (Math.random() * 5)) {
            case 0:
                themeId = 10;
                break;
            case 1:
                themeId = 12;
                break;
            case 2:
                themeId = 13;
                break;
            case 3:
                themeId = 14;
                break;
            case 4:
                themeId = 15;
                break;
            default:
                themeId = 15;
        }

        titleView.setText(getThemeName(themeId));
        actionButton.setText(container.getString("gift_theme_button_text"));
        messageView.setText(container.getString("free_theme_gift_message"));

        // Each theme id has its own image URL key; url starts empty, so an id without a case loads
        // no image.
        String url = "";
        switch (themeId) {
            case 10:
                url = container.getString("theme_a_image_url");
                break;
            case 12:
               url = container.getString("theme_c_image_url");
                break;
            case 13:
                url = container.getString("theme_d_image_url");
                break;
            case 14:
                url = container.getString("theme_e_image_url");
                break;
            case 15:
                url = container.getString("theme_f_image_url");
                break;
        }

        // The literal placeholder xxxxx in the URL is replaced with the value of
        // CleanerUtil.getScreenDentityName for this activity.
        url = url.replace("xxxxx", CleanerUtil.getScreenDentityName(this));

        if (url != null && url.length() > 0) {
            Picasso.with(this).load(url).into(imageView);
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();

        if (Build.VERSION.SDK_INT >= 11) {
            overridePendingTransition(R.anim.activity_fade_in_back, R.anim.activity_fade_out_back);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title:
                onBackPressed();
                break;
            case R.id.button_container:

                // Unlocks the theme chosen in onCreate; the ids are the same values
                // SettingsActivity stores under skin_color.
                switch (themeId) {
                    case 10:
                        setHasATheme(true);
                        break;
                    case 12:
                        setHasCTheme(true);
                        break;
                    case 13:
                        setHasDTheme(true);
                        break;
                    case 14:
                        setHasETheme(true);
                        break;
                    case 15:
                        setHasFTheme(true);
                        break;
                    case R.id.title:
                        onBackPressed();
                        break;
                }
                // The result is set before finish, so the caller receives RESULT_OK with the
                // unlocked theme id.
                setResult(RESULT_OK, new Intent().putExtra("theme", themeId));
                finish();
                break;
        }
    }
}
