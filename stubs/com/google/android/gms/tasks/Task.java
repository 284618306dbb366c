// Stand-in for Google Play services' task: already complete, successful when it has a result.
package com.google.android.gms.tasks;

import android.app.Activity;

public class Task<TResult> {
    private final TResult result;

    public Task(TResult result) {
        this.result = result;
    }

    public boolean isSuccessful() {
        return result != null;
    }

    public TResult getResult() {
        return result;
    }

    public Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener) {
        // Calls the listener at once on this thread, where the library posts it to the main
        // thread.
        listener.onComplete(this);
        return this;
    }
}
