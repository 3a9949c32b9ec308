/*
 * Robolectric tests of GooglePlayAPI's Google sign-in, silent login, Play services check and
 * in-app review. Every login result reaches the game as a Unity message to the receiver set in the
 * @Before method, and the tests read it back through TestAndroid. Sign-in is played out by taking
 * the activity-for-result that Login() starts and answering it through ShadowActivity with a
 * result Intent built by the test.
 */
package com.priradex.priradex_googleplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.priradex.ane.NPlayerActivity;
import com.priradex.ane.TestAndroid;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayAPITest {
    private NPlayerActivity activity;

    @Before
    public void start() {
        activity = TestAndroid.startActivity();
        // Messages go to game object "Login", method "OnLogin", and are read back under the target
        // "Login.OnLogin".
        GooglePlayAPI.InitReceiver("Login", "OnLogin");
    }

    /** Login, then the sign-in screen answers with data through the activity's result. */
    private JSONObject login(Intent data) throws Exception {
        GooglePlayAPI.Login();
        // Login() is expected to start the sign-in Intent for a result on this activity; the test
        // takes it from the shadow's queue instead of running any screen.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GoogleSignInClient.ACTION_SIGN_IN, started.intent.getAction());
        // A null data Intent stands for a cancel and is answered with RESULT_CANCELED; otherwise
        // RESULT_OK carries the account extras.
        shadowOf(activity).receiveResult(started.intent, data == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
        return TestAndroid.lastUnityMessage("Login.OnLogin");
    }

    private static Intent account() {
        return new Intent().putExtra("id", "1084").putExtra("email", "pat@example.com").putExtra("name", "Pat")
                .putExtra("photo", "https://example.com/pat.png").putExtra("id_token", "eyJhbGciOi");
    }

    @Test
    public void loginSendsTheAccountOrTheCancel() throws Exception {
        JSONObject sent = login(account());
        assertEquals("login", sent.getString("cmd"));
        assertEquals(0, sent.getInt("code"));
        assertEquals("1084", sent.getString("id"));
        assertEquals("pat@example.com", sent.getString("email"));
        assertEquals("Pat", sent.getString("name"));
        assertEquals("https://example.com/pat.png", sent.getString("photo"));
        assertEquals("eyJhbGciOi", sent.getString("id_token"));
        // login_type is not among the extras that account() puts, so the bridge is expected to add
        // it.
        assertEquals("Google", sent.getString("login_type"));

        sent = login(null);
        assertEquals(-1, sent.getInt("code"));
        // A cancel is expected to give code -1 and a non-empty msg.
        assertTrue(sent.getString("msg").length() > 0);
    }

    @Test
    public void loginSilentNeedsAnAccountSignedIn() throws Exception {
        // LogOut first, so that no account is left signed in; LoginSilent is then expected to
        // answer with code -1 and a msg.
        GooglePlayAPI.LogOut();
        GooglePlayAPI.LoginSilent();
        JSONObject sent = TestAndroid.lastUnityMessage("Login.OnLogin");
        assertEquals(-1, sent.getInt("code"));
        assertTrue(sent.has("msg"));

        // After a full login, LoginSilent is expected to answer with code 0 and the same account
        // id.
        login(account());
        GooglePlayAPI.LoginSilent();
        sent = TestAndroid.lastUnityMessage("Login.OnLogin");
        assertEquals(0, sent.getInt("code"));
        assertEquals("1084", sent.getString("id"));
    }

    @Test
    public void playServicesAreAvailable() {
        assertTrue(GooglePlayAPI.isGooglePlayServicesAvailable());
    }

    @Test
    public void appReviewRunsToItsEnd() {
        // With debug mode set, the review flow is expected to log "AppReview Finish" under the tag
        // GooglePlayAPI.
        GooglePlayAPI.SetDebugAble();
        GooglePlayAPI.ShowAppReview();
        assertTrue(TestAndroid.logs("GooglePlayAPI").contains("AppReview Finish"));
    }
}
