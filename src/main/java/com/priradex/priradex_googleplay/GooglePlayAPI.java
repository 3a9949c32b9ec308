/*
 * Signs the player into a Google account and reports the outcome to Unity as a JSON string. It
 * also handles sign-out, shows the in-app review prompt and checks Play services. onCreate builds
 * one shared static sign-in client that asks for id, email, profile and an ID token for the web
 * client id held in string resources. Every other sign-in call goes through that client, so
 * onCreate must run first. Interactive sign-in leaves through an activity intent and returns in
 * onActivityResult, while silent sign-in returns through a task listener. Both paths end in
 * SendLoginCallBack, which relies on InitReceiver having named the Unity target.
 */
package com.priradex.priradex_googleplay;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.priradex.ane.NPlayerActivity;
import com.priradex.ane.fun.MessageEvent;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

public class GooglePlayAPI extends MessageEvent {
    public static String TAG="GooglePlayAPI";
    /**
     * Gates every dbg call; it starts false and only SetDebugAble turns it on, with nothing that
     * turns it off again.
     */
    static boolean debugable = false;
    private static GoogleSignInClient mGoogleSignInClient;
    /**
     * Tags the sign-in intent so onActivityResult can tell its own result apart from other results
     * the activity receives.
     */
    private static final int RC_SIGN_IN = 9001;
    @Override
    public void onCreate() {
        String webClientID=getStringFromName("default_web_client_id");
        dbg(webClientID);
        mGoogleSignInClient= GoogleSignIn.getClient(NPlayerActivity.instance,
            new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestId()
                    .requestEmail()
                    .requestProfile()
                    .requestIdToken(webClientID)
                    .build());
    }
    /**
     * Resolves a string resource by name in the host package at runtime; if no resource has that
     * name, getIdentifier returns 0 and getString throws.
     */
    String getStringFromName(String name){
        return NPlayerActivity.instance.getString(NPlayerActivity.instance.getResources().getIdentifier(name,
                "string", NPlayerActivity.instance.getPackageName()));
    }
    static void dbg(String msg)
    {
        if(GooglePlayAPI.debugable){
            Log.i(TAG,msg);
        }
    }
    public static void SetDebugAble(){
        GooglePlayAPI.debugable=true;
    }
    /**
     * Unity object name and method that receive every login message; both stay null until
     * InitReceiver sets them.
     */
    static public String receiver;
    static public String callBack;
    public static void InitReceiver(String receiver, String callBack) {
        GooglePlayAPI.receiver=receiver;
        GooglePlayAPI.callBack=callBack;
        GooglePlayAPI.dbg("InitReceiver:"+receiver+" "+callBack);
    }
    public static void Login(){
        // Returns at once; the account or error comes back later through onActivityResult under
        // RC_SIGN_IN.
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        NPlayerActivity.instance.startActivityForResult(signInIntent, RC_SIGN_IN);
    }
    public static void LoginSilent() {
        // Succeeds without UI only when the client can reuse an earlier sign-in; otherwise the
        // failure branch sends code -1 with the exception text.
        Task<GoogleSignInAccount> task = mGoogleSignInClient.silentSignIn();
        task.addOnCompleteListener(NPlayerActivity.instance, new OnCompleteListener<GoogleSignInAccount>() {
            @Override
            public void onComplete(Task<GoogleSignInAccount> task) {
                if (task.isSuccessful()) {
                    dbg("signInSilently(): success " + task.getResult().getId());
                    SendLoginCallBack(0,task.getResult(),"");
                } else {
                    dbg("signInSilently(): failure " + task.getException());
                    SendLoginCallBack(-1,null,task.getException().toString());
                }
            }
        });
    }
    public static void LogOut(){
        // The outcome is only logged; Unity receives no message for sign-out.
        mGoogleSignInClient.signOut()
            .addOnCompleteListener(NPlayerActivity.instance, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                boolean isSuccessful = task.isSuccessful();
                dbg("signOut(): " + (isSuccessful ? "success" : "failed"));
            }
        });
    }
    public static void ShowAppReview(){
        // The review flow is launched only after requestReviewFlow yields a ReviewInfo; a failed
        // request and a finished flow are both only logged, and nothing is sent to Unity.
        ReviewManager manager = ReviewManagerFactory.create(NPlayerActivity.instance);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                // We can get the ReviewInfo object
                ReviewInfo reviewInfo = task.getResult();
                Task<Void> flow = manager.launchReviewFlow(NPlayerActivity.instance, reviewInfo);
                flow.addOnCompleteListener(flowTask -> {
                    dbg("AppReview Finish");
                });
            } else {
                dbg(task.getException().toString());
            }
        });
    }
    @Override
    public  void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RC_SIGN_IN) {
            // Passing ApiException.class makes getResult rethrow a failed sign-in as a checked
            // exception, so success and failure split between the two branches below.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                SendLoginCallBack(0,task.getResult(ApiException.class),"");
            } catch (ApiException e) {
                String error=e.getMessage();
                // A null or empty message becomes "error", so a failure payload never carries a
                // blank msg.
                error=error==null||error.isEmpty()?"error":error;
                SendLoginCallBack(-1,null,error);
            }
        }

    }
    public static boolean isGooglePlayServicesAvailable() {
        // Only SUCCESS counts; any other status, such as services missing or needing an update,
        // returns false.
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(NPlayerActivity.instance)  == ConnectionResult.SUCCESS;
    }
    /**
     * Code 0 means success and needs a non-null account, whose id, email, name, photo and id_token
     * fill the payload; any other code carries msg instead. For example, a silent failure sends
     * {"cmd":"login","code":-1,"msg":"...","login_type":"Google"}. Errors while building or
     * sending are logged with Log.e whether or not debugging is on.
     */
    static void SendLoginCallBack(int code, GoogleSignInAccount account, String msg) {
        try {
            JSONObject jo = new JSONObject();
            jo.put("cmd", "login");
            jo.put("code",code);
            if(code==0){
                jo.put("id",account.getId());
                jo.put("email",account.getEmail());
                jo.put("name",account.getDisplayName());
                jo.put("photo",account.getPhotoUrl());
                jo.put("id_token",account.getIdToken());
            }else{
                jo.put("msg", msg);
            }
            jo.put("login_type", "Google");
            UnityPlayer.UnitySendMessage(receiver, callBack, jo.toString());
            // the payload carries the id token, so only the result code is logged
            dbg("send_login_req: code " + code);
        } catch (Exception ex) {
            Log.e(TAG,ex.toString());
        }
    }
}
