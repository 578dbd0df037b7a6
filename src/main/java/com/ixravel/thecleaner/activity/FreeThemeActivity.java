/*
 * Hosts the free-theme fragment inside this activity and reports back to the caller when a free
 * theme has been activated. The fragment gets the "appTurboModifier" value from the launching
 * intent, or 0 when it is absent. It calls restartTheActivity through the IRestart interface,
 * which ends the activity with result code ACTIVATED_FREE_THEME.
 */
package com.ixravel.thecleaner.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;

import com.ixravel.thecleaner.R;
import com.ixravel.thecleaner.fragment.FreeThemeFragment;
import com.ixravel.thecleaner.fragment.IRestart;

public class FreeThemeActivity extends BaseActivity implements IRestart{


	/**
	 * Result code the launching screen can compare in onActivityResult to learn that a theme was
	 * activated.
	 */
	public static final int ACTIVATED_FREE_THEME =312;
	int turboModifier;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_free_theme);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		DialogFragment freeThemesFragment = FreeThemeFragment.newInstance();
		freeThemesFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
		ft.add(R.id.embedded, freeThemesFragment);
		ft.commit();
		Bundle args = new Bundle();
		
		Intent in = getIntent();
		if(in!=null)
		{
			turboModifier = in.getIntExtra("appTurboModifier", 0);
		}
		args.putInt("appTurboModifier", turboModifier);
		freeThemesFragment.setArguments(args);
		
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.HONEYCOMB){
			overridePendingTransition(R.anim.activity_fade_in_back, R.anim.activity_fade_out_back);
		}
	}


	@Override
	public void restartTheActivity() {
		// A custom result code lets the caller tell theme activation apart from a normal close,
		// which leaves the default result.
		setResult(ACTIVATED_FREE_THEME);
		finish();
		
	}
}
