package org.briviro.plugin.device;

import android.app.Activity;
import android.view.KeyEvent;

import java.io.IOException;
import java.io.InputStream;

/**
 * The phone the MIDlet runs on: resources come from the APK assets, and Android keys map to MIDP
 * key codes.
 */
public class MIDPDevice {
	/**
	 * Cleared when the exit dialog closes.
	 */
	public static boolean is_pb;

	private final Activity activity;

	public MIDPDevice(final Activity activity) {
		this.activity = activity;
	}

	/**
	 * "/a/b.png" opens asset "a/b.png". A missing file throws.
	 */
	public InputStream getResourceAsStream(final String name) throws IOException {
		return activity.getAssets().open(name.startsWith("/") ? name.substring(1) : name);
	}

	/**
	 * MIDP code of an Android key, or 0 for a key the MIDlet does not get (BACK among them).
	 */
	public int getKeyCode(final int androidKey) {
		switch (androidKey) {
		case KeyEvent.KEYCODE_DPAD_UP:
			return -1;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			return -2;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			return -3;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			return -4;
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			return -5;
		case KeyEvent.KEYCODE_SOFT_LEFT:
		case KeyEvent.KEYCODE_MENU:
			return -6;
		case KeyEvent.KEYCODE_SOFT_RIGHT:
			return -7;
		case KeyEvent.KEYCODE_DEL:
			return -8;
		case KeyEvent.KEYCODE_STAR:
			return 42;
		case KeyEvent.KEYCODE_POUND:
			return 35;
		default:
			if (androidKey >= KeyEvent.KEYCODE_0 && androidKey <= KeyEvent.KEYCODE_9) {
				return 48 + androidKey - KeyEvent.KEYCODE_0;
			}
			return 0;
		}
	}

	public void onGC() {
	}

	public void onDestroy() {
	}
}
