/*
 * Unlike the library, which binds to Google Play billing and reports a purchase later through the
 * handler, this stub never calls onBillingInitialized and answers inside purchase at once.
 */
package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the in-app billing library, a billing service that is not rebuilt here. It checks
 * no key and answers unpaid: a purchase reports a billing error to the handler. Only a test's own
 * call to setPurchasedForTest makes a product count as bought, and its purchase then reports it
 * purchased.
 */
public class BillingProcessor {
    /** The error code reported for a purchase that was not paid. */
    public static final int BILLING_RESPONSE_NOT_PAID = 1;

    private static final Set<String> purchasedForTest = new HashSet<>();

    private final IBillingHandler handler;
    private boolean released;

    public interface IBillingHandler {
        void onProductPurchased(String productId, TransactionDetails details);

        void onPurchaseHistoryRestored();

        void onBillingError(int errorCode, Throwable error);

        void onBillingInitialized();
    }

    public BillingProcessor(Context context, String licenseKey, String merchantId, IBillingHandler handler) {
        this.handler = handler;
    }

    /** For tests alone: makes the product count as bought, or not, from now on. */
    public static void setPurchasedForTest(String productId, boolean purchased) {
        if (purchased) {
            purchasedForTest.add(productId);
        } else {
            purchasedForTest.remove(productId);
        }
    }

    public boolean purchase(Activity activity, String productId) {
        if (released) {
            return false;
        }
        if (purchasedForTest.contains(productId)) {
            handler.onProductPurchased(productId, new TransactionDetails());
            return true;
        }
        handler.onBillingError(BILLING_RESPONSE_NOT_PAID, null);
        return false;
    }

    public void release() {
        released = true;
    }
}
