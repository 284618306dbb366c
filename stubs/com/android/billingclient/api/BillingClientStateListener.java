// Stand-in for Google Play billing (2.x and 3.x are not served): hears the connection's outcome.
package com.android.billingclient.api;

/**
 * Lacks onBillingServiceDisconnected, which the real interface also declares.
 */
public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);
}
