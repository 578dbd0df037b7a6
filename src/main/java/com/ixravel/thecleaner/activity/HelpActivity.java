/*
 * Shows HelpFragment embedded without a title, opened on the tab number from the "tab" extra.
 * FaqActivity starts it on phones with values 1 to 4, and 0 is used when the extra is missing.
 */
package com.ixravel.thecleaner.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;

import com.ixravel.thecleaner.R;
import com.ixravel.thecleaner.fragment.HelpFragment;

public class HelpActivity extends BaseActivity{
	int tab;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        Bundle args = new Bundle();
		Intent in = getIntent();
		if(in!=null)
		{
			tab = in.getIntExtra("tab", 0);
		}
		args.putInt("tab", tab);
		
        // Added only on first creation, since the fragment manager restores it with its arguments
        // after a configuration change.
        if (savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            DialogFragment h = HelpFragment.newInstance();
            h.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
            h.setArguments(args);
            ft.add(R.id.embedded, h);
            ft.commit();
        }
    }
    

    @Override
    public void onBackPressed() {
        // Plays the reverse fade as the activity closes.
        super.onBackPressed();
        if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.HONEYCOMB){
            overridePendingTransition(R.anim.activity_fade_in_back, R.anim.activity_fade_out_back);
        }
    }
}
