/*
 * Exercises Sdk's static calls from a started AppActivity, checking each outcome where Android or
 * a library makes it visible: the secure settings' Android id, the locale, Facebook's and
 * AppsFlyer's debug logs, started intents and toasts, manifest metadata, and lifecycle log lines.
 * The Android id is set before start, and newProcess in mid-test shows what survives a restart.
 * AppsFlyer sends from its own thread, so its check polls the log instead of reading it at once.
 */
package com.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;

import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.openup.sdk.OpenUpSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Sdk's static calls and the activity's lifecycle, from the started app.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkTest extends AppRun {
    private static void setAndroidId(String androidId) {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
    }

    @Test
    public void deviceIdIsNamedFromAndroidIdAndStoredOneWinsLater() throws Exception {
        setAndroidId("a1b2c3d4e5f60708");
        start();
        String deviceId = Sdk.getDeviceId();
        // A name-based UUID of the Android id's UTF-8 bytes, so the same Android id always gives
        // the same device id.
        assertEquals(UUID.nameUUIDFromBytes("a1b2c3d4e5f60708".getBytes(StandardCharsets.UTF_8)).toString(), deviceId);

        newProcess();
        setAndroidId("0000000000000001");
        start();
        // After the restart the Android id differs, yet the first device id comes back: the stored
        // id wins, because newProcess leaves storage alone.
        assertEquals(deviceId, Sdk.getDeviceId());
    }

    @Test
    public void deviceIdIsRandomForTheBrokenAndroidId() {
        setAndroidId("9774d56d682e549c");
        start();
        UUID deviceId = UUID.fromString(Sdk.getDeviceId());
        // For this Android id the device id must be a random, version 4 UUID rather than the
        // name-based one.
        assertEquals(4, deviceId.version());
        assertNotEquals(UUID.nameUUIDFromBytes("9774d56d682e549c".getBytes(StandardCharsets.UTF_8)), deviceId);
    }

    @Test
    @Config(qualifiers = "fr-rFR")
    public void countryIsTheLocaleRegion() {
        start();
        // The fr-rFR qualifier gives region FR.
        assertEquals("FR", Sdk.getCountry());
    }

    @Test
    public void eventGoesToFacebookWithStringValues() {
        // Debug mode plus APP_EVENTS logging make Facebook write each event to the log under
        // FacebookSDK.AppEvents.
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        start();
        Sdk.logEvent("level_up", 2, "{\"stage\":\"3-1\",\"n\":3}");
        String logged = ShadowLog.getLogsForTag("FacebookSDK.AppEvents").get(0).msg;
        assertTrue(logged, logged.contains("\"_eventName\":\"level_up\""));
        assertTrue(logged, logged.contains("\"stage\":\"3-1\""));
        // The value 2 becomes _valueToSum, and parameter values are sent as strings, a number
        // included: 3 arrives as "3.0".
        assertTrue(logged, logged.contains("\"n\":\"3.0\""));
        assertTrue(logged, logged.contains("\"_valueToSum\":2"));
    }

    /** AppsFlyer sends from its own thread; its debug log shows each event as it is sent. */
    private static String appsFlyerSent(String eventName) throws InterruptedException {
        // Up to 100 tries, 50 ms apart, about five seconds, before the check fails.
        for (int i = 0; i < 100; i++) {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppsFlyer_4.8.13")) {
                // Only lines starting with "data: " are sent payloads.
                if (item.msg.startsWith("data: ") && item.msg.contains("\"eventName\":\"" + eventName + "\"")) {
                    return item.msg;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("AppsFlyer sent no " + eventName);
    }

    @Test
    public void eventsGoToAppsFlyerUnderTheirNames() throws Exception {
        AppsFlyerLib.getInstance().setDebugLog(true);
        start();
        Sdk.logEvent("ad_show_ok", 1, "{\"type\":\"video\",\"placeId\":\"p7\"}");
        Sdk.logEvent("purchase_ok", 1, "{\"sku\":\"gem100\",\"price\":\"4.99\"}");
        Sdk.logEvent("tutorial_done", 1, "{\"step\":\"five\"}");

        String adView = appsFlyerSent("af_ad_view");
        // The event values are a JSON string nested inside the logged JSON, hence the escaped
        // quotes. ad_show_ok becomes af_ad_view, with type and placeId renamed.
        assertTrue(adView, adView.contains("\\\"af_adrev_ad_type\\\":\\\"video\\\""));
        assertTrue(adView, adView.contains("\\\"af_adrev_placement_id\\\":\\\"p7\\\""));
        String purchase = appsFlyerSent("af_purchase");
        // purchase_ok becomes af_purchase: price 4.99 goes out as a number, with currency USD and
        // the sku as content id.
        assertTrue(purchase, purchase.contains("\\\"af_revenue\\\":4.99"));
        assertTrue(purchase, purchase.contains("\\\"af_currency\\\":\\\"USD\\\""));
        assertTrue(purchase, purchase.contains("\\\"af_content_id\\\":\\\"gem100\\\""));
        String own = appsFlyerSent("tutorial_done");
        // A name with no mapping is sent under its own name, its parameters unchanged.
        assertTrue(own, own.contains("\\\"step\\\":\\\"five\\\""));
    }

    private void installViewer(String uri) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "viewer";
        info.activityInfo.name = "viewer.View";
        // Without this entry no activity resolves the view intent for exactly this uri.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), info);
    }

    @Test
    public void rateOpensTheMarketOrToasts() {
        start();
        Sdk.rate();
        // With no handler, rate only toasts and starts nothing.
        assertEquals("No Market Services!!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        installViewer("market://details?id=com.utils");
        Sdk.rate();
        assertEquals(Uri.parse("market://details?id=com.utils"), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void goUrlAddsTheSchemeAndOpensOrToasts() {
        start();
        Sdk.goUrl("example.com/news");
        assertEquals("No Internet Explorer Services!!", ShadowToast.getTextOfLatestToast());

        installViewer("http://example.com/news");
        Sdk.goUrl("example.com/news");
        assertEquals(Uri.parse("http://example.com/news"), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void metadataComesFromTheManifest() {
        start();
        assertEquals("YOUR_FACEBOOK_APP_ID", Sdk.getMetadata("com.facebook.sdk.ApplicationId"));
        // A key missing from the manifest gives ERROR.
        assertEquals("ERROR", Sdk.getMetadata("no.such.key"));
    }

    @Test
    public void lifecycleReachesOpenUpBillingAndSignIn() {
        start();
        Sdk.initPurchase("");
        controller.pause();
        controller.resume();
        assertEquals(3, ShadowLog.getLogsForTag(OpenUpSDK.TAG).size());
        // Pause and resume give three OpenUp lines, the pause being the second.
        assertEquals("onApplicationPause", ShadowLog.getLogsForTag(OpenUpSDK.TAG).get(1).msg);

        Intent request = new Intent("request");
        activity.startActivityForResult(request, 20001);
        shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);
        // A cancelled result for 20001 is both logged by InappUtil and reported as a login with an
        // empty id.
        assertEquals("onActivityResult(20001,0,null", ShadowLog.getLogsForTag(InappUtil.TAG).get(0).msg);
        assertEquals("loginCallback('" + Sdk.getDeviceId() + "', '')", lastToldJs());

        controller.pause().stop().destroy();
        // Destroying the activity ends the billing connection, which BillingClient logs.
        assertEquals("endConnection", ShadowLog.getLogsForTag("BillingClient").get(0).msg);
    }
}
