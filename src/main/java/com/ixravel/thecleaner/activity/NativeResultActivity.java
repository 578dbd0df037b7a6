/*
 * Embeds NativeResultFragment as a no-title dialog fragment inside this activity's layout and
 * passes it the result style and tab taken from the launching intent.
 */
package com.ixravel.thecleaner.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;

import com.ixravel.thecleaner.R;
import com.ixravel.thecleaner.fragment.NativeResultFragment;

public class NativeResultActivity extends BaseActivity {

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_native_result);
        overridePendingTransition(R.anim.fill_up, R.anim.fill_down_quick);
        // On recreation the fragment manager restores the fragment with its arguments, so adding
        // it again would create a duplicate.
        if (savedInstanceState != null) {
            return;
        }
        FragmentTransaction tx = getSupportFragmentManager().beginTransaction();

        final DialogFragment resultFragment = NativeResultFragment.newInstance();
        resultFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        tx.add(R.id.embedded, resultFragment);
        tx.commit();

        Bundle args = new Bundle();

        Intent intent = getIntent();
        if (intent != null) {
            // getInt returns 0 when either key is absent.
            args.putInt("nativeResultStyle", intent.getExtras().getInt("nativeResultStyle"));
            args.putInt("tab", intent.getExtras().getInt("tab"));
        }

        // The arguments are set after commit. This works because commit only schedules the
        // transaction, so the fragment has its arguments before it is attached.
        resultFragment.setArguments(args);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            overridePendingTransition(R.anim.activity_fade_in_back, R.anim.activity_fade_out_back);
        }
    }
}
