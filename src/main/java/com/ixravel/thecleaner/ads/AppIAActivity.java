/*
 * Hosts the ad list fragment in the embedded container and fades out on back press.
 */
package com.ixravel.thecleaner.ads;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.ixravel.thecleaner.R;
import com.ixravel.thecleaner.activity.BaseActivity;
import com.ixravel.thecleaner.fragment.AppIAFragment;

public class AppIAActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle b) {
		super.onCreate(b);

		setContentView(R.layout.activity_appia);
	    FragmentManager fm = getSupportFragmentManager();
	    FragmentTransaction ft = fm.beginTransaction();
	    // After recreation the fragment manager may already hold a restored fragment,
	    // so only add one when none is present.
	    if (fm.findFragmentById(R.id.embedded) == null) {
	        ft.add(R.id.embedded, AppIAFragment.newInstance());
	        ft.commit();
	    }

	}
	
    @Override
	public void onBackPressed() {
        super.onBackPressed();
        // The fade pair is applied only on API 11 and up; older versions keep the default
        // transition.
        if (Build.VERSION.SDK_INT >= 11)
        	overridePendingTransition(R.anim.activity_fade_in_back, R.anim.activity_fade_out_back);
	}
}
