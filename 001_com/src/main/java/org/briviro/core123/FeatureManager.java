package org.briviro.core123;

import android.app.Activity;
import android.util.Log;

/**
 * No optional features are built in; lifecycle events are only logged.
 */
public final class FeatureManager {
	public static void initFeatures(final Activity activity) {
		Log.i("FeatureManager", "Init features.");
	}

	public static void onEvent(final int event) {
		Log.i("FeatureManager", "Event " + event);
	}

	public static void destoryFeatures() {
		Log.i("FeatureManager", "Destroy features.");
	}
}
