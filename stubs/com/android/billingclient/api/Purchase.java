// Stand-in for Google Play billing (2.x and 3.x are not served): an owned purchase in the store on this machine.
package com.android.billingclient.api;

import java.util.List;

public class Purchase {
    private final String orderId;
    private final String purchaseToken;
    private final String sku;
    private final String packageName;
    boolean acknowledged;

    Purchase(String orderId, String purchaseToken, String sku, String packageName) {
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
        this.sku = sku;
        this.packageName = packageName;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getSku() {
        return sku;
    }

    public String getPackageName() {
        return packageName;
    }

    /** The store on this machine takes no payload with a purchase. */
    public String getDeveloperPayload() {
        // Always empty here, whereas the Play Billing Purchase returns the payload the app
        // attached when it acknowledged or consumed the purchase.
        return "";
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public static class PurchasesResult {
        private final BillingResult billingResult;
        private final List<Purchase> purchasesList;

        PurchasesResult(BillingResult billingResult, List<Purchase> purchasesList) {
            this.billingResult = billingResult;
            this.purchasesList = purchasesList;
        }

        public int getResponseCode() {
            return billingResult.getResponseCode();
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
