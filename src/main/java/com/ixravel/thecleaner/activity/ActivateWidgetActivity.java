package com.ixravel.thecleaner.activity;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.ixravel.thecleaner.R;
import com.ixravel.thecleaner.fragment.ActivateWidgetFragment;

/**
 * Phone host of ActivateWidgetFragment, the prompt MainActivity shows once to add the widgets.
 */
public class ActivateWidgetActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activate_widget);
        if (savedInstanceState == null) {
            DialogFragment fragment = new ActivateWidgetFragment();
            fragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
            getSupportFragmentManager().beginTransaction().add(R.id.embedded, fragment).commit();
        }
    }
}
