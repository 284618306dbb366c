/*
 * Drives the purchase path end to end through Sdk's static calls and compares what Sdk told the
 * game's JavaScript. startBilling fills BillingClient's catalogue with one in-app product and one
 * subscription before start, and buy switches paying on and checks the success callback. Calling
 * newProcess in mid-test keeps the store's owned purchases while Sdk is rebuilt, so restored
 * purchases can be checked.
 */
package com.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.android.billingclient.api.BillingClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/**
 * Billing setup, prices and restore, purchase and finishing orders, against the store stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingTest extends AppRun {
    /**
     * The failure form, with five empty strings, in which a cancelled or refused purchase is
     * reported.
     */
    private static final String UNPAID = "purchaseCallback(false, \"\", \"\", \"\", \"\", \"\")";

    private void startBilling() {
        BillingClient.addProduct("gem100", BillingClient.SkuType.INAPP, "$0.99");
        BillingClient.addProduct("vip", BillingClient.SkuType.SUBS, "$4.99");
        start();
        Sdk.initPurchase("");
        // The first JSON array lists in-app ids, the second subscription ids.
        Sdk.queryInventoryByJS("[\"gem100\"]", "[\"vip\"]");
    }

    /** Buys the product with a paying flow; gives the callback's quoted arguments: sku, token, order id, package, payload. */
    private static String[] buy(String sku) {
        // Paying stays on for the rest of the test.
        BillingClient.setPays(true);
        Sdk.purchase(sku, "game-order");
        String told = lastToldJs();
        assertTrue(told, told.startsWith("purchaseCallback(true, \"" + sku + "\""));
        // Every quoted value lands at an odd index: purchaseCallback(true, "gem100", "t", ...
        // splits into "purchaseCallback(true, ", "gem100", ", ", "t" and so on, so indexes 1, 3,
        // 5, 7 and 9 hold the five values.
        String[] parts = told.split("\"");
        return new String[] {parts[1], parts[3], parts[5], parts[7], parts[9]};
    }

    private static String told(String callback, boolean isSuccess, String[] purchase, String payload) {
        return callback + "(" + isSuccess + ", \"" + purchase[0] + "\", \"" + purchase[1] + "\", \"" + purchase[2]
                + "\", \"" + purchase[3] + ("consumeCallback".equals(callback) ? "\",\"" : "\", \"") + payload + "\")";
    }

    @Test
    public void initPurchaseConnectsBillingThenLogsIn() {
        start();
        Sdk.initPurchase("");
        assertEquals(Arrays.asList("initCallback(true)"), toldJs());
        // initPurchase also starts an activity for a result with request code 20001, the code
        // LoginTest sees for the Google sign-in screen.
        assertEquals(20001, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void pricesAfterEachQueryAndOwnedPurchasesRestored() throws Exception {
        startBilling();
        String[] gem = buy("gem100");
        newProcess();
        startBilling();
        // The log was cleared by newProcess, so only the second run shows: a price callback after
        // each of the two queries, with the map accumulating, and between them the restored
        // purchase with an empty payload.
        assertEquals(Arrays.asList("initCallback(true)", "getPriceCallback({gem100: '$0.99' ,})",
                told("purchaseCallback", true, gem, ""),
                "getPriceCallback({gem100: '$0.99' ,vip: '$4.99' ,})"), toldJs());
    }

    @Test
    public void paidPurchaseIsReported() {
        startBilling();
        String[] gem = buy("gem100");
        assertEquals("gem100", gem[0]);
        assertEquals("com.utils", gem[3]);
        assertTrue(gem[1].length() > 0 && gem[2].length() > 0);
    }

    @Test
    public void unknownProductToastsAndReconnects() {
        startBilling();
        Sdk.purchase("gem500", "game-order");
        assertEquals("Inapp not ready, please try again later", ShadowToast.getTextOfLatestToast());
        // No purchaseCallback is told for a product missing from the catalogue.
        assertEquals("initCallback(true)", lastToldJs());
    }

    @Test
    public void unpaidAndAlreadyOwnedPurchasesFail() {
        startBilling();
        Sdk.purchase("gem100", "game-order");
        // Paying is still off, so the flow is cancelled.
        assertEquals(UNPAID, lastToldJs());

        String[] gem = buy("gem100");
        int before = toldJs().size();
        Sdk.purchase("gem100", "game-order");
        // Buying an owned product gives the failure form and then the owned purchase again, with
        // the same token and order id.
        assertEquals(Arrays.asList(UNPAID, told("purchaseCallback", true, gem, "")),
                toldJs().subList(before, toldJs().size()));
    }

    @Test
    public void badJsonIsLoggedAndNothingQueried() {
        start();
        Sdk.initPurchase("");
        Sdk.queryInventoryByJS("[\"gem100\"", "[]");
        assertEquals(Arrays.asList("initCallback(true)"), toldJs());
        // The in-app array lacks its closing bracket; the error is logged and no price callback
        // follows.
        assertTrue(ShadowLog.getLogsForTag(InappUtil.TAG).get(0).msg.startsWith("**** Inapp Error: "));
    }

    @Test
    public void consumeByOrderConsumesWithThePayload() {
        startBilling();
        String[] gem = buy("gem100");
        Sdk.consumePurchaseByOrder(gem[2], "payload-7");
        assertEquals(told("consumeCallback", true, gem, "payload-7"), lastToldJs());
        // The consume removed the purchase from the store, so buying again succeeds.
        buy("gem100");
    }

    @Test
    public void consumeByOrderIgnoresUnknownOrdersAndAcknowledgesSubscriptionsOnce() {
        startBilling();
        String[] vip = buy("vip");
        int before = toldJs().size();
        Sdk.consumePurchaseByOrder("GPA.unknown", "payload-7");
        assertEquals(before, toldJs().size());

        Sdk.consumePurchaseByOrder(vip[2], "payload-7");
        // The subscription is acknowledged rather than consumed, so the callback carries the
        // purchase's empty payload, not payload-7.
        assertEquals(told("consumeCallback", true, vip, ""), lastToldJs());
        Sdk.consumePurchaseByOrder(vip[2], "payload-7");
        // A second call for the same order tells nothing more.
        assertEquals(before + 1, toldJs().size());
        Sdk.purchase("vip", "game-order");
        // The subscription is still owned, so buying it again fails.
        assertEquals(UNPAID, toldJs().get(before + 1));
    }

    @Test
    public void consumePurchaseFinishesRestoredPurchases() throws Exception {
        startBilling();
        String[] gem = buy("gem100");
        newProcess();
        startBilling();
        Sdk.consumePurchase();
        // The purchase restored after the restart is consumed with an empty payload.
        assertEquals(told("consumeCallback", true, gem, ""), lastToldJs());
    }
}
