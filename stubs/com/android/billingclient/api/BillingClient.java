// Stand-in for Google Play billing's client (2.x and 3.x are not served; the Play store's billing service
// cannot run here): a store on this machine, no more. The connection sets up OK; product details come from
// a catalogue that only a test's own call fills; the purchase flow answers unpaid (user cancelled) unless a
// test's own call lets it pay; owned purchases are listed until consumed.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BillingClient {
    public static final String TAG = "BillingClient";

    public static class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    private static final Map<String, SkuDetails> catalogue = new LinkedHashMap<>();
    private static final Map<String, Purchase> owned = new LinkedHashMap<>();
    private static boolean pays;
    private static int orders;

    /** A test's own call: puts a product into the store's catalogue. */
    public static void addProduct(String sku, String type, String price) {
        catalogue.put(sku, new SkuDetails(sku, type, price));
    }

    /** A test's own call: whether the purchase flow pays (it answers user cancelled otherwise). */
    public static void setPays(boolean pay) {
        pays = pay;
    }

    /** A test's own call: empties the store. */
    public static void clearStore() {
        catalogue.clear();
        owned.clear();
        pays = false;
    }

    private final String packageName;
    private final PurchasesUpdatedListener listener;
    private boolean connected;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.packageName = context.getPackageName();
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * An empty body here; the real call turns on pending-purchase support.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Builds with no checks, unlike the real builder, which throws IllegalArgumentException
         * when no listener was set or pending purchases were not enabled.
         */
        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    private BillingResult result(int code) {
        return new BillingResult(connected ? code : BillingResponseCode.SERVICE_DISCONNECTED);
    }

    /**
     * Connects and calls back at once, on the caller's thread; the real client answers later,
     * asynchronously.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        connected = true;
        stateListener.onBillingSetupFinished(result(BillingResponseCode.OK));
    }

    public void endConnection() {
        connected = false;
        Log.i(TAG, "endConnection");
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> found = new ArrayList<>();
        for (String sku : params.skus) {
            SkuDetails details = catalogue.get(sku);
            if (details != null && details.getType().equals(params.type)) {
                found.add(details);
            }
        }
        responseListener.onSkuDetailsResponse(result(BillingResponseCode.OK), connected ? found : null);
    }

    /**
     * The listener hears the outcome before this returns; in the real library it hears only after
     * the user finishes the shown purchase screen.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String sku = params.skuDetails.getSku();
        BillingResult billingResult;
        List<Purchase> purchases = null;
        if (owned.containsKey(sku)) {
            billingResult = result(BillingResponseCode.ITEM_ALREADY_OWNED);
        } else if (!pays) {
            billingResult = result(BillingResponseCode.USER_CANCELED);
        } else {
            billingResult = result(BillingResponseCode.OK);
            if (connected) {
                Purchase purchase = new Purchase("GPA.0000-" + (++orders), UUID.randomUUID().toString(), sku, packageName);
                owned.put(sku, purchase);
                purchases = new ArrayList<>();
                purchases.add(purchase);
            }
        }
        listener.onPurchasesUpdated(billingResult, purchases);
        return billingResult;
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> list = new ArrayList<>();
        for (Purchase purchase : owned.values()) {
            if (catalogue.get(purchase.getSku()).getType().equals(skuType)) {
                list.add(purchase);
            }
        }
        return new Purchase.PurchasesResult(result(BillingResponseCode.OK), connected ? list : null);
    }

    private Purchase ownedByToken(String token) {
        for (Purchase purchase : owned.values()) {
            if (purchase.getPurchaseToken().equals(token)) {
                return purchase;
            }
        }
        return null;
    }

    /**
     * Consume and acknowledge answer synchronously here; the real calls answer later,
     * asynchronously.
     */
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener) {
        Purchase purchase = connected ? ownedByToken(params.purchaseToken) : null;
        if (purchase != null) {
            owned.remove(purchase.getSku());
        }
        consumeListener.onConsumeResponse(result(purchase != null ? BillingResponseCode.OK
                : BillingResponseCode.ITEM_NOT_OWNED), params.purchaseToken);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener ackListener) {
        Purchase purchase = connected ? ownedByToken(params.purchaseToken) : null;
        if (purchase != null) {
            purchase.acknowledged = true;
        }
        ackListener.onAcknowledgePurchaseResponse(result(purchase != null ? BillingResponseCode.OK
                : BillingResponseCode.ITEM_NOT_OWNED));
    }
}
