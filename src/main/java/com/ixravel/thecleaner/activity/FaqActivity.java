/*
 * Lists four help topics and opens the help screen on the matching tab when one is tapped. Each
 * row's click goes through onClick, which maps it to a topic number from 1 to 4 and calls
 * ShowHelp. ShowHelp logs an analytics event and then either starts HelpActivity or, on tablets,
 * shows HelpFragment as a dialog. In both cases it passes the number under the "tab" key.
 */
package com.ixravel.thecleaner.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.ixravel.thecleaner.R;
import com.ixravel.thecleaner.fragment.HelpFragment;
import com.ixravel.thecleaner.util.AnalyticsUtils;

public class FaqActivity extends BaseActivity implements View.OnClickListener {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);

        // Logs the screen view on every creation, including recreation after a configuration
        // change.
        AnalyticsUtils.sendScreenName(this, "FAQ");

        findViewById(R.id.memory_faq).setOnClickListener(this);
        findViewById(R.id.storage_faq).setOnClickListener(this);
        findViewById(R.id.apps_faq).setOnClickListener(this);
        findViewById(R.id.lock_faq).setOnClickListener(this);

        findViewById(R.id.back).setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // The fade-back animation is set right after super closes the activity, and only from API
        // 11 up as checked here.
        super.onBackPressed();
        if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.HONEYCOMB){
            overridePendingTransition(R.anim.activity_fade_in_back, R.anim.activity_fade_out_back);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.memory_faq:
                ShowHelp(1);
                break;
            case R.id.storage_faq:
                ShowHelp(2);
                break;
            case R.id.apps_faq:
                ShowHelp(3);
                break;
            case R.id.lock_faq:
                ShowHelp(4);
                break;
        }
    }

    /**
     * opt is the topic number from onClick; for example the storage row passes 2, which logs
     * "info_storage" and opens tab 2. Any value outside 1 to 4 falls to the default branch, which
     * logs "info_memory" and keeps tab at its starting value of 1.
     */
    public void ShowHelp(int opt) {
        int tab = 1;
        switch (opt){
            case 1:	AnalyticsUtils.sendUIClickEvent(this, "info_memory");
                tab = 1;
                break;
            case 2: AnalyticsUtils.sendUIClickEvent(this, "info_storage");
                tab = 2;
                break;
            case 3: AnalyticsUtils.sendUIClickEvent(this, "info_apps");
                tab = 3;
                break;
            case 4: AnalyticsUtils.sendUIClickEvent(this, "info_lock");
                tab = 4;
                break;
            default: AnalyticsUtils.sendUIClickEvent(this, "info_memory");
                break;
        }

        // On phones the help is a separate activity; on tablets the same HelpFragment floats as a
        // dialog over this screen and reads the tab from its arguments.
        if(!MainActivity.isTablet(this))
        {
            startActivity(new Intent(this, HelpActivity.class).putExtra("tab", tab));
        }
        else
        {
            FragmentManager fm = getSupportFragmentManager();
            Bundle args = new Bundle();
            args.putInt("tab", tab);
            HelpFragment h = new HelpFragment();
            h.setArguments(args);
            h.show(fm, "activity_help");
        }

        // Applies the forward fade to the transition started just above.
        if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.HONEYCOMB){
            overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
        }
    }
}
