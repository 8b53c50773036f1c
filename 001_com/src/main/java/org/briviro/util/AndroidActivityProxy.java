package org.briviro.util;

import android.app.Activity;
import android.view.View;

/**
 * What the runtime needs from the hosting activity.
 */
public interface AndroidActivityProxy {
	void changeContentView(View view);

	Activity getActivity();

	String getManifestMetaValue(String key);

	void makeToast(int string, int length);

	void safeExit();
}
