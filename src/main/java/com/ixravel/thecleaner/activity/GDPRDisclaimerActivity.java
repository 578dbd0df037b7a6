/*
 * Shows the privacy disclaimer and leads to the main screen once the user agrees. Accepting here,
 * or accepting inside GDPRDataSettingsActivity launched with request code 1001, stores the shown
 * flag, logs the acceptance, starts MainActivity and closes this screen. The third button opens
 * the full policy in a browser. A one-time layout listener stretches a spacer so the content fills
 * the scroll view.
 */
package com.ixravel.thecleaner.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.ixravel.thecleaner.R;
import com.ixravel.thecleaner.util.AnalyticsUtils;
import com.ixravel.thecleaner.util.GDPRUtils;

public class GDPRDisclaimerActivity extends AppCompatActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gdprdisclaimer);

        findViewById(R.id.tv_accept).setOnClickListener(this);
        findViewById(R.id.tv_manage_settings).setOnClickListener(this);
        findViewById(R.id.tv_show_full_policy).setOnClickListener(this);

        final View view = findViewById(R.id.space);
        // The spacer is sized after the first layout pass, when the scroll view and its content
        // column have real heights.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so the resize runs only once, even though changing the layout
                // params below triggers another layout pass.
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                ViewGroup.LayoutParams params = view.getLayoutParams();
                // Relies on the spacer sitting in a LinearLayout that is itself the child of a
                // ScrollView; any other hierarchy fails these casts.
                int scrollHeight = ((ScrollView)view.getParent().getParent()).getHeight();
                int containerHeight = ((LinearLayout)view.getParent()).getHeight();
                // For example, a 1000 px scroll view with an 800 px column gives the spacer 200
                // px, which pushes the views after it to the bottom. When the content already
                // fills or overflows the scroll view, the spacer keeps its size.
                if (scrollHeight > containerHeight) {
                    params.height = scrollHeight - containerHeight;
                    view.setLayoutParams(params);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_accept:
                // The flag is stored before MainActivity starts, and finish removes the disclaimer
                // from the back stack.
                GDPRUtils.setGDPRDisclaimerShown(this, true);

                AnalyticsUtils.sendEvent("gdpr", "click","accept_gdpr_terms");
                startActivity(new Intent(this, MainActivity.class));
                finish();
                break;

            case R.id.tv_manage_settings:
                AnalyticsUtils.sendEvent("gdpr", "click","manage_data_settings");
                startActivityForResult(new Intent(this, GDPRDataSettingsActivity.class),
                        1001);
                break;

            case R.id.tv_show_full_policy:
                Intent browseIntent = new Intent(Intent.ACTION_VIEW);
                browseIntent.setData(Uri.parse("http://app-vendor.example/privacy_policy.html"));
                startActivity(browseIntent);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an accept in the settings screen counts; a cancel from its Up arrow or the back key
        // leaves the user on the disclaimer.
        if (requestCode == 1001
                && resultCode == RESULT_OK) {
            GDPRUtils.setGDPRDisclaimerShown(this, true);

            AnalyticsUtils.sendEvent("gdpr", "click","accept_gdpr_terms");
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, GDPRDisclaimerActivity.class);
        context.startActivity(intent);
    }
}
