/*
 * Runs the settings screen. Taps on its rows lead to other screens, a theme picker, a premium
 * purchase flow, a code redemption dialog and a data-collection toggle, and a rightward fling
 * closes the screen. A chosen or redeemed theme is written as an integer under the "skin_color"
 * preference, and the activity then finishes. Purchased themes are restored on each start through
 * Batch.Unlock.restore until a restore returns features, tracked by the "restore_failed" flag. The
 * redemption dialog is a small state machine kept in codeState, shared by the button handler,
 * enterCode and its callbacks, while themeIndex carries the redeemed theme to the final "get it"
 * tap.
 */
package com.ixravel.thecleaner.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.batch.android.Batch;
import com.batch.android.BatchCodeListener;
import com.batch.android.BatchRestoreListener;
import com.batch.android.CodeErrorInfo;
import com.batch.android.FailReason;
import com.batch.android.Feature;
import com.batch.android.Offer;
import com.ixravel.thecleaner.R;
import com.ixravel.thecleaner.TheCleanerApp;
import com.ixravel.thecleaner.fragment.BuyPremiumFragment;
import com.ixravel.thecleaner.util.AnalyticsUtils;
import com.ixravel.thecleaner.util.GDPRUtils;
import com.ixravel.thecleaner.util.Keyboard;

import java.util.ArrayList;
import java.util.List;

/**
 * Uses prefs, skinColor, container, isPremium and the theme and premium setters from its
 * superclass chain; none of them are declared here.
 */
public class SettingsActivity extends BillingActivity implements View.OnClickListener {
    private TextView skinColorText;
    private GestureDetector gestureDetector;
    private SwitchCompat dataCollectSwitch;
    EditText codeInput;
    TextView codeMessageView;
    TextView codeButton;
    /**
     * Redemption dialog state: 0 waits for a code, 1 shows an error with a try-again button, 2
     * means a code was accepted and its theme is ready to apply, 3 means a request is in flight.
     */
    int codeState;

    /**
     * Set by a successful redemption to pick which apply method the "get it" tap calls: 0 cyber, 1
     * navy, 2 forest, 3 neon, 4 deep blue.
     */
    int themeIndex;

    /**
     * Turns a fling on the container into a back press; it only receives events through the
     * container's touch listener set in onCreate.
     */
    class BackSwipeListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean result = false;
            // A fling counts as a back swipe only when it moves more than 40 px to the right and
            // the vertical speed exceeds 100 px/s.
            float diffX = e2.getX() - e1.getX();
            // diffX is signed, so leftward flings never trigger; e.g. a 60 px rightward fling at
            // 150 px/s vertical speed returns true, while a 30 px one returns false at any speed.
            if (diffX > 40 && Math.abs(velocityY) > 100) {
                onBackPressed();
                result = true;
            }

            return result;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the field already holds the default preferences while
        // the superclass onCreate runs.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        AnalyticsUtils.sendScreenName(this, "Settings");

        // swipe back gesture
        gestureDetector = new GestureDetector(new BackSwipeListener());

        //setup listeners
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.skin_color).setOnClickListener(this);
        findViewById(R.id.get_premium).setOnClickListener(this);
        findViewById(R.id.memory_notifications).setOnClickListener(this);
        findViewById(R.id.gamebooster_settings).setOnClickListener(this);
        findViewById(R.id.redeem).setOnClickListener(this);
        findViewById(R.id.gamebooster_settings).setOnClickListener(this);
        findViewById(R.id.applock_settings).setOnClickListener(this);
        // The data-collection row is only wired up when GDPR applies; otherwise it is hidden and
        // dataCollectSwitch stays null, so its click case can only fire in the else branch.
        if (!GDPRUtils.gdprAppliesToUser(this)) {
            findViewById(R.id.allow_data_collect).setVisibility(View.GONE);
        } else {
            findViewById(R.id.allow_data_collect).setOnClickListener(this);
            dataCollectSwitch = (SwitchCompat) findViewById(R.id.sw_allow_data_collect);
            dataCollectSwitch.setChecked(GDPRUtils.isUserDataCollectionAllowed(this));
        }

        //set skin color
        skinColorText = (TextView) findViewById(R.id.skin_color_value);

        // Returning true claims the whole touch sequence, including ACTION_DOWN, which
        // GestureDetector needs before it can report a fling.
        findViewById(R.id.container).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });

        // Shows the current theme name for the inherited skinColor, using the same ids 10–15 the
        // apply methods write; any other value leaves the label as the layout set it.
        switch (skinColor) {
            case 12:
                skinColorText.setText(getText(R.string.navy));
                break;
            case 13:
                skinColorText.setText(getText(R.string.forest));
                break;
            case 14:
                skinColorText.setText(getText(R.string.neon));
                break;
            case 15:
                skinColorText.setText(getText(R.string.deep_blue));
                break;
            case 11:
                skinColorText.setText(getText(R.string.winter));
                break;
            case 10:
                skinColorText.setText(getText(R.string.cyber));
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // The reverse fade runs after the back press finishes the activity; below API 11 the
        // default transition is kept.
        if (Build.VERSION.SDK_INT >= 11) {
            overridePendingTransition(R.anim.activity_fade_in_back, R.anim.activity_fade_out_back);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume; the premium banner is hidden for premium users and whenever
        // container's "show_buy_premium" value is false.
        if (isPremium() || !container.getBoolean("show_buy_premium")) {
            findViewById(R.id.buy_premium_layout).setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // restore_failed defaults to true, so a restore is attempted on every start until one
        // returns at least one feature, which writes false below.
        if (prefs.getBoolean("restore_failed", true)) {
            Batch.Unlock.restore(new BatchRestoreListener() {

                private String restoredMessage = "";

                // Each reference gets a trailing space, and only the first entry is then tested by
                // substring for each theme key. An empty list changes nothing, so the next start
                // retries.
                @Override public void onRestoreSucceed(List<Feature> restoredFeatures) {
                    List<String> features = new ArrayList<String>();
                    for (Feature f : restoredFeatures) {
                        features.add(f.getReference() + " ");
                    }
                    if (features.size()!=0) {
                        if (features.get(0).contains("FTHEME")){
                            setHasFTheme(true);
                        }if (features.get(0).contains("ATHEME")) {
                            setHasATheme(true);
                        }if (features.get(0).contains("CTHEME")) {
                            setHasCTheme(true);
                        }if (features.get(0).contains("DTHEME")) {
                            setHasDTheme(true);
                        }if (features.get(0).contains("ETHEME")) {
                            setHasETheme(true);
                        }
                        restoredMessage = getString(R.string.themes_restored);
                        Toast.makeText(SettingsActivity.this,
                                restoredMessage, Toast.LENGTH_SHORT).show();
                        SharedPreferences.Editor edit = prefs.edit();
                        edit.putBoolean("restore_failed", false);
                       // commit writes synchronously, so the flag is stored before any later
                       // onStart reads it.
                       edit.commit();
                    }
                }

                @Override
                public void onRestoreFailed(FailReason reason) {
                    // A failure only logs; restore_failed stays true and the restore runs again on
                    // the next start.
                    Log.i("TAG", "Failure restore reason " + reason.name());
                }
            });
        }
    }

    public void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                AnalyticsUtils.sendUIClickEvent((TheCleanerApp) getApplication(), "settings_back");
                onBackPressed();
                break;
            case R.id.memory_notifications:
                startActivity(new Intent(this, MemoryNotificationActivity.class));
                if (Build.VERSION.SDK_INT >= 11) {
                    overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
                }
                break;
            case R.id.gamebooster_settings:
                startActivity(new Intent(this, GameboosterNotificationActivity.class));
                if (Build.VERSION.SDK_INT >= 11) {
                    overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
                }
                break;
            case R.id.applock_settings:
                AnalyticsUtils.sendUIClickEvent((TheCleanerApp) getApplication(), "settings_applock");
                // onActivityResult matches 574 and opens the app-lock settings only when the lock
                // screen returns RESULT_OK.
                startActivityForResult(new Intent(this, LockScreenActivity.class), 574);
                break;
            case R.id.skin_color:
                AnalyticsUtils.sendUIClickEvent((TheCleanerApp) getApplication(), "theme");
                Intent selectorIntent = new Intent(this, ThemeSelectorActivity.class);

                // 1231 routes the picked theme id back through onActivityResult, which saves it
                // and finishes this screen.
                startActivityForResult(selectorIntent, 1231);
                if (Build.VERSION.SDK_INT >= 11) {
                    overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
                }
                break;
            case R.id.get_premium:
                // Tablets get the purchase screen as a dialog fragment; other devices get a full
                // activity with a "from" extra naming this screen.
                if (isTablet((TheCleanerApp) getApplication())) {
                    FragmentManager fm = getSupportFragmentManager();
                    BuyPremiumFragment dialogFragment = new BuyPremiumFragment();
                    dialogFragment.show(fm, "activity_buy_premium");
                } else {
                    startActivity(new Intent(this, BuyPremiumActivity.class).putExtra("from", "settings"));
                }
                if (Build.VERSION.SDK_INT >= 11) {
                    overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
                }
                break;
            case R.id.redeem:
                AnalyticsUtils.sendUIClickEvent((TheCleanerApp) getApplication(), "code_redemption");
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                // The views are kept in fields so the button handler, enterCode and the redemption
                // callbacks all update the same dialog.
                View layout = getLayoutInflater().inflate(R.layout.dialog_redeem_code, null);
                alertDialog.setView(layout);
                codeMessageView = (TextView) layout.findViewById(R.id.codemsg);
                codeButton = (TextView) layout.findViewById(R.id.codebtn);
                codeInput = (EditText) layout.findViewById(R.id.redeem1);
                // Each opening of the dialog restarts the state machine at code entry.
                codeState = 0;

                codeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // State 3 matches no case, so taps are ignored while a redemption request
                        // is pending.
                        switch (codeState) {
                            case 0:
                                //check for network
                                ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                                NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                                // Without an active connection no request is sent; the error text
                                // replaces the input, and the next tap (state 1) brings the input
                                // back.
                                if (networkInfo == null || !networkInfo.isConnected()) {
                                    codeMessageView.setVisibility(View.VISIBLE);
                                    codeInput.setVisibility(View.GONE);
                                    codeMessageView.setText(R.string.code_error_no_network);
                                    codeState = 1;
                                    codeButton.setText(R.string.try_again);
                                    break;
                                }
                                // enterCode moves to state 3, and the redemption callbacks later
                                // move it to 2 on success or 1 on failure.
                                enterCode(codeInput.getText().toString());
                                Keyboard.hideKeyboard(getApplicationContext(), view);
                                break;
                            case 1:
                                codeMessageView.setVisibility(View.GONE);
                                codeInput.setVisibility(View.VISIBLE);
                                codeState = 0;
                                codeButton.setText(R.string.apply);
                                Keyboard.showKeyboard(getApplicationContext());
                                break;
                            case 2:
                                // themeIndex was set by onRedeemCodeSuccess; each apply method
                                // saves its theme and finishes this activity, so the tap also
                                // closes settings.
                                switch (themeIndex) {
                                    case 0:
                                        applyCyber();
                                        break;
                                    case 1:
                                        applyNavy();
                                        break;
                                    case 2:
                                        applyForest();
                                        break;
                                    case 3:
                                        applyNeon();
                                        break;
                                    case 4:
                                        applyDeepBlue();
                                        break;
                                }
                                break;
                        }
                    }
                });
                codeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                        // Enter or the IME Done action submits the code; unlike the button, this
                        // path calls enterCode without checking connectivity, so a network failure
                        // comes back through onRedeemCodeFailed. Returning false lets default
                        // editor handling continue.
                        if ((keyEvent != null && (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || i == EditorInfo.IME_ACTION_DONE) {
                            enterCode(codeInput.getText().toString());
                            Log.i("BillingActivity", "Code entered");
                        }
                        return false;
                    }
                });

                Keyboard.showKeyboard(getApplicationContext());

                AlertDialog dialog = alertDialog.show();
                // The keyboard is hidden 100 ms after dismissal, posted on the activity's
                // container view rather than on the dialog's views.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        findViewById(R.id.container).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Keyboard.hideKeyboard(getApplicationContext(), findViewById(R.id.container));
                            }
                        }, 100);
                    }
                });
                break;
            case R.id.allow_data_collect:
                // The row click flips the switch first, so every check below reads the new value;
                // e.g. tapping while checked leaves it unchecked, shows the restart message,
                // stores false and disables the SDKs.
                dataCollectSwitch.setChecked(!dataCollectSwitch.isChecked());
                if (!dataCollectSwitch.isChecked()) {
                    new AlertDialog.Builder(this).setMessage(R.string.restart_app_message)
                            .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create().show();
                }

                GDPRUtils.setUserDataCollectionAllowed(this, dataCollectSwitch.isChecked());
                if (dataCollectSwitch.isChecked()) {
                    GDPRUtils.enableDataCollectingSDKs(this);
                    AnalyticsUtils.sendEvent("gdpr", "toggle", "toggle_gppr_on");
                } else {
                    GDPRUtils.disableDataCollectingSDKs(this);
                    AnalyticsUtils.sendEvent("gdpr", "toggle", "toggle_gppr_off");
                }
                break;
        }
    }

    /**
     * Starts a looping pulse on the message view, enters state 3 and sends the code to
     * Batch.Unlock.redeemCode. The return value is always an empty string; the outcome arrives
     * only through the listener.
     */
    public String enterCode(final String correctedCode) {

        AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
        Animation breathAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.breath);
        breathAnimation.setInterpolator(interpolator);
        breathAnimation.setDuration(1000);
        // REVERSE with INFINITE repeats makes the view pulse back and forth, 1 s each way, until a
        // callback clears the animation.
        breathAnimation.setRepeatMode(Animation.REVERSE);
        breathAnimation.setRepeatCount(Animation.INFINITE);

        codeInput.setVisibility(View.GONE);
        codeMessageView.setVisibility(View.VISIBLE);
        codeMessageView.setText(R.string.loading);
        codeMessageView.startAnimation(breathAnimation);
        codeState = 3;
        Batch.Unlock.redeemCode(correctedCode, new BatchCodeListener() {
            @Override
            public void onRedeemCodeSuccess(String code, Offer offer) {
                codeState = 2;
                codeButton.setText(R.string.get_it);
                codeMessageView.clearAnimation();

                // Every matching feature is unlocked, but themeIndex keeps the last match in the
                // check order F, D, C, A, E; e.g. an offer with CTHEME and ATHEME sets 1 then 0,
                // so "get it" applies cyber and stores skin_color 10.
                if (offer.containsFeature("FTHEME")) {
                    themeIndex = 4;
                            setHasFTheme(true);
                }
                if (offer.containsFeature("DTHEME")) {
                    themeIndex = 2;
                            setHasDTheme(true);
                }
                if (offer.containsFeature("CTHEME")) {
                    themeIndex = 1;
                            setHasCTheme(true);
                }
                if (offer.containsFeature("ATHEME")) {
                    themeIndex = 0;
                            setHasATheme(true);
                }
                if (offer.containsFeature("ETHEME")) {
                    themeIndex = 3;
                            setHasETheme(true);
                }
                // PREMIUM does not touch themeIndex, so an offer with only PREMIUM leaves
                // themeIndex at its earlier value (0 on first use) for the get-it step.
                if (offer.containsFeature("PREMIUM")) {
                            setIsPremium(true);
                }

                codeMessageView.setText(R.string.premium_theme_unlocked);
                Log.i("TAG", offer.getOfferReference());

            }

            @Override
            public void onRedeemCodeFailed(final String s, FailReason reason, final CodeErrorInfo codeErrorInfo) {
                // Failure returns to state 1, so the next button tap shows the input field again.
                codeState = 1;
                codeButton.setText(R.string.try_again);
                Log.i("TAG", "Code error infos " + reason.ordinal());

                codeMessageView.clearAnimation();
               // Messages are picked by the FailReason constant's ordinal position, so they follow
               // the enum's declaration order; an ordinal above 6 keeps the loading text, now
               // without its animation.
               switch (reason.ordinal()) {
                    case 0:
                        codeMessageView.setText(R.string.code_error_no_network);

                        break;
                    case 1:
                        codeMessageView.setText(R.string.code_error_deactivated);

                        break;

                    case 2:
                        codeMessageView.setText(R.string.code_error_invalidkey);

                        break;
                    case 3:
                        codeMessageView.setText(R.string.code_error_invalidcode);

                        break;
                    case 4:
                        codeMessageView.setText(R.string.code_error_conditions);

                        break;
                    case 5:
                        codeMessageView.setText(R.string.no_internet_dialog_message);

                        break;
                    case 6:
                        codeMessageView.setText(R.string.code_error_unknown);

                        break;

                }

            }


        });
        return "";
    }

    /**
     * Each apply method updates the label, stores its id under skin_color with a synchronous
     * commit, then finishes this activity; navy stores 12.
     */
    final void applyNavy() {
        skinColorText.setText(getText(R.string.navy));

        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt("skin_color", 12);
        edit.commit();
        finish();
    }

    /**
     * Same steps as applyNavy, storing 13.
     */
    final void applyForest() {
        skinColorText.setText(getText(R.string.forest));

        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt("skin_color", 13);
        edit.commit();
        finish();
    }

    /**
     * Same steps as applyNavy, storing 14.
     */
    final void applyNeon() {
        skinColorText.setText(getText(R.string.neon));

        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt("skin_color", 14);
        edit.commit();
        finish();
    }

    /**
     * Same steps as applyNavy, storing 10.
     */
    final void applyCyber() {
        skinColorText.setText(getText(R.string.cyber));

        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt("skin_color", 10);
        edit.commit();
        finish();
    }

    /**
     * Same steps as applyNavy, storing 15.
     */
    final void applyDeepBlue() {
        skinColorText.setText(getText(R.string.deep_blue));

        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt("skin_color", 15);
        edit.commit();
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK results are acted on, so a cancelled pick leaves the stored theme
        // unchanged.
        if (resultCode == RESULT_OK && requestCode == 1231) {
            if (data != null &&
                    data.getExtras() != null &&
                    data.getExtras().containsKey("theme")) {
                // Id 11 (winter) has no apply method and repeats the same steps inline; an id with
                // no case is ignored, and the activity stays open.
                switch ((Integer) data.getExtras().get("theme")) {
                    case 11:
                        skinColorText.setText(getText(R.string.winter));

                        SharedPreferences.Editor edit = prefs.edit();
                        edit.putInt("skin_color", 11);
                        edit.commit();
                        finish();
                        break;
                    case 13:
                        applyForest();
                        break;
                    case 12:
                        applyNavy();
                        break;
                    case 14:
                        applyNeon();
                        break;
                    case 15:
                        applyDeepBlue();
                        break;
                    case 10:
                        applyCyber();
                        break;
                }
            }
        } else if (resultCode == RESULT_OK && requestCode == 574) {
            // A successful lock-screen check from request 574 opens the app-lock settings screen.
            startActivity(new Intent(this, ApplockSettingsActivity.class));
        }
    }
}
