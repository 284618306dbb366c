/*
 * Turns the game's billing steps into calls on one BillingClient, built once in the constructor,
 * and turns that client's callbacks into calls on the two listeners the caller passes in. Every
 * method goes through that shared client, so connectToPlayBillingService has to report success
 * before queries, purchases or finishing give real answers, and destroy closes that same
 * connection. Results never come back as return values: they arrive through the listeners, and the
 * RepairPurchaseHandler decides what to finish.
 */
package com.inapp.billing;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Wraps the Play billing client: purchase flow results go to the PurchasesUpdatedListener, owned
 * purchases and finished consumes to the RepairPurchaseHandler.
 */
public class BillingManager {
    private static final String TAG = "BillingManager";

    /**
     * repairPurchases gets the owned purchases of both types in one list. onConsumeFinished serves
     * both consuming and acknowledging, so its payload is the caller's for a consume and the
     * purchase's own for an acknowledgement.
     */
    public interface RepairPurchaseHandler {
        void repairPurchases(List<Purchase> purchases);

        void onConsumeFinished(Purchase purchase, String payload, boolean isSuccess);
    }

    private final Activity activity;
    private final RepairPurchaseHandler repairHandler;
    private final BillingClient billingClient;

    public BillingManager(Activity activity, PurchasesUpdatedListener updatedListener, RepairPurchaseHandler repairHandler) {
        this.activity = activity;
        this.repairHandler = repairHandler;
        // The billing library refuses to build a client without enablePendingPurchases;
        // updatedListener is the only route a purchase flow's result takes.
        billingClient = BillingClient.newBuilder(activity).setListener(updatedListener).enablePendingPurchases().build();
    }

    /**
     * Runs onSuccess each time the connection is set up OK.
     */
    public void connectToPlayBillingService(final Runnable onSuccess) {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.d(TAG, "Setup finished. Response code: " + billingResult.getResponseCode());
                // Any other code is only logged: onSuccess does not run and nothing else is told,
                // so work queued behind a failed setup never starts.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    onSuccess.run();
                }
            }
        });
    }

    /**
     * Puts each product's details into skuMap under its product id, then runs done.
     */
    public void querySkuDetailsAsync(final Map<String, SkuDetails> skuMap, SkuDetailsParams.Builder params, final Runnable done) {
        // The builder is built only here, so a caller can reuse one. Results go into the caller's
        // map keyed by product id; an entry with the same id is overwritten and no entry is
        // removed, so an in-app query followed by a subscription query leaves both sets in the
        // map.
        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                    for (SkuDetails details : skuDetailsList) {
                        skuMap.put(details.getSku(), details);
                    }
                }
                // done also runs on failure or a null list, so the caller learns the outcome only
                // from what the map now holds.
                done.run();
            }
        });
    }

    public void initiatePurchaseFlow(SkuDetails skuDetails) {
        // The returned BillingResult is dropped; the flow's outcome arrives only through the
        // PurchasesUpdatedListener.
        billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build());
    }

    /**
     * Lists the owned in-app purchases and subscriptions to the RepairPurchaseHandler.
     */
    public void queryPurchasesAsync() {
        List<Purchase> purchases = new ArrayList<>();
        // A type whose query fails adds nothing, while the other type is still collected; in-app
        // purchases come before subscriptions, for example gem100 and then vip.
        for (String skuType : new String[] {BillingClient.SkuType.INAPP, BillingClient.SkuType.SUBS}) {
            Purchase.PurchasesResult result = billingClient.queryPurchases(skuType);
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && result.getPurchasesList() != null) {
                purchases.addAll(result.getPurchasesList());
            }
        }
        repairHandler.repairPurchases(purchases);
    }

    public void handleConsumablePurchasesAsync(final Purchase purchase, final String payload) {
        // The payload goes into the consume request and, through the captured final variable, back
        // to the handler; the token the callback passes is ignored in favour of the original
        // Purchase.
        ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken())
                .setDeveloperPayload(payload).build();
        billingClient.consumeAsync(params, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                repairHandler.onConsumeFinished(purchase, payload,
                        billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK);
            }
        });
    }

    public void acknowledgeNonConsumablePurchasesAsync(final Purchase purchase) {
        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken()).build();
        billingClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                // The handler cannot tell this outcome from a consume's by the callback alone.
                repairHandler.onConsumeFinished(purchase, purchase.getDeveloperPayload(),
                        billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK);
            }
        });
    }

    public void destroy() {
        billingClient.endConnection();
    }
}
