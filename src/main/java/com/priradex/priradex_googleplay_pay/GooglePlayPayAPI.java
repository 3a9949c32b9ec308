/*
 * Bridges Google Play Billing to Unity. Every outcome goes back as a JSON string through
 * SendBillingCallBack, with "cmd" naming the step and "code" giving the result. All state is
 * static: one BillingClient, the Unity target and a cache of product details. Calls depend on
 * order. InitBilling creates the client on the UI thread, ConnectBilling opens the connection, and
 * QuerySkuDetails fills the cache that Buy needs before it can launch a purchase. Purchase results
 * arrive separately through the client's update listener. Consume and AcknowledgePurchase then
 * settle a purchase by its token, and QueryPurchase lists what is already owned.
 */
package com.priradex.priradex_googleplay_pay;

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
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.priradex.ane.NPlayerActivity;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePlayPayAPI {
    public static String TAG ="GooglePlayPayAPI";

   public static  BillingClient billingClient;
    static public String receiver;
    static public String callBack;
    /**
     * Product details keyed by SKU id, filled only by QuerySkuDetails; Buy refuses any id missing
     * here. The first entry stored for an id is kept, and later queries do not replace it.
     */
    static HashMap<String, SkuDetails> skuDetailsMap=new HashMap<>();
    static boolean debugable = false;

    static void dbg(String msg)
    {
        if(GooglePlayPayAPI.debugable){
            Log.i(TAG,msg);
        }
    }
    public static void SetDebugAble(){
        GooglePlayPayAPI.debugable=true;
    }
    public static void InitReceiver(String receiver, String callBack) {
       GooglePlayPayAPI.receiver=receiver;
       GooglePlayPayAPI.callBack=callBack;
       GooglePlayPayAPI.dbg("InitReceiver:"+receiver+" "+callBack);
    }

    /**
     * Registered on the client in InitBilling, so it receives the results of flows started by Buy
     * and sends them as "UpdatePurchases". A non-OK result sends only the code, and a null list on
     * OK sends empty items with an empty signature.
     */
    private static PurchasesUpdatedListener purchasesUpdatedListener =new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult result, List<Purchase> list) {
            dbg("purchasesUpdatedListener"+result);
            JSONObject jo=new JSONObject();
            int responseCode=result.getResponseCode();
            try {
                dbg("onQueryPurchasesResponse "+responseCode );
                jo.put("code", responseCode);
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    List<String> itemList = new ArrayList<>();
                    String sign = "";
                    if (list != null) {
                        for (int i = 0; i < list.size(); i++) {
                            Purchase purchase = list.get(i);
                            // Only PURCHASED entries are kept, so pending ones are dropped, and
                            // sign ends up holding only the last kept purchase's signature. For
                            // example, with two purchased items, items holds both JSON strings but
                            // signature belongs to the second.
                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                itemList.add(purchase.getOriginalJson());
                                sign = purchase.getSignature();
                            }
                        }
                    }
                    jo.put("signature", sign);
                    jo.put("items", itemList);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            GooglePlayPayAPI.SendBillingCallBack("UpdatePurchases", jo);
        }
    };
    public static void InitBilling(){
        // The client is built later on the UI thread, so billingClient is null until that runnable
        // has run; ConnectBilling and the other calls must come after it. Pending purchases are
        // enabled, and the listener above filters them out by state.
        NPlayerActivity.instance.runOnUiThread(new Runnable() {
            @Override public void run() {
                billingClient = BillingClient.newBuilder(NPlayerActivity.instance)
                        .setListener(purchasesUpdatedListener)
                        .enablePendingPurchases()
                        .build();
            }});
       GooglePlayPayAPI.dbg("InitBilling");
    }
    public static void ConnectBilling(){
        GooglePlayPayAPI.dbg("ConnectBilling");
        // Reports "ConnectBilling" with the setup code once setup ends. A disconnect sends
        // "OnBillingDisconnected" with only cmd, and nothing reconnects here, so the caller must
        // call ConnectBilling again.
        billingClient.startConnection(new BillingClientStateListener() {
           @Override
            public void onBillingServiceDisconnected() {
               GooglePlayPayAPI.dbg("onBillingServiceDisconnected");
               SendBillingCallBack("OnBillingDisconnected",null);
            }

           @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                JSONObject jo=new JSONObject();
               GooglePlayPayAPI.dbg("onBillingSetupFinished "+billingResult.getResponseCode() );
                try {
                    jo.put("code",billingResult.getResponseCode());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                SendBillingCallBack("ConnectBilling",jo);
            }
        });
    }

    /**
     * itemType is passed straight to the Billing library as the product type, and every id in
     * skuIds is looked up in one request.
     */
    public static void QuerySkuDetails(String itemType,String[] skuIds){
        List<String> skuList = new ArrayList<>();
        for (int i=0;i<skuIds.length;i++ ) {
            skuList.add(skuIds[i]);
        }
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setType(itemType)
                .setSkusList(skuList)
                .build();
        GooglePlayPayAPI.dbg("QuerySkuDetails");
        billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> list) {
                JSONObject jo=new JSONObject();
                try {
                GooglePlayPayAPI.dbg("onSkuDetailsResponse "+result.getResponseCode());
                if(result.getResponseCode()== BillingClient.BillingResponseCode.OK){
                    // On OK, each product's original JSON is parsed back into an object under
                    // "products"; code is added afterwards, so a non-OK reply holds code alone.
                    List<JSONObject> itemList=new ArrayList<>();
                        for (int i = 0; i < list.size(); i++) {
                            SkuDetails details = list.get(i);
                            String skuID = details.getSku();
                            itemList.add(new JSONObject(details.getOriginalJson()));
                            GooglePlayPayAPI.dbg("SkuDetails OriginalJson "+details.getOriginalJson());
                            GooglePlayPayAPI.dbg("onSkuDetailsResponse "+skuID );
                            // Caches details for Buy; an id that is already cached keeps its older
                            // details.
                            if( !GooglePlayPayAPI.skuDetailsMap.containsKey(skuID)){
                                GooglePlayPayAPI.skuDetailsMap.put(skuID,details);
                            }
                        }
                        jo.put("products",itemList);
                    }
                    jo.put("code",result.getResponseCode());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                GooglePlayPayAPI.SendBillingCallBack("QuerySkuDetails",jo);
            }
        });
    }

    public static void QueryPurchase(String itemType){
        GooglePlayPayAPI.dbg("QueryPurchase");
        final JSONObject jo=new JSONObject();
        // Answers at once with code -100 and skips the query when the client is not connected; Buy
        // uses the same code.
        if (!billingClient.isReady()) {
            Log.e(TAG, "queryPurchases: BillingClient is not ready");
            try {
            jo.put("code",-100);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            SendBillingCallBack("QueryPurchase",jo);
        }else{
            billingClient.queryPurchasesAsync(itemType, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult result, List<Purchase> list) {
                try {
                    int responseCode=result.getResponseCode();
                    GooglePlayPayAPI.dbg("onQueryPurchasesResponse "+responseCode);
                    jo.put("code",responseCode);
                    String sign="";
                    List<String> itemList=new ArrayList<>();
                    // Same filter as the update listener: only PURCHASED entries are listed, and
                    // signature holds the last one's signature only.
                    if(list!=null){
                    for (int i = 0; i < list.size(); i++) {
                        Purchase purchase = list.get(i);
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            itemList.add(purchase.getOriginalJson());
                            sign=purchase.getSignature();
                        }
                    }}
                    jo.put("signature",sign);
                    jo.put("items",itemList);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                GooglePlayPayAPI.SendBillingCallBack("QueryPurchase",jo);
            }
        });
        }
    }

    public static void Buy(final String productID){
        GooglePlayPayAPI.dbg("Buy "+productID);
        final JSONObject jo=new JSONObject();
        // Two early refusals: -100 when the client is not ready, and -101 when the id was never
        // returned by QuerySkuDetails. For example, calling Buy("x") before a query has returned
        // "x" sends -101.
        if (!billingClient.isReady()) {
            Log.e(TAG, "launchBillingFlow: BillingClient is not ready");
            try {
                jo.put("code",-100);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            SendBillingCallBack("Buy",jo);
        }else if(!skuDetailsMap.containsKey(productID)){
            Log.e(TAG, "launchBillingFlow: You Should Query the Details First");
            try {
                jo.put("code",-101);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            SendBillingCallBack("Buy",jo);
        }else{
           // The code sent as "Buy" only tells whether the flow launched; the purchase itself
           // arrives later through purchasesUpdatedListener as "UpdatePurchases".
           NPlayerActivity.instance.runOnUiThread(new Runnable() {
               @Override
               public void run() {
                   BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                           .setSkuDetails(GooglePlayPayAPI.skuDetailsMap.get(productID))
                           .build();
                   BillingResult billingResult = GooglePlayPayAPI.billingClient.launchBillingFlow(NPlayerActivity.instance, billingFlowParams);
                   int responseCode = billingResult.getResponseCode();
                   GooglePlayPayAPI.dbg("launchBillingFlow "+responseCode+" "+billingResult.getDebugMessage());
                   try {
                       jo.put("code",responseCode);
                   } catch (JSONException e) {
                       e.printStackTrace();
                   }
                   GooglePlayPayAPI.SendBillingCallBack("Buy",jo);
               }
           });
        }
    }


    //for Consume
    public static void Consume(String purchaseToken){
        // The reply "Consume" carries the result code and the token the library returns, left out
        // when that token is null.
        GooglePlayPayAPI.dbg("Consume "+purchaseToken);
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build();

        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult result, String outToken) {
                JSONObject jo=new JSONObject();
              GooglePlayPayAPI.dbg("onConsumeResponse "+result.getResponseCode());
                try {
                    jo.put("code",result.getResponseCode());
                    if(outToken!=null){
                      jo.put("token",outToken);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                GooglePlayPayAPI.SendBillingCallBack("Consume",jo);
            }
        };

        billingClient.consumeAsync(consumeParams, listener);
    }

    /**
     * The reply "AcknowledgePurchase" echoes the caller's token, captured as final, because the
     * library's listener does not return one.
     */
    public static void AcknowledgePurchase(final String purchaseToken){
        GooglePlayPayAPI.dbg("acknowledgePurchase");
        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build();

        AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener=new AcknowledgePurchaseResponseListener(){
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                JSONObject jo=new JSONObject();
                int responseCode = billingResult.getResponseCode();
                GooglePlayPayAPI.dbg("onAcknowledgePurchaseResponse "+responseCode+billingResult.getDebugMessage() );
                try {
                    jo.put("code",responseCode);
                    if(purchaseToken!=null){
                        jo.put("token",purchaseToken);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                GooglePlayPayAPI.SendBillingCallBack("AcknowledgePurchase",jo);
            }
        };
        billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
    }


    /**
     * A null payload becomes an empty object, so disconnect messages carry only cmd; cmd
     * overwrites any key of the same name. The debug line prints the whole payload, including
     * purchase JSON and signatures.
     */
    static void SendBillingCallBack(String cmd,JSONObject jo){
        if(jo==null){
            jo=new JSONObject();
        }
        try {
            jo.put("cmd",cmd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UnityPlayer.UnitySendMessage(GooglePlayPayAPI.receiver, GooglePlayPayAPI.callBack, jo.toString());
        dbg("Send Billing Callback:"+ jo.toString());
    }
}
