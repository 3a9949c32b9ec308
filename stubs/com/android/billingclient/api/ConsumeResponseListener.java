// Stand-in for Play billing's ConsumeResponseListener: hears how a consume ended.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult result, String purchaseToken);
}
