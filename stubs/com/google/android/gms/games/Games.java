// Stand-in for Google Play services' games API (not served): one games client for each activity.
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.Map;
import java.util.WeakHashMap;

public class Games {
    private static final Map<Activity, GamesClient> clients = new WeakHashMap<>();

    /**
     * The account is ignored, while the library's client acts for the account it is given.
     */
    public static GamesClient getGamesClient(Activity activity, GoogleSignInAccount account) {
        GamesClient client = clients.get(activity);
        if (client == null) {
            client = new GamesClient();
            clients.put(activity, client);
        }
        return client;
    }
}
