/*
 * Accepts a context and event calls but does nothing with either.
 */
package com.utils;

import android.content.Context;
import android.os.Bundle;

public class Firebase {
    public Firebase(Context context_) {
    }

    public void logEvent(String eventName, Bundle parameters) {
    }
}
