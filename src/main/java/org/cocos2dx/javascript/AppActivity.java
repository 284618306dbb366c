/*
 * Hands the shared Sdk instance this activity at creation, then passes on each lifecycle event and
 * activity result, always after the Cocos2d-x superclass has handled it.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.os.Bundle;

import com.utils.Sdk;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity: it sets up Sdk and hands it the activity's lifecycle.
 */
public class AppActivity extends Cocos2dxActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so the engine's activity is fully set up before Sdk gets it.
        Sdk.getInstance().init(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Sdk.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Sdk.getInstance().onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of screens Sdk started, such as Google sign-in, reach Sdk only through this
        // line.
        Sdk.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Sdk.getInstance().onDestroy();
    }
}
