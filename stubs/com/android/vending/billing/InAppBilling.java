/*
 * Stand-in for Google Play in-app billing, an outside store service that can't be had here. It
 * answers as a store where nothing was bought and nothing can be: the inventory is empty, no
 * price is known and every purchase fails. Only a test's own call to setOwned, setPrice or
 * setPurchasable changes that, and reset puts it back.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class InAppBilling {

    public interface PurchaseCallback {
        void onPurchaseFinished(String sku, boolean purchased);
    }

    private static final Set<String> owned = new HashSet<>();
    private static final Set<String> purchasable = new HashSet<>();
    private static final Map<String, String> prices = new HashMap<>();

    /**
     * The products the user owns.
     */
    public static synchronized List<String> queryOwnedSkus(Context context) {
        return new ArrayList<>(owned);
    }

    /**
     * The store's price of a product, null when the store gives none.
     */
    public static synchronized String queryPrice(Context context, String sku) {
        return prices.get(sku);
    }

    /**
     * Buys a product: it fails unless the store lets it be bought; a product bought is owned.
     */
    public static void purchase(Activity activity, String sku, PurchaseCallback callback) {
        boolean purchased;
        synchronized (InAppBilling.class) {
            purchased = purchasable.contains(sku);
            if (purchased) {
                owned.add(sku);
            }
        }
        callback.onPurchaseFinished(sku, purchased);
    }

    public static synchronized void setOwned(String sku) {
        owned.add(sku);
    }

    public static synchronized void setPrice(String sku, String price) {
        prices.put(sku, price);
    }

    public static synchronized void setPurchasable(String sku) {
        purchasable.add(sku);
    }

    public static synchronized void reset() {
        owned.clear();
        purchasable.clear();
        prices.clear();
    }
}
