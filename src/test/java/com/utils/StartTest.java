/*
 * Checks the start Robolectric reproduces from the manifest: the application object is
 * MyApplication, and the AppsFlyer key property already holds the manifest's value before any
 * activity exists. Starting AppActivity then leaves Sdk with a device id in canonical UUID form.
 */
package com.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.appsflyer.AppsFlyerProperties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

/**
 * The start: Android creates MyApplication, then the game's activity, which initialises Sdk.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppRun {
    @Test
    public void appStartsAndInitialisesSdk() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        assertEquals("YOUR_APPSFLYER_DEV_KEY", AppsFlyerProperties.getInstance().getString(AppsFlyerProperties.AF_KEY));

        start();

        String deviceId = Sdk.getDeviceId();
        // The round trip through UUID.fromString fails unless the id is a well-formed UUID in
        // lower case.
        assertEquals(deviceId, UUID.fromString(deviceId).toString());
        System.out.println("Started " + activity.getClass().getName() + " with device id " + deviceId);
    }
}
