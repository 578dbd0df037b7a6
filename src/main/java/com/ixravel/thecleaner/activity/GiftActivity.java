/*
 * Hosts the gift fragment in this activity. It passes the fragment the "option" string and "theme"
 * position from the launching intent, using theme 0 when that extra is missing.
 */
package com.ixravel.thecleaner.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;

import com.ixravel.thecleaner.R;
import com.ixravel.thecleaner.fragment.GiftFragment;

public class GiftActivity extends BaseActivity {
	DialogFragment giftFragment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gift);
		Bundle args = new Bundle();
		Intent in = getIntent();
		if(in!=null)
		{
			String option = in.getStringExtra("option");
			int themePosition =  in.getIntExtra("theme", 0);
			args.putString("option", option);
			args.putInt("theme", themePosition);
		}
		// On first creation the fragment is added. After recreation the fragment manager has
		// already restored it, so it is only looked up in the container to refill the field, and
		// no second copy is added.
		if (savedInstanceState == null) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			giftFragment = GiftFragment.newInstance();

			giftFragment.setArguments(args);
			ft.add(R.id.embedded, giftFragment);
			ft.commit();
		} else {
			giftFragment = (DialogFragment) getSupportFragmentManager().findFragmentById(R.id.embedded);
		}
		
	}
}
