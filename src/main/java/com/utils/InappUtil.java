/*
 * Bridges Google Play Billing to a caller that passes product ids as JSON and receives results
 * through callbacks, using one shared instance. init builds a BillingManager with this object as
 * both purchase listener and repair handler, and reports true to the InitCallback once the
 * connection runnable fires. queryInventoryByJS then registers inapp and subscription ids, loads
 * their SkuDetails into two maps, sends a price string to Sdk after each load, and after the inapp
 * load asks for existing purchases so they can be restored through repairCallBack. purchase needs
 * those details already loaded; new purchases go to purchaseCallback and are kept by order id in
 * purchasedMap, which consumePurchaseByOrder reads to consume or acknowledge them.
 */
package com.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.inapp.billing.BillingManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class InappUtil implements PurchasesUpdatedListener, BillingManager.RepairPurchaseHandler {
    public static String TAG = "InappUtil";
    public static String PURCHASE_KEY = "YOUR_PLAY_LICENSE_KEY";
    private Activity context;
    /**
     * Replaced by every purchase call, so only the most recent caller hears purchase results and
     * errors.
     */
    private ResultCallBack purchaseCallback = null;
    /**
     * Set only from the first non-null repair callback passed in; later ones are ignored.
     */
    private ResultCallBack repairCallBack = null;

    private InitCallback initCallback;

    public static InappUtil getInstance() {
        if (instance == null) {
            instance = new InappUtil();
        }
        return instance;
    }

    private static InappUtil instance;

    public interface InitCallback {
        void result(boolean isSuccess);
    }

    public interface ResultCallBack {
        /**
         * On failure, purchaseResult carries empty strings for every field.
         */
        public void purchaseResult(boolean isSuccess, String sku, String token, String orderId, String packageName, String payload);

        public void consumeResult(boolean isSuccess, String sku, String token, String orderId, String packageName, String payload);
    }

    public void init(Activity context, InitCallback callback) {
        this.context = context;
        this.initCallback = callback;

        billingManager = new BillingManager(context, this, this);
        connectToPlayBilling();
    }

    private BillingManager billingManager;

    private void connectToPlayBilling() {
        // initCallback only ever receives true; purchase also calls this method when details are
        // missing, so the callback can fire again.
        billingManager.connectToPlayBillingService(new Runnable() {
            @Override
            public void run() {
                if (null != initCallback) {
                    initCallback.result(true);
                }
            }
        });
    }

    private ArrayList<String> skusList = new ArrayList<>();
    private ArrayList<String> subsList = new ArrayList<>();
    /**
     * Purchases keyed by order id; a repeated order id overwrites the earlier entry.
     */
    private Map<String, Purchase> purchasedMap = new HashMap<>();
    /**
     * Filled by querySkuDetailsAsync with details keyed by product id; purchase looks here first,
     * then in subSkusMap.
     */
    private Map<String, SkuDetails> inappSkusMap = new HashMap<>();
    private Map<String, SkuDetails> subSkusMap = new HashMap<>();

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
        Log.d(TAG, "onPurchasesUpdated responseCode: " + billingResult.getResponseCode());
        // An OK code with a null list falls to logErrorType, which reports nothing because the
        // code is OK.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            processPurchases(purchases);
        } else {
            logErrorType(billingResult);
        }
    }

    private void logErrorType(BillingResult billingResult) {
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            // An already-owned item reports failure to the buyer, then re-queries existing
            // purchases.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                if (purchaseCallback != null)
                    purchaseCallback.purchaseResult(false, "", "", "", "", "");
                billingManager.queryPurchasesAsync();
            } else {
                // Every other error code, such as a user cancel, reports failure with empty
                // strings for all fields.
                if (purchaseCallback != null)
                    purchaseCallback.purchaseResult(false, "", "", "", "", "");
            }
        }
    }

    public void processPurchases(List<Purchase> purchases) {
        if (purchases == null) return;

        Log.d(TAG, "processPurchases -> " + purchases.size());

        // Each purchase is stored before its callback runs, so the callback can already consume it
        // by order id.
        for (Purchase purchase : purchases) {
            purchasedMap.put(purchase.getOrderId(), purchase);
            instance.purchaseCallback.purchaseResult(true, purchase.getSku(), purchase.getPurchaseToken(),
                    purchase.getOrderId(), purchase.getPackageName(), purchase.getDeveloperPayload());
        }
    }

    @Override
    public void repairPurchases(List<Purchase> purchases) {
        if (purchases == null) return;
        Log.d(TAG, "RepairePurchases -> " + purchases.size());
        // Mirrors processPurchases but reports to repairCallBack, so purchases restored through
        // the repair handler can be consumed the same way.
        for (Purchase purchase : purchases) {
            purchasedMap.put(purchase.getOrderId(), purchase);
            instance.repairCallBack.purchaseResult(true, purchase.getSku(), purchase.getPurchaseToken(),
                    purchase.getOrderId(), purchase.getPackageName(), purchase.getDeveloperPayload());
        }
    }

    @Override
    public void onConsumeFinished(Purchase purchase, String payload, boolean isSuccess) {
        // A purchase restored from an earlier run has no purchaseCallback yet.
        ResultCallBack callBack = purchaseCallback != null ? purchaseCallback : repairCallBack;
        if (callBack != null)
            callBack.consumeResult(isSuccess, purchase.getSku(), purchase.getPurchaseToken(),
                    purchase.getOrderId(), purchase.getPackageName(), payload);
    }

    public void consumePurchase(boolean b) {
        // Walks a copy of the stored purchases, so changes to purchasedMap during consumption
        // cannot disturb the loop; each purchase uses its own developer payload.
        for (Purchase purchase : new ArrayList<>(purchasedMap.values())) {
            consumePurchaseByOrder(purchase.getOrderId(), purchase.getDeveloperPayload());
        }
    }

    public void purchase(String product, String developerPayLoad, ResultCallBack _callback) {
        purchaseCallback = _callback;

        // Without loaded details for the product, the user gets a toast and billing reconnects
        // instead of starting a purchase flow, so callers must query inventory first.
        if (!inappSkusMap.containsKey(product) && !subSkusMap.containsKey(product)) {
            Toast.makeText(context, "Inapp not ready, please try again later", Toast.LENGTH_LONG).show();
            connectToPlayBilling();
        } else {
            // An id present in both maps is bought with its inapp details.
            SkuDetails skuDetails = inappSkusMap.get(product);
            if (skuDetails == null) {
                skuDetails = subSkusMap.get(product);
            }
            billingManager.initiatePurchaseFlow(skuDetails);
        }
    }

    public void consumePurchaseByOrder(String orderId, String developerPayLoad) {
        String _product;
        Purchase purchase;

        // Unknown order ids return silently, with no callback.
        if (purchasedMap.containsKey(orderId)) {
            purchase = purchasedMap.get(orderId);
            _product = purchase.getSku();
        } else {
            return;
        }

        // Ids listed as subscriptions are acknowledged and never consumed; all others, including
        // ids never registered, are consumed. Example: an order for an id in subsList is
        // acknowledged only while isAcknowledged is false, and a second call does nothing.
        if (subsList.contains(_product)) {
            if (!purchase.isAcknowledged()) {
                billingManager.acknowledgeNonConsumablePurchasesAsync(purchase);
            }
        } else {
            billingManager.handleConsumablePurchasesAsync(purchase, developerPayLoad);
        }
    }

    public void queryInventoryByJS(String jsonSkus, String jsonSubs, ResultCallBack repair) {
        if (instance.repairCallBack == null) {
            instance.repairCallBack = repair;
        }

        String strTemp = "";
        try {
            // Ids are appended without duplicates, so repeated calls only add new ids; e.g.
            // ["a","b"] followed by ["b","c"] leaves skusList as a, b, c.
            JSONArray jsArray = new JSONArray(jsonSkus);
            for (int i = 0; i < jsArray.length(); ++i) {
                strTemp = jsArray.getString(i);
                if (!skusList.contains(strTemp)) {
                    skusList.add(strTemp);
                }
            }

            jsArray = new JSONArray(jsonSubs);
            for (int i = 0; i < jsArray.length(); ++i) {
                strTemp = jsArray.getString(i);
                if (!subsList.contains(strTemp)) {
                    subsList.add(strTemp);
                }
            }

            setupHelperByJS();

        } catch (JSONException e) {
            // A parse error in either array skips the details query; ids already added from the
            // inapp array stay in skusList.
            complain("Error queryInventoryByJS. json error: " + jsonSkus);
        }
    }

    private void setupHelperByJS() {
        // An empty inapp list skips both its query and the purchase restore that follows it.
        if (skusList.size() > 0) {
            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            params.setSkusList(skusList).setType(BillingClient.SkuType.INAPP);
            billingManager.querySkuDetailsAsync(inappSkusMap, params, new Runnable() {
                @Override
                public void run() {
                    instance.skuPriceCallback();
                    repairPurchase(instance.repairCallBack);
                }
            });
        }

        // Subscription details only refresh prices; they trigger no restore.
        if (subsList.size() > 0) {
            SkuDetailsParams.Builder paramsSubs = SkuDetailsParams.newBuilder();
            paramsSubs.setSkusList(subsList).setType(BillingClient.SkuType.SUBS);
            billingManager.querySkuDetailsAsync(subSkusMap, paramsSubs, new Runnable() {
                @Override
                public void run() {
                    instance.skuPriceCallback();
                }
            });
        }
    }

    private void repairPurchase(ResultCallBack repair) {
        if (instance.repairCallBack == null) {
            instance.repairCallBack = repair;
        }

        billingManager.queryPurchasesAsync();
    }

    public void skuPriceCallback() {
        // Runs after each detail query finishes, so with both types registered the prices may be
        // sent twice, the second time with both maps filled.
        if (inappSkusMap.isEmpty() && subSkusMap.isEmpty()) return;
        StringBuffer jsonSkuResult = new StringBuffer();
        SkuDetails tempDetails;
        String tempSku;
        jsonSkuResult.append("{");
        // Builds an object-literal style string in list order, skipping ids without details; e.g.
        // skusList [gem] at price $0.99 and an empty subsList give {gem: '$0.99' ,}.
        for (int i = 0; i < skusList.size(); i++) {
            tempSku = skusList.get(i);
            tempDetails = inappSkusMap.get(tempSku);
            if (tempDetails != null) {
                jsonSkuResult.append(tempSku);
                jsonSkuResult.append(": '");
                jsonSkuResult.append(tempDetails.getPrice());
                jsonSkuResult.append("' ,");
            }
        }

        for (int i = 0; i < subsList.size(); i++) {
            tempSku = subsList.get(i);
            tempDetails = subSkusMap.get(tempSku);
            if (tempDetails != null) {
                jsonSkuResult.append(tempSku);
                jsonSkuResult.append(": '");
                jsonSkuResult.append(tempDetails.getPrice());
                jsonSkuResult.append("' ,");
            }
        }
        jsonSkuResult.append("}");
        Log.d(TAG, "PriceCallback : " + jsonSkuResult.toString());
        Sdk.getInstance().getPriceCallback(jsonSkuResult.toString());
    }

    /**
     * Logs at error level only; nothing is shown to the user.
     */
    void complain(String message) {
        Log.e(TAG, "**** Inapp Error: " + message);
    }

    void alert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(context);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        Log.d(TAG, "Showing alert dialog: " + message);
        bld.create().show();
    }

    /**
     * Only logs the request; billing results arrive through onPurchasesUpdated instead.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
    }

    public void onDestroy() {
        // Does nothing if init never created a BillingManager.
        if (billingManager != null) {
            billingManager.destroy();
        }
    }

    static final int RC_REQUEST = 11001;

}
