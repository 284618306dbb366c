/*
 * Checks Google login through the activity. Sdk.login starts the sign-in screen for a result, and
 * the test answers it through Robolectric's shadow. The outcome must reach JavaScript as
 * loginCallback, carrying Sdk's device id and the account id, or an empty id when the screen is
 * cancelled. After a successful sign-in, the next login starts no screen.
 */
package com.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * Google login, the sign-in screen's result coming back through the activity.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppRun {
    private ShadowActivity.IntentForResult loginShowsSignInScreen() {
        start();
        Sdk.login();
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        // AppActivity forwards this request code's result back to Sdk.
        assertEquals(20001, screen.requestCode);
        assertEquals(Auth.SignInApi.ACTION_SIGN_IN, screen.intent.getAction());
        return screen;
    }

    @Test
    public void signInScreenThenSilentLogin() {
        ShadowActivity.IntentForResult screen = loginShowsSignInScreen();
        Intent data = new Intent(screen.intent).putExtra(Auth.SignInApi.EXTRA_ID, "g-4242");
        shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_OK, data);
        assertEquals("loginCallback('" + Sdk.getDeviceId() + "', 'g-4242')", lastToldJs());
        GamesClient games = Games.getGamesClient(activity, null);
        // After sign-in, the games client shows its popups at the top centre, over the activity's
        // decor view.
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, games.gravityForPopups);
        assertEquals(activity.getWindow().getDecorView(), games.viewForPopups);

        Sdk.login();
        // The second login starts no screen and answers from the account already signed in.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        // The silent login adds exactly one line: the same callback with the same ids.
        assertEquals(2, toldJs().size());
        assertEquals("loginCallback('" + Sdk.getDeviceId() + "', 'g-4242')", lastToldJs());
    }

    @Test
    public void cancelledSignInGivesAnEmptyId() {
        ShadowActivity.IntentForResult screen = loginShowsSignInScreen();
        shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_CANCELED, null);
        // A cancelled result with null data gives an empty account id.
        assertEquals("loginCallback('" + Sdk.getDeviceId() + "', '')", lastToldJs());
    }
}
