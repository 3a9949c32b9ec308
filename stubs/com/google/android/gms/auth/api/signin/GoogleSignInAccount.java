// Stand-in for Google sign-in's account, read from the extras of the sign-in screen's result:
// "id", "email", "name", "photo" and "id_token".
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.net.Uri;

public class GoogleSignInAccount {
    private final Intent data;

    GoogleSignInAccount(Intent data) {
        this.data = data;
    }

    public String getId() {
        return data.getStringExtra("id");
    }

    public String getEmail() {
        return data.getStringExtra("email");
    }

    public String getDisplayName() {
        return data.getStringExtra("name");
    }

    public Uri getPhotoUrl() {
        String photo = data.getStringExtra("photo");
        return photo == null ? null : Uri.parse(photo);
    }

    public String getIdToken() {
        return data.getStringExtra("id_token");
    }
}
