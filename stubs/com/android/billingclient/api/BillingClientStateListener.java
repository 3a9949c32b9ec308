// Stand-in for Play billing's BillingClientStateListener: hears whether the connection to the store is set up.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
