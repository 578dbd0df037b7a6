/*
 * Shows the boost screen for one game and then launches it. onCreate gets a BoosterResultPresenter
 * from a Mortar child scope, which getSystemService builds on first lookup and onDestroy tears
 * down, so every new activity gets a fresh presenter. fillUpBar asks the presenter for a boost
 * figure, then animates the progress bar while counting the percentage text up to that figure. It
 * also removes the game from the new-games list. About 750 ms after the animation ends, it starts
 * the game's launch intent and finishes.
 */
package ixravel.gamebooster.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;
import android.widget.TextView;

import ixravel.gamebooster.R;
import ixravel.gamebooster.activity.iview.InterfaceBoosterResultView;
import ixravel.gamebooster.presenter.BoosterResultPresenter;
import ixravel.gamebooster.util.AnalyticsUtil;

import mortar.MortarScope;
import mortar.bundler.BundleServiceRunner;

public class BoosterResultActivity extends BaseBoosterActivity implements InterfaceBoosterResultView {

    private ProgressBar progressBar;
    private TextView percentageText;
    private BoosterResultPresenter presenter;

    /**
     * Finds the child scope named by getScopeName under the application's root scope. If it is
     * absent, it builds one with a bundle runner and a presenter bound to this activity. Once the
     * activity is destroyed no scope is rebuilt, and names the scope lacks fall through to the
     * platform.
     */
    @Override
    public Object getSystemService(String name) {
        MortarScope ds = MortarScope.findChild(getApplicationContext(), getScopeName());
        if (ds == null && !isDestroyed()) {
            ds = MortarScope.buildChild(getApplicationContext())
                    .withService(BundleServiceRunner.SERVICE_NAME, new BundleServiceRunner())
                    .withService(BoosterResultPresenter.class.getName(), new BoosterResultPresenter(this))
                    .build(getScopeName());
        }
        if (ds != null && ds.hasService(name)) {
            return ds.getService(name);
        }
        return super.getSystemService(name);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent.getExtras().containsKey("pkgName")) {
            Log.i("BoosterResultActivity", "onNEwIntent new gaems presenter" + intent.getExtras().getString("pkgName"));
        }

        if (intent.getExtras().containsKey("fromNotif")) {
            AnalyticsUtil.sendEvent(getContext(), "gamebooster", "boost", "from_notification");
        } else {
            AnalyticsUtil.sendEvent(getContext(), "gamebooster", "boost", "from_folder");

        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booster_result);
        // This first lookup is what creates the scope and the presenter.
        presenter = (BoosterResultPresenter) getSystemService(BoosterResultPresenter.class.getName());
        progressBar = (ProgressBar) findViewById(R.id.pi_chart);
        percentageText = (TextView) findViewById(R.id.percentage_text_booster);
        fillUpBar();
    }

    @Override
    public void fillUpBar() {
        final Handler handler = new Handler();
        // The bar animates from 1 to 500 over 1.5 s, slowing toward the end.
        ObjectAnimator anim = ObjectAnimator.ofInt(progressBar, "progress", 1, 500);

        anim.setDuration(1500);
        anim.setInterpolator(new DecelerateInterpolator());
        final String packageName = getIntent().getStringExtra("pkgName");
        AnalyticsUtil.sendEvent(getContext(), "gamebooster", "boost", packageName);
        anim.addListener(new Animator.AnimatorListener() {

            // This field initializer runs when the listener is built, before anim.start. So the
            // presenter's boost work happens up front, and its result is the final percentage
            // shown.
            final int boostSteps = presenter.startBoost(getContext(), packageName);
            final int step = 1;
            int progress = 0;
            int counter = 0;

            // Raises the text by one every 1500 / boostSteps ms until counter reaches boostSteps,
            // spreading the count over the animation's length. For example, boostSteps 30 gives 30
            // ticks 50 ms apart. A boostSteps of zero or less stops at the first check, before the
            // division runs.
            final Runnable progressRunnable = new Runnable() {
                public final void run() {
                    if (counter < boostSteps) {
                        counter += step;
                        progress += 1;
                        percentageText.setText(progress + "%");
                        handler.postDelayed(this, 1500 / boostSteps);
                    }
                }
            };

            @Override
            public final void onAnimationStart(Animator animator) {
                handler.post(progressRunnable);
            }

            @Override
            public final void onAnimationEnd(Animator animator) {
                // Sets the final figure directly, since the posted ticks may still be behind when
                // the animation ends.
                percentageText.setText(boostSteps + "%");
                handler.postDelayed(new Runnable() {
                    public final void run() {
                        // Hands control to the game and closes this screen, so back does not
                        // return to the boost animation.
                        startActivity(getPackageManager().getLaunchIntentForPackage(packageName));
                        overridePendingTransition(R.anim.myawesomeanimation_enter, R.anim.myawesomeanimation_exit);
                        finish();
                    }
                }, 750);
            }

            @Override
            public final void onAnimationCancel(Animator animator) {
            }

            @Override
            public final void onAnimationRepeat(Animator animator) {
            }

        });
        anim.start();
        // Runs right after the animation starts, without waiting for it to end.
        presenter.removeGameFromNewList(packageName);


    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroying the scope here makes the next BoosterResultActivity build a new presenter
        // instead of reusing this one, which is bound to a dead activity.
        MortarScope scope = MortarScope.findChild(getApplicationContext(), getScopeName());
        if (scope != null) {
            scope.destroy();
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * getSystemService and onDestroy both use this name, so they resolve the same scope.
     */
    public static String getScopeName() {
        return BoosterResultActivity.class.getSimpleName();
    }

}
