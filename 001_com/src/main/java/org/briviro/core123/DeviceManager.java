/*
 * Holds the single MIDPDevice; loadDevice must run before anything reads device.
 */
package org.briviro.core123;

import android.app.Activity;

import org.briviro.plugin.device.MIDPDevice;

public final class DeviceManager {
	public static MIDPDevice device;

	public static void loadDevice(final Activity activity) {
		device = new MIDPDevice(activity);
	}
}
