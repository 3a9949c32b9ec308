/*
 * Robolectric tests of GooglePlayPayAPI, the bridge between the game and Play billing, run against
 * a BillingClient whose addProduct and setPaid let a test play the store. Before each test, the
 * activity is started and billing is set up. Each test then calls the bridge and reads the latest
 * Unity message for each cmd sent to "Shop.OnBilling". Purchase results arrive through a post to
 * the main looper, so the tests idle that looper before reading UpdatePurchases.
 */
package com.priradex.priradex_googleplay_pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.priradex.ane.TestAndroid;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayPayAPITest {
    /**
     * One in-app product in the JSON form that addProduct reads. Its "inapp" type has to match the
     * type passed to the queries for the product to be found.
     */
    private static final String GEMS = "{\"productId\":\"gems_100\",\"type\":\"inapp\",\"price\":\"$0.99\",\"title\":\"100 gems\"}";

    @Before
    public void start() {
        TestAndroid.startActivity();
        GooglePlayPayAPI.InitReceiver("Shop", "OnBilling");
        GooglePlayPayAPI.InitBilling();
    }

    /** The last message that the game got for cmd. */
    private static JSONObject sent(String cmd) throws Exception {
        // Walks the messages in order and keeps overwriting last, so it returns the newest message
        // with that cmd, or null if there was none.
        JSONObject last = null;
        for (JSONObject message : TestAndroid.unityMessages("Shop.OnBilling")) {
            if (cmd.equals(message.getString("cmd"))) {
                last = message;
            }
        }
        return last;
    }

    /**
     * The bridge puts a Java List in its JSON, which org.json writes as a string: the game reads
     * that string as a JSON array.
     */
    private static JSONArray items(JSONObject message) throws Exception {
        // Purchase messages carry their list under "items" and product queries under "products";
        // either value is a string that must be parsed again. A message with neither key makes
        // getString throw.
        return new JSONArray(message.getString(message.has("items") ? "items" : "products"));
    }

    /** Connects and queries the store's one product. */
    private static void connectAndQuery() throws Exception {
        GooglePlayPayAPI.ConnectBilling();
        // The product is added after connecting and before the query because the query only finds
        // products the store knows. gems_unknown is never added, so one product should come back.
        GooglePlayPayAPI.billingClient.addProduct(GEMS);
        GooglePlayPayAPI.QuerySkuDetails("inapp", new String[]{"gems_100", "gems_unknown"});
    }

    /** Buys gems, paid by the store, and gives the purchase's token. */
    private static String buyPaid() throws Exception {
        GooglePlayPayAPI.billingClient.setPaid("gems_100");
        GooglePlayPayAPI.Buy("gems_100");
        // The store's answer is posted to the main looper; idling runs it, so UpdatePurchases is
        // sent before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The first item's token from the newest UpdatePurchases identifies the purchase for later
        // acknowledge, consume and query calls.
        return items(sent("UpdatePurchases")).getJSONObject(0).getString("purchaseToken");
    }

    @Test
    public void connectBillingReportsOk() throws Exception {
        GooglePlayPayAPI.ConnectBilling();
        assertEquals(0, sent("ConnectBilling").getInt("code"));
    }

    @Test
    public void querySkuDetailsGivesTheKnownProducts() throws Exception {
        connectAndQuery();
        JSONObject query = sent("QuerySkuDetails");
        assertEquals(0, query.getInt("code"));
        JSONArray products = items(query);
        assertEquals(1, products.length());
        assertEquals("$0.99", products.getJSONObject(0).getString("price"));
    }

    @Test
    public void buyEndsUnpaidUnlessTheStoreWasPaid() throws Exception {
        // Before connecting or querying, Buy is expected to answer -100. After the query, an id
        // that was never queried is expected to answer -101.
        GooglePlayPayAPI.Buy("gems_100");
        assertEquals(-100, sent("Buy").getInt("code"));
        connectAndQuery();
        GooglePlayPayAPI.Buy("gems_never_queried");
        assertEquals(-101, sent("Buy").getInt("code"));

        // Buy of a queried product is expected to report 0 at once, since only the flow has
        // started. The store's answer comes after idling and, with setPaid not called, is
        // USER_CANCELED.
        GooglePlayPayAPI.Buy("gems_100");
        assertEquals(0, sent("Buy").getInt("code"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BillingClient.BillingResponseCode.USER_CANCELED, sent("UpdatePurchases").getInt("code"));

        buyPaid();
        JSONObject update = sent("UpdatePurchases");
        assertEquals(0, update.getInt("code"));
        assertEquals("gems_100", items(update).getJSONObject(0).getString("productId"));
        // The purchase's signature is expected to be passed on to the game.
        assertTrue(update.getString("signature").length() > 0);
    }

    @Test
    public void queryPurchaseGivesTheItemsOwned() throws Exception {
        GooglePlayPayAPI.QueryPurchase("inapp");
        assertEquals(-100, sent("QueryPurchase").getInt("code"));
        connectAndQuery();
        GooglePlayPayAPI.QueryPurchase("inapp");
        // With nothing bought, the owned list is expected to be empty with code 0 rather than an
        // error.
        assertEquals(0, items(sent("QueryPurchase")).length());

        String token = buyPaid();
        GooglePlayPayAPI.QueryPurchase("inapp");
        // The purchase stays owned until it is consumed, so QueryPurchase finds the token again.
        assertEquals(token, items(sent("QueryPurchase")).getJSONObject(0).getString("purchaseToken"));
    }

    @Test
    public void consumeAndAcknowledgeNeedAPurchaseOwned() throws Exception {
        connectAndQuery();
        String token = buyPaid();
        // Acknowledging leaves the purchase owned, so Consume after it still succeeds; both
        // answers are expected to echo the token.
        GooglePlayPayAPI.AcknowledgePurchase(token);
        assertEquals(0, sent("AcknowledgePurchase").getInt("code"));
        assertEquals(token, sent("AcknowledgePurchase").getString("token"));
        GooglePlayPayAPI.Consume(token);
        assertEquals(0, sent("Consume").getInt("code"));
        assertEquals(token, sent("Consume").getString("token"));

        // Consume removed the purchase, so a second Consume and a late acknowledge are both
        // expected to give ITEM_NOT_OWNED.
        GooglePlayPayAPI.Consume(token);
        assertEquals(BillingClient.BillingResponseCode.ITEM_NOT_OWNED, sent("Consume").getInt("code"));
        GooglePlayPayAPI.AcknowledgePurchase(token);
        assertEquals(BillingClient.BillingResponseCode.ITEM_NOT_OWNED, sent("AcknowledgePurchase").getInt("code"));
    }
}
