/*
 * Base of the Robolectric tests. Before each test it clears what the machine keeps (GoogleSignIn's
 * last account and BillingClient's store) and then what the process holds. Tests call start to
 * build AppActivity, then read what was sent to JavaScript from the bridge's log lines. Calling
 * newProcess in mid-test keeps the store but drops the singletons, which is how restore after a
 * restart is tested.
 */
package com.utils;

import com.android.billingclient.api.BillingClient;
import com.facebook.internal.FacebookInitProvider;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as Android does, on a machine whose process singletons and store are new.
 */
abstract class AppRun {
    protected ActivityController<AppActivity> controller;
    protected AppActivity activity;

    @Before
    public void newMachine() throws Exception {
        GoogleSignIn.lastSignedInAccount = null;
        BillingClient.clearStore();
        newProcess();
    }

    /** The app's process ends: its singletons go, what the machine keeps stays. */
    protected void newProcess() throws Exception {
        for (Class<?> singleton : new Class<?>[] {Sdk.class, InappUtil.class, GameAccount.class}) {
            for (Field field : singleton.getDeclaredFields()) {
                // Only static fields whose declared type is exactly the class are nulled, which is
                // the singleton's own instance; any other static keeps its value.
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == singleton) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        // Emptying the log means that toldJs and any log lookup see only what this process wrote.
        ShadowLog.clear();
    }

    /** Android's part before the activity: the Facebook SDK's init provider, which Robolectric does not create. */
    protected AppActivity start() {
        // Registered before the activity is built, as on a device, where this provider runs at app
        // start.
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.utils.FacebookInitProvider");
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        return activity = controller.get();
    }

    /** What the game's JavaScript was told through the engine's bridge, in order. */
    protected static List<String> toldJs() {
        List<String> scripts = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG)) {
            // Removing the fixed prefix leaves the bare call, for example initCallback(true); a
            // line without the prefix is kept whole.
            scripts.add(item.msg.replace("var Sdk = __require('Sdk'); Sdk.ins().", ""));
        }
        return scripts;
    }

    protected static String lastToldJs() {
        List<String> scripts = toldJs();
        return scripts.isEmpty() ? null : scripts.get(scripts.size() - 1);
    }
}
