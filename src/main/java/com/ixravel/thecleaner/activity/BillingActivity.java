package com.ixravel.thecleaner.activity;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.android.vending.billing.InAppBilling;
import com.ixravel.thecleaner.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the screens that sell themes and premium through in-app billing. Owned products are
 * restored from the store's inventory once the screen is created, then the listener is told.
 */
public class BillingActivity extends BaseActivity {

    public interface PurchaseListener {
        void onPurchaseComplete(String sku);

        void onInvintoryFinished();
    }

    protected PurchaseListener purchaseListener;

    protected final String skuThemeA = "theme_a";
    protected final String skuThemeC = "theme_c";
    protected final String skuThemeD = "theme_d";
    protected final String skuThemeE = "theme_e";
    protected final String skuThemeF = "theme_f";
    protected final String skuPremium = "premium";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The store answers after the subclass has set its listener.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                restoreInventory();
            }
        });
    }

    /**
     * Grants every product the store says is owned; a grant from elsewhere is never taken back.
     */
    private void restoreInventory() {
        for (String sku : InAppBilling.queryOwnedSkus(this)) {
            grant(sku);
        }
        if (purchaseListener != null) {
            purchaseListener.onInvintoryFinished();
        }
    }

    private void grant(String sku) {
        if (skuThemeA.equals(sku)) {
            setHasATheme(true);
        } else if (skuThemeC.equals(sku)) {
            setHasCTheme(true);
        } else if (skuThemeD.equals(sku)) {
            setHasDTheme(true);
        } else if (skuThemeE.equals(sku)) {
            setHasETheme(true);
        } else if (skuThemeF.equals(sku)) {
            setHasFTheme(true);
        } else if (skuPremium.equals(sku)) {
            setIsPremium(true);
        }
    }

    private void buy(String sku) {
        InAppBilling.purchase(this, sku, new InAppBilling.PurchaseCallback() {
            @Override
            public void onPurchaseFinished(String sku, boolean purchased) {
                Log.i("BillingActivity", "purchase of " + sku + (purchased ? " succeeded" : " failed"));
                if (purchased) {
                    grant(sku);
                    if (purchaseListener != null) {
                        purchaseListener.onPurchaseComplete(sku);
                    }
                }
            }
        });
    }

    public void buyATheme() {
        buy(skuThemeA);
    }

    public void buyCTheme() {
        buy(skuThemeC);
    }

    public void buyDTheme() {
        buy(skuThemeD);
    }

    public void buyETheme() {
        buy(skuThemeE);
    }

    public void buyFTheme() {
        buy(skuThemeF);
    }

    public void buyPremium() {
        buy(skuPremium);
    }

    /**
     * The store's prices of themes A, C, D, E and F, in that order; the generic buy label stands
     * for a price the store does not give.
     */
    public List<String> getThemePrice() {
        List<String> prices = new ArrayList<>();
        for (String sku : new String[]{skuThemeA, skuThemeC, skuThemeD, skuThemeE, skuThemeF}) {
            String price = InAppBilling.queryPrice(this, sku);
            prices.add(price != null ? price : getString(R.string.buy));
        }
        return prices;
    }
}
