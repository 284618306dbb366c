// Stand-in for Google Play services' sign-in client: silent sign-in succeeds with the account last signed in
// here and fails when there is none.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    private final Activity activity;

    /**
     * The options are ignored, so silent sign-in checks no requested scopes, unlike the library.
     */
    GoogleSignInClient(Activity activity, GoogleSignInOptions options) {
        this.activity = activity;
    }

    public Task<GoogleSignInAccount> silentSignIn() {
        return new Task<>(GoogleSignIn.getLastSignedInAccount(activity));
    }
}
