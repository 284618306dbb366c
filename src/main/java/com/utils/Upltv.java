/*
 * Forwards activity resume and pause to OpenUpSDK's application lifecycle hooks.
 */
package com.utils;

import com.openup.sdk.OpenUpSDK;

public class Upltv {
	public Upltv() {

	}

	public void onResume() {
		OpenUpSDK.onApplicationResume();
	}

	public void onPause() {
		OpenUpSDK.onApplicationPause();
	}
}
