package com.ixravel.thecleaner.activity;

import android.os.Bundle;

import com.ixravel.thecleaner.R;
import com.ixravel.thecleaner.fragment.BuyPremiumFragment;
import com.ixravel.thecleaner.util.AnalyticsUtils;

/**
 * Phone host of BuyPremiumFragment; the "from" extra says which screen sent the user. A premium
 * purchase ends it with RESULT_OK.
 */
public class BuyPremiumActivity extends BillingActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_premium);
        AnalyticsUtils.sendEvent(this, "buy_premium", "show", getIntent().getStringExtra("from"));
        purchaseListener = new PurchaseListener() {
            @Override
            public void onPurchaseComplete(String sku) {
                if (skuPremium.equals(sku)) {
                    setResult(RESULT_OK);
                    finish();
                }
            }

            @Override
            public void onInvintoryFinished() {
            }
        };
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.embedded, new BuyPremiumFragment()).commit();
        }
    }
}
