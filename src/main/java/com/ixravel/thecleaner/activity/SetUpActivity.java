/*
 * Immediately launches LockScreenActivity with the setup extra and then finishes, so this screen
 * is never left on top.
 */
package com.ixravel.thecleaner.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.ixravel.thecleaner.R;

public class SetUpActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_up);
        Intent unlockPattern = new Intent(this, LockScreenActivity.class);
        unlockPattern.putExtra("setup", true);
        startActivity(unlockPattern);
        finish();
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful result is passed on to the caller and the activity closes. Any other result
        // code is ignored.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

}
