/*
 * Does nothing: the constructor accepts an Activity and ignores it.
 */
package com.utils;

import android.app.Activity;

public class Adsforce {
    public Adsforce(Activity activity) {
    }
}
