/*
 * Wraps a Facebook AppEventsLogger built from the given context and passes each logEvent call,
 * with its summed value and parameters, straight to it.
 */
package com.utils;

import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;

public class FB {
    private AppEventsLogger logger;

    public FB(Context context_) {
        logger = AppEventsLogger.newLogger(context_);
    }

    public void logEvent(String eventName, int valueToSum, Bundle parameters) {
        logger.logEvent(eventName, valueToSum, parameters);
    }
}
