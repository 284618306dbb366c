// Stand-in for the OpenUp ad SDK (not served): it logs that the application's resume or pause reached it.
package com.openup.sdk;

import android.util.Log;

public class OpenUpSDK {
    public static final String TAG = "OpenUpSDK";

    public static void onApplicationResume() {
        Log.i(TAG, "onApplicationResume");
    }

    public static void onApplicationPause() {
        Log.i(TAG, "onApplicationPause");
    }
}
