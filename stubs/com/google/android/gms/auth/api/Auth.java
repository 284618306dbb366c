// Stand-in for Google Play services' sign-in API (not usable here: it needs the Play services app). The
// sign-in screen is an intent that a run answers itself: its result data holds the chosen account's id.
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.Arrays;
import java.util.HashSet;

public class Auth {
    public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API = new Api<>();
    public static final SignInApi GoogleSignInApi = new SignInApi();

    public static class SignInApi {
        public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
        public static final String EXTRA_ID = "id";
        public static final String EXTRA_SCOPES = "scopes";

        public Intent getSignInIntent(GoogleApiClient client) {
            // Unlike the library, whose intent opens Play services' own sign-in screen, this one
            // carries just an action and the scopes asked for.
            return new Intent(ACTION_SIGN_IN).putExtra(EXTRA_SCOPES, client.getOptions(GOOGLE_SIGN_IN_API).scopes);
        }

        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            String id = data == null ? null : data.getStringExtra(EXTRA_ID);
            if (id == null) {
                return new GoogleSignInResult(null);
            }
            String[] scopes = data.getStringArrayExtra(EXTRA_SCOPES);
            GoogleSignInAccount account = new GoogleSignInAccount(id,
                    new HashSet<>(scopes == null ? Arrays.<String>asList() : Arrays.asList(scopes)));
            GoogleSignIn.lastSignedInAccount = account;
            return new GoogleSignInResult(account);
        }
    }
}
