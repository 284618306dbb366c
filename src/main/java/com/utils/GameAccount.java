/*
 * Keeps one shared account record: a device UUID that persists across runs in private shared
 * preferences, plus a Google id supplied by the sign-in code. init must be given an Activity
 * before getUUID is called, because the UUID is only loaded or created there and getUUID
 * dereferences it directly. A stored UUID is reused as is; otherwise one is derived from the
 * Android ID or made at random, then written back so later runs read the same value.
 */
package com.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

public class GameAccount {
    protected static final String PREFS_FILE = "Account";
    protected static final String PREFS_DEVICE_ID = "UUID";
    private UUID uuid;
    private static GameAccount instance;
    private Activity activity;
    /**
     * Empty until setGoogleId runs; GoogleSdk stores an empty string here when interactive sign-in
     * fails.
     */
    private String googleId = "";

    public static GameAccount getInstance() {
        if (instance == null) {
            instance = new GameAccount();
        }
        return instance;
    }

    public void init(Activity _activity) {
        activity = _activity;
        initUUID();
    }

    private void initUUID() {
        // Loaded at most once per instance, so later init calls keep the existing uuid even with
        // another Activity.
        if (uuid == null) {
            synchronized (GameAccount.class) {
                if (uuid == null) {
                    final SharedPreferences prefs = this.activity.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
                    final String id = prefs.getString(PREFS_DEVICE_ID, null);

                    if (id != null) {
                        // Use the ids previously computed and stored in the prefs file
                        uuid = UUID.fromString(id);

                    } else {

                        final String androidId = Settings.Secure.getString(this.activity.getContentResolver(), Settings.Secure.ANDROID_ID);

                        // Use the Android ID unless it's broken or missing, in which case fall back
                        // on a random number which we store to a prefs file
                        try {
                            // A null Android ID or the one excluded constant gives a random UUID;
                            // otherwise nameUUIDFromBytes yields the same UUID for the same id
                            // every time.
                            if (androidId != null && !"9774d56d682e549c".equals(androidId)) {
                                uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
                            } else {
                                uuid = UUID.randomUUID();
                            }
                        } catch (UnsupportedEncodingException e) {
                            // Falls back to a random UUID if the charset lookup throws.
                            uuid = UUID.randomUUID();
                        }
                        // Write the value out to the prefs file
                        prefs.edit().putString(PREFS_DEVICE_ID, uuid.toString()).commit();
                    }
                }
            }
        }
    }

    public void setGoogleId(String id) {
        googleId = id;
    }

    public String getGoogleId() {
        return googleId;
    }

    public String getUUID() {
        return uuid.toString();
    }
}
