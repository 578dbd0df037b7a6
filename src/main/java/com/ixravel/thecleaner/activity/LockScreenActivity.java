package com.ixravel.thecleaner.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;

import com.ixravel.thecleaner.R;
import com.ixravel.thecleaner.fragment.PINFragment;
import com.ixravel.thecleaner.lib.hexlock.HexlockPersistenceManager;
import com.ixravel.thecleaner.service.AppDetectorService;
import com.ixravel.thecleaner.util.ConstantsUtils;

/**
 * Asks the app lock's PIN, or sets one in set-up (extra "setup") or while none is set, and returns
 * RESULT_OK once it is right. Started for result by the settings, by the set-up, by the app lock's
 * notice (extra "open_from"), and by the detector over a locked app (ConstantsUtils.FROM_SERVICE_KEY,
 * PACKAGE_NAME_KEY).
 */
public class LockScreenActivity extends BaseActivity implements PINFragment.OnPasswordCorrectListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PINFragment pinFragment = new PINFragment();
        pinFragment.hostActivity = this;
        View view = pinFragment.onCreateView(getLayoutInflater(), null, savedInstanceState);
        pinFragment.setIsFirstTime(getIntent().getBooleanExtra("setup", false)
                || HexlockPersistenceManager.getSecurityMode(this) == HexlockPersistenceManager.SECURITY_MODE_NONE);
        if (isFromService()) {
            // The locked app's icon tells which app the PIN opens.
            ImageView icon = (ImageView) view.findViewById(R.id.pin_app_icon);
            try {
                icon.setImageDrawable(getPackageManager().getApplicationIcon(
                        getIntent().getStringExtra(ConstantsUtils.PACKAGE_NAME_KEY)));
                icon.setVisibility(View.VISIBLE);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        setContentView(view);
    }

    private boolean isFromService() {
        return getIntent().getBooleanExtra(ConstantsUtils.FROM_SERVICE_KEY, false);
    }

    @Override
    public void onPasswordCorrect() {
        if (isFromService()) {
            AppDetectorService.setUnlockedPackage(getIntent().getStringExtra(ConstantsUtils.PACKAGE_NAME_KEY));
        }
        // The notice tells that the app lock lacks usage access: the next step is to grant it.
        if ("notification".equals(getIntent().getStringExtra("open_from"))) {
            startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
        }
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onBackPressed() {
        // The locked app stays behind this screen: leaving goes to the home screen instead.
        if (isFromService()) {
            startActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        super.onBackPressed();
    }
}
