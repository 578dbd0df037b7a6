package com.ixravel.thecleaner.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.ixravel.thecleaner.fragment.dialog.AddPasscodePickProfileIconDialogFragment;
import com.ixravel.thecleaner.util.ConstantsUtils;

/**
 * The see-through host of the "lock this new app?" dialog that the app lock's detector shows on an
 * install (extras LABEL_KEY and ConstantsUtils.PACKAGE_NAME_KEY); the dialog finishes it.
 */
public class AddInstalledAppActivity extends AppCompatActivity {

    public static final String LABEL_KEY = "label";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            AddPasscodePickProfileIconDialogFragment.getNewInstance(getIntent().getStringExtra(LABEL_KEY),
                    getIntent().getStringExtra(ConstantsUtils.PACKAGE_NAME_KEY))
                    .show(getSupportFragmentManager(), "dialog_add_installed_app");
        }
    }
}
