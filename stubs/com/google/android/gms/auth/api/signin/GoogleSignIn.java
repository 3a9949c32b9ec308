// Stand-in for Google sign-in; the sign-in service is not part of this project. It keeps the
// account signed in for this process.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {
    static GoogleSignInAccount signedIn;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    /**
     * The sign-in screen's result carries the account as extras, or none when the player cancelled.
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || !data.hasExtra("id")) {
            return Task.forException(new ApiException(12501, "sign in cancelled"));
        }
        signedIn = new GoogleSignInAccount(data);
        return Task.forResult(signedIn);
    }
}
