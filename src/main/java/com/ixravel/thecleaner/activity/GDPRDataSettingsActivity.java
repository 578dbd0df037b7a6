/*
 * Lets the user switch personal-data collection on or off and commits the choice when they press
 * accept. The switch starts from the stored GDPRUtils flag, and tapping its row only flips the
 * switch and logs the change. The accept button saves the flag and enables or disables the
 * data-collecting SDKs to match. Accepting ends with RESULT_OK and the Up arrow ends with
 * RESULT_CANCELED, which GDPRDisclaimerActivity reads to decide whether to move on to
 * MainActivity.
 */
package com.ixravel.thecleaner.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.LinearLayout;

import com.ixravel.thecleaner.R;
import com.ixravel.thecleaner.util.AnalyticsUtils;
import com.ixravel.thecleaner.util.GDPRUtils;

/**
 * Activity displayed to user when he wants to change his privacy settings.
 * The activity is launched from {@link GDPRDisclaimerActivity} activity.
 */
public class GDPRDataSettingsActivity extends AppCompatActivity implements View.OnClickListener {


    /**
     * Holds the pending choice; nothing is stored until accept is pressed.
     */
    SwitchCompat allowDataCollectSwitch;
    LinearLayout allowDataCollectLayout;
    View acceptButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gdprdata_settings);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.back);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        allowDataCollectSwitch = (SwitchCompat) findViewById(R.id.sw_allow_data_collect);
        allowDataCollectSwitch.setChecked(GDPRUtils.isUserDataCollectionAllowed(this));

        allowDataCollectLayout = (LinearLayout) findViewById(R.id.ll_allow_data_collect);
        acceptButton = findViewById(R.id.tv_accept);
        allowDataCollectLayout.setOnClickListener(this);
        acceptButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_allow_data_collect:
                // The whole row acts as the toggle, so the switch is flipped by hand here and the
                // event below reports the new state.
                allowDataCollectSwitch.setChecked(!allowDataCollectSwitch.isChecked());

                if(allowDataCollectSwitch.isChecked()) {
                    AnalyticsUtils.sendEvent("gdpr", "toggle", "toggle_" + "gppr_on");
                } else {
                    AnalyticsUtils.sendEvent("gdpr", "toggle", "toggle_" + "gppr_off");
                }

                break;
            case R.id.tv_accept:
                // Turning collection off asks for confirmation first. The flag is saved and the
                // SDKs disabled only when OK is pressed, so closing the dialog any other way
                // leaves the stored setting and this screen unchanged.
                if (!allowDataCollectSwitch.isChecked()) {
                    new AlertDialog.Builder(this)
                            .setMessage(R.string.restart_app_message)
                                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();

                                            GDPRUtils.setUserDataCollectionAllowed(GDPRDataSettingsActivity.this, false);
                                            GDPRUtils.disableDataCollectingSDKs(GDPRDataSettingsActivity.this);

                                            setResult(RESULT_OK);
                                            finish();
                                        }
                                    }).create().show();
                } else {
                    // Turning collection on needs no confirmation and is applied at once.
                    GDPRUtils.setUserDataCollectionAllowed(GDPRDataSettingsActivity.this, true);
                    GDPRUtils.enableDataCollectingSDKs(GDPRDataSettingsActivity.this);

                    setResult(RESULT_OK);
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Leaving through Up reports a cancel so the caller does not treat it as acceptance.
        setResult(RESULT_CANCELED);
        super.onBackPressed();

        return true;
    }

    /**
     * Starts the screen without a request code, so the result it sets is not delivered back to the
     * caller.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, GDPRDataSettingsActivity.class);
        context.startActivity(intent);
    }
}
