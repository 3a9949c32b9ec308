// Stand-in for Play billing's BillingClient; the Play Store's billing service is not part of this
// project. The store here answers unpaid: it knows no product and takes no payment until a
// test's own call (addProduct, setPaid) plays the store's part.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class BillingClient {
    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int ITEM_NOT_OWNED = 8;
    }

    private final PurchasesUpdatedListener listener;
    private boolean ready = false;
    private final Map<String, SkuDetails> products = new LinkedHashMap<>();
    private final Set<String> paid = new HashSet<>();
    private final Map<String, Purchase> owned = new LinkedHashMap<>();
    private KeyPair storeKey;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * enablePendingPurchases does nothing in this stub, and build accepts a null listener or a
         * missing enablePendingPurchases call; Play billing's build throws in both cases.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    /** The store's part, for a test: a product that the store sells, as its JSON. */
    public void addProduct(String skuDetailsJson) throws JSONException {
        SkuDetails details = new SkuDetails(skuDetailsJson);
        products.put(details.getSku(), details);
    }

    /** The store's part, for a test: the next purchase of this product is paid. */
    public void setPaid(String productId) {
        paid.add(productId);
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // Answers OK at once and never calls onBillingServiceDisconnected; Play billing first
        // binds to the store's service and can report failure or a disconnect.
        ready = true;
        stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
    }

    public boolean isReady() {
        return ready;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        // Neither this nor any later call checks ready, so this stub answers even before
        // startConnection; Play billing gives SERVICE_DISCONNECTED then.
        List<SkuDetails> found = new ArrayList<>();
        for (String sku : params.skusList) {
            SkuDetails details = products.get(sku);
            if (details != null && details.getType().equals(params.type)) {
                found.add(details);
            }
        }
        responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), found);
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener responseListener) {
        List<Purchase> found = new ArrayList<>();
        for (Purchase purchase : owned.values()) {
            SkuDetails details = products.get(purchase.getSku());
            if (details != null && details.getType().equals(skuType)) {
                found.add(purchase);
            }
        }
        responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), found);
    }

    /**
     * Starts the flow; its end reaches the PurchasesUpdatedListener later on the main thread:
     * USER_CANCELED with no purchases, unless the product was set paid.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // The activity is never used; Play billing opens its purchase screen from it.
        final String sku = params.skuDetails.getSku();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!paid.remove(sku)) {
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "not paid"), null);
                return;
            }
            try {
                String json = new JSONObject().put("productId", sku).put("purchaseToken", UUID.randomUUID().toString())
                        .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0).toString();
                Purchase purchase = new Purchase(json, sign(json));
                owned.put(purchase.getPurchaseToken(), purchase);
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), Collections.singletonList(purchase));
            } catch (Exception e) {
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.SERVICE_UNAVAILABLE, e.toString()), null);
            }
        });
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        boolean removed = owned.remove(params.purchaseToken) != null;
        responseListener.onConsumeResponse(ownedResult(removed), params.purchaseToken);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        responseListener.onAcknowledgePurchaseResponse(ownedResult(owned.containsKey(params.purchaseToken)));
    }

    private static BillingResult ownedResult(boolean owned) {
        return owned ? new BillingResult(BillingResponseCode.OK, "") : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "item not owned");
    }

    /** Signs the purchase JSON with SHA1withRSA under this store's own key, Base64 encoded. */
    private String sign(String json) throws Exception {
        if (storeKey == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            storeKey = generator.generateKeyPair();
        }
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(storeKey.getPrivate());
        signature.update(json.getBytes("UTF-8"));
        return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
    }
}
