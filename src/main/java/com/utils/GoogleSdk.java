/*
 * Signs the player into Google Play Games and reports the result to Sdk together with the device
 * UUID from GameAccount. login first reuses the last signed-in account if it already holds the
 * Drive file scope, otherwise tries a silent sign-in, and only if that fails starts the
 * interactive sign-in screen under RC_SIGN_IN. The interactive result arrives only when the host
 * activity forwards its onActivityResult here. Every successful path shows Play Games popups at
 * the top centre of the activity window and hands the account id to loginCallback, while a failed
 * interactive sign-in reports an empty id. GameAccount.init must have run first, since
 * loginCallback reads the UUID.
 */
package com.utils;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.Gravity;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.net.HttpURLConnection;
import java.net.URL;

public class GoogleSdk {
    private Activity context;
    /**
     * Request code that onActivityResult matches to recognise the interactive sign-in result;
     * results with other codes are ignored here.
     */
    private final static int RC_SIGN_IN = 20001;

    GoogleSdk(Activity activity) {
        context = activity;
    }

    private void showGamesClient(GoogleSignInAccount signedInAccount) {
        GamesClient gamesClient = Games.getGamesClient(context, signedInAccount);
        // Anchors Play Games popups to the activity's decor view, top centre, so they appear over
        // this window.
        if (gamesClient != null) {
            gamesClient.setGravityForPopups(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            gamesClient.setViewForPopups(context.getWindow().getDecorView());
        }
    }

    public void login() {
        signIn();
    }

    private boolean checkGoogleConnection() {
        try {
            HttpURLConnection urlc = (HttpURLConnection) (new URL("https://www.google.com/").openConnection());
            urlc.setUseCaches(false);
            urlc.setInstanceFollowRedirects(true);
            //set the timeout to 20 seconds
            urlc.setConnectTimeout(20 * 1000);
            urlc.setReadTimeout(20 * 1000);
            try {
                urlc.connect();
            } catch (Exception e) {
                return false;
            }
            try {
                int rc = urlc.getResponseCode();
                return (100 <= rc && rc < 400);
            } catch (Exception e) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    private void signIn() {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                .requestId()
                .build();
        GoogleSignInAccount signInAccount = GoogleSignIn.getLastSignedInAccount(context);
        // hasPermissions is false for a null account, so a first launch with no stored account
        // also takes the silent sign-in path.
        if (!GoogleSignIn.hasPermissions(signInAccount, Drive.SCOPE_FILE)) {

            GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(context, gso);

            // Registering the listener with the activity ties it to that activity's lifecycle, so
            // it is dropped once the activity stops.
            Task<GoogleSignInAccount> task = mGoogleSignInClient.silentSignIn();
            task.addOnCompleteListener(context, new OnCompleteListener<GoogleSignInAccount>() {
                @Override
                public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
                    if (task.isSuccessful()) {
                        GoogleSignInAccount acct = task.getResult();
                        showGamesClient(acct);
                        loginCallback(acct.getId());
                    } else {
                        // Silent sign-in failed, so the same games options go to a GoogleApiClient
                        // to build the interactive sign-in intent, whose result returns through
                        // onActivityResult.
                        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                                .requestId()
                                .build();

                        GoogleApiClient client = new GoogleApiClient.Builder(context)
                                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                                .build();
                        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(client);
                        context.startActivityForResult(signInIntent, RC_SIGN_IN);
                    }
                }
            });

        } else {
            showGamesClient(signInAccount);
            loginCallback(signInAccount.getId());
        }
    }


    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RC_SIGN_IN) {
            // A null result is treated as a failure by handleSignInResult.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }
    }

    private void handleSignInResult(GoogleSignInResult result) {
        if (result != null && result.isSuccess()) {
            GoogleSignInAccount account = result.getSignInAccount();
            loginCallback(account.getId());
            showGamesClient(account);
        } else {
            loginCallback("");
        }
    }

    /**
     * Stores the id on the GameAccount singleton before logging and forwarding it, so later
     * getGoogleId calls see it; an empty id marks a failed sign-in.
     */
    private void loginCallback(String googleId) {
        GameAccount.getInstance().setGoogleId(googleId);
        Log.d("login: ", "uuid = " + GameAccount.getInstance().getUUID() + " , gid = " + GameAccount.getInstance().getGoogleId());
        Sdk.getInstance().loginCallback(GameAccount.getInstance().getUUID(), googleId);
    }

    public void onResume() {
    }
}
