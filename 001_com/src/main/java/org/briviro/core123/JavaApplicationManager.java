package org.briviro.core123;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.cylazo.game.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;

import org.briviro.plugin.gcf.util.SMSRecvListener;
import org.briviro.util.AndroidActivityProxy;
import org.briviro.util.MIDletAccess;
import org.briviro.util.PlatformRequestListener;

/**
 * Process-wide singleton that reads the application manifest, launches the first declared MIDlet
 * and forwards Android lifecycle events to the current MIDlet.
 */
public final class JavaApplicationManager {
	public static final String LOG_TAG = "JAM";
	private static JavaApplicationManager jam;

	/**
	 * Created on the first call; every later call returns the same instance.
	 */
	public static final JavaApplicationManager getInstance() {
		if (jam == null) {
			jam = new JavaApplicationManager();
		}
		return jam;
	}

	/**
	 * One shared array of 100 zeros. The same instance is always returned, so a caller that writes
	 * into it changes what every other caller sees.
	 */
	private static final int[] nullArray = new int[100];

	public static int[] getNullArray() {
		return nullArray;
	}

	/**
	 * The class argument is ignored; the name alone is resolved by the device.
	 */
	public static InputStream getResourceAsStream(final Class cls, final String name) throws IOException {
		return DeviceManager.device.getResourceAsStream(name);
	}

	public static final void notifyGC() {
		DeviceManager.device.onGC();
	}

	private PlatformRequestListener platformRequestListener;
	private SMSRecvListener smsRecvListener;

	private AndroidActivityProxy briviroActivity;
	private Map jad;

	private Map midlets;

	private String targetLaunchMIDletName;
	private boolean autoLaunch = true;
	private boolean paused = false;
	private MIDletAccess currentMIDlet;

	private JavaApplicationManager() {

	}

	/**
	 * The name must be a fully qualified class with a public no-argument constructor. Load or
	 * creation failures are logged and shown as a short toast.
	 */
	private void launchMIDlet(final String midlet) {
		try {
			final Class c = Class.forName(midlet);
			final MIDlet midletObj = (MIDlet) c.newInstance();
			currentMIDlet = midletObj.getMidletAccess();

			FeatureManager.onEvent(10);
		} catch (final Exception e) {
			Log.w(LOG_TAG, e.toString());
			briviroActivity.makeToast(R.string.about, Toast.LENGTH_SHORT);
		}
		startMIDlet(currentMIDlet);
	}

	/* Application Manager Interfaces */

	/**
	 * Get the android Activity proxy.
	 * 
	 * @return The android Activity proxy object
	 */
	public final AndroidActivityProxy getAndroidActivityProxy() {
		return briviroActivity;
	}

	/**
	 * Returns the value of a manifest name-value pair.
	 * <p>
	 * Name and value were stripped of leading and trailing white space when
	 * the manifest was read.
	 * 
	 * @param midletAccess
	 *            Unused.
	 * @param key
	 *            the name string of the requested application property
	 * @return the value string of the requested application property, or null
	 *         if name is not found in the manifest
	 */
	public final String getAppProperty(final MIDletAccess midletAccess, final String key) {
		// The map is filled by requestMIDletLauncher, so call this only after it has run. Lines
		// naming MIDlet-<digit> are kept in a separate map and never found here.
		return (String) jad.get(key);
	}

	public final MIDletAccess getCurrentMIDlet() {
		return currentMIDlet;
	}

	public final PlatformRequestListener getPlatformRequestListener() {
		return platformRequestListener;
	}

	public final SMSRecvListener getSmsRecvListener() {
		return smsRecvListener;
	}

	public final void initRMS(final Activity activity) {
		RecordStore.initRecordStore(activity);
	}

	public final boolean isAutoLaunch() {
		return autoLaunch;
	}

	public final void launchMIDlet() {
		if (targetLaunchMIDletName != null) {
			launchMIDlet(targetLaunchMIDletName);
		} else {
			Log.w(LOG_TAG, "Target launch MIDlet is null.");
		}
	}

	/**
	 * Destroys the MIDlet.
	 */
	public final void notifyDestroyed() {
		try {
			if (currentMIDlet != null) {
				currentMIDlet.destroyApp(true);
				FeatureManager.onEvent(14);
				Log.d(LOG_TAG, "DestroyApp " + currentMIDlet.midlet.getClass().getName() + " success.");
			}
		} catch (final MIDletStateChangeException e) {
			e.printStackTrace();
			Log.w(LOG_TAG, e.toString());
		}
	}

	/**
	 * Exits.
	 */
	public final void notifyExit() {
		briviroActivity.safeExit();
	}

	/**
	 * The MIDlet has been paused.
	 */
	public final void notifyPaused() {
		// Does nothing without a current MIDlet. The paused flag set here is what allows
		// notifyResumed to act.
		if (currentMIDlet != null) {
			currentMIDlet.pauseApp();

			FeatureManager.onEvent(12);

			if (Display.getCurrentDisplayAccess().getCurrent() != null) {
				Display.getCurrentDisplayAccess().hideNotify();
			}

			paused = true;
			Log.d(LOG_TAG, "PauseApp " + currentMIDlet.midlet.getClass().getName() + " success.");
		}
	}

	/**
	 * The MIDlet has been resumed.
	 */
	public final void notifyResumed() {
		// Acts only after a pause. If startApp throws, paused stays true, so a later resume tries
		// again.
		if (currentMIDlet != null && paused) {
			FeatureManager.onEvent(13);

			// Request the focus of view.
			final Displayable d = Display.getCurrentDisplayAccess().getCurrent();
			if (d != null && d.getView() != null) {
				d.getView().requestFocus();
				Display.getCurrentDisplayAccess().showNotify();
			}

			try {
				currentMIDlet.startApp();
				paused = false;
			} catch (final MIDletStateChangeException e) {
				e.printStackTrace();
				Log.w(LOG_TAG, "ResumeApp exception!" + e.toString());
			}
			Log.d(LOG_TAG, "ResumeApp " + currentMIDlet.midlet.getClass().getName() + " success.");
		}
	}

	/**
	 * Returns false when no listener has been set.
	 */
	public final boolean platformRequest(final String URL) throws ConnectionNotFoundException {
		if (platformRequestListener != null) {
			return platformRequestListener.platformRequest(URL);
		}
		return false;
	}

	/**
	 * Requests a MIDlet to be launched. The launching operation will be
	 * responsed by methods: startMIDlet().
	 * 
	 * The manifest is read; MIDlet entries are collected and all other entries
	 * are kept as application properties. The first MIDlet found is launched.
	 */
	public final void requestMIDletLauncher() {
		try {
			midlets = new LinkedHashMap();
			jad = new LinkedHashMap();

			// Both maps are replaced before reading, so entries from an earlier call never carry
			// over.
			final InputStream input = briviroActivity.getActivity().getAssets().open("META-INF/MANIFEST.MF");
			final BufferedReader reader = new BufferedReader(new InputStreamReader(input, "UTF-8"));
			String str = "";

			// Lines without a colon are skipped. Each line is split at its first colon, so values
			// may contain further colons.
			while ((str = reader.readLine()) != null) {
				int comma = str.indexOf(':');
				String name, value, midletName, midletClass;
				if (comma >= 0) {
					name = str.substring(0, comma).trim();
					value = str.substring(comma + 1).trim();
					// The test runs on the whole line. A MIDlet entry reads "Name, Icon, Class".
					// For example, "MIDlet-1: Game, /i.png, a.b.Main" maps "Game" to "a.b.Main":
					// the key comes from before the first comma and the class from after the last
					// comma.
					if (Pattern.compile("\\bMIDlet-\\d").matcher(str).find()) {
						midletName = value;
						comma = midletName.indexOf(',');
						final int lastComma = midletName.lastIndexOf(',');
						// With exactly one comma both indices are equal, and the text after that
						// comma is taken as the class.
						if (comma >= 0 && lastComma >= 0) {
							midletName = midletName.substring(0, comma).trim();
							midletClass = value.substring(lastComma + 1).trim();

							// LinkedHashMap keeps manifest order. A repeated name takes the later
							// class but keeps its first position.
							midlets.put(midletName, midletClass);
							Log.d(LOG_TAG, "The midlet " + str + " has added.");
						} else {
							Log.w(LOG_TAG, "The midlet " + name + ":" + value + " where p1=" + comma + " p2=" + lastComma);
						}
					} else {
						jad.put(name, value);
					}
				}
			}
			reader.close();

			// With no MIDlet entries, index 0 below throws, the catch only prints the trace, and
			// nothing is launched.
			final String[] midletsName = new String[midlets.keySet().size()];
			midlets.keySet().toArray(midletsName);

			launchMIDlet((String) midlets.get(midletsName[0]));
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	public final void setAutoLaunch(final boolean autoLaunch) {
		this.autoLaunch = autoLaunch;
	}

	public final void setCurrentMIDlet(final MIDletAccess midlet) {
		this.currentMIDlet = midlet;
	}

	public final void setBriviroActivity(final AndroidActivityProxy activity) {
		briviroActivity = activity;
	}

	public final void setPlatformRequestListener(final PlatformRequestListener listener) {
		platformRequestListener = listener;
	}

	public final void setSmsRecvListener(final SMSRecvListener listener) {
		smsRecvListener = listener;
	}

	/**
	 * Starts the MIDlet.
	 * 
	 * @param midlet
	 *            the MIDlet to start, which becomes the current MIDlet
	 * @return If the operation is successful 'TRUE' will be returned.
	 */
	public final boolean startMIDlet(final MIDletAccess midlet) {
		try {
			// Set before startApp, so the MIDlet stays current even when startApp throws.
			currentMIDlet = midlet;
			midlet.startApp();

			FeatureManager.onEvent(11);
		} catch (final MIDletStateChangeException e) {
			e.printStackTrace();
			Log.w(LOG_TAG, "StartApp exception!" + e.toString());
			return false;
		}
		Log.i(LOG_TAG, "StartApp " + midlet.midlet.getClass().getName() + " success!");
		return true;
	}
}
