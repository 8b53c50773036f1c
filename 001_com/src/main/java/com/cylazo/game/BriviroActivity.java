/*
 * Runs a MIDlet runtime inside an Android activity. onCreate binds this activity to the
 * JavaApplicationManager, sets up the window, loads features and devices, and requests a MIDlet
 * launcher when no MIDlet is current. Lifecycle callbacks forward pause and resume to the manager,
 * and the Back key opens an exit dialog. A single boolean, kept as the only record of a record
 * store named after the app, decides whether a home-screen shortcut broadcast is sent. The static
 * instance and the dialogShowing flag are shared with dialog listeners, the MIDlet and message
 * handlers.
 */
package com.cylazo.game;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.Intent.ShortcutIconResource;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import dalvik.system.VMRuntime;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.rms.RecordStore;

import org.briviro.core123.DeviceManager;
import org.briviro.core123.FeatureManager;
import org.briviro.core123.JavaApplicationManager;
import org.briviro.core123.OptionMenuManager;
import org.briviro.core123.VirtualDeviceManager;
import org.briviro.util.AndroidActivityProxy;
import org.briviro.util.PlatformRequestListener;

public class BriviroActivity extends Activity implements
		AndroidActivityProxy, PlatformRequestListener {

	/**
	 * Read by GameMidlet before it restarts music after a purchase result.
	 */
	public static boolean soundEnabled = true;
	/**
	 * Assigned at the start of onCreate, so it is null until the activity has been created.
	 * GameMidlet and PurchaseHandler reach the activity through it.
	 */
	public static BriviroActivity instance;

	/**
	 * Filled from the app_name resource in onCreate and used as the record store name, so
	 * saveSetting depends on onCreate having set it.
	 */
	String appName;

	JavaApplicationManager appManager = JavaApplicationManager.getInstance();

	/**
	 * True means the shortcut broadcast is still pending. It is persisted as the single record
	 * written by saveSetting.
	 */
	boolean savedFlag = true;

	/**
	 * Raw list of unique EditText views from registerEditText; changeContentView hides the soft
	 * keyboard for each one.
	 */
	private ArrayList editTexts = new ArrayList();

	/**
	 * Stops showAlert and showExit from stacking dialogs. It stays true until dialogClosed resets
	 * it.
	 */
	boolean dialogShowing = false;

	/**
	 * Opens the store, creating it if needed. When the store holds exactly one record, record 1 is
	 * overwritten; any other count adds a record instead. Any exception is swallowed after trying
	 * to close the store.
	 */
	private void saveSetting() {

		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(appName, true);
			if (rs.getNumRecords() != 1) {
				byte buf[] = encodeFlag();
				rs.addRecord(buf, 0, buf.length);
			} else {
				byte buf[] = encodeFlag();
				rs.setRecord(1, buf, 0, buf.length);
			}
			rs.closeRecordStore();
		} catch (Exception ex2) {
			try {
				if (rs != null)
					rs.closeRecordStore();
			} catch (Exception ex3) {
			}
		}
	}

	/**
	 * writeBoolean emits one byte, 1 for true and 0 for false. DataOutputStream does not buffer
	 * here, so toByteArray already holds that byte without a flush.
	 */
	private byte[] encodeFlag() throws IOException {

		ByteArrayOutputStream bas = new ByteArrayOutputStream();
		DataOutputStream das = new DataOutputStream(bas);
		das.writeBoolean(savedFlag);
		return bas.toByteArray();
	}

	/**
	 * Walks the running processes and kills each one other than this pid whose importance value is
	 * above 300; larger importance values mean less important processes.
	 */
	private void killBackgroundProcesses() {
		final ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> list = am
				.getRunningAppProcesses();
		int pidSelf = android.os.Process.myPid();
		for (ActivityManager.RunningAppProcessInfo info : list) {
			if (info.pid != pidSelf && info.importance > 300) {
				android.os.Process.killProcess(info.pid);
				Log.d("Briviro", "Kill background process:" + info.processName
						+ " pid:" + info.pid);
			}
		}
	}

	/**
	 * Pauses the application manager before showing the dialog. The dialog cannot be cancelled, so
	 * only its two buttons dismiss it.
	 */
	public final void showAlert(String head, String msg) {
		if (!dialogShowing) {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle(head);
			alert.setMessage(msg);
			alert.setCancelable(false);
			alert
					.setIcon(R.drawable.icon);
			alert.setPositiveButton("确定", new ConfirmListener(this));
			alert.setNegativeButton("返回", new ModeSelectListener(this));
			appManager.notifyPaused();
			alert.create().show();

			dialogShowing = true;
		}
	}

	/**
	 * Posts the layout change with runOnUiThread, so callers need not be on the UI thread.
	 */
	public void changeContentView(int layoutID) {
		runOnUiThread(new SetLayoutTask(this, layoutID));
	}

	/**
	 * Hides the keyboard for every registered EditText first, so the keyboard does not stay
	 * attached after the view is swapped on the UI thread.
	 */
	public void changeContentView(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		for (Iterator iterator = editTexts.iterator(); iterator.hasNext();) {
			EditText editText = (EditText) iterator.next();
			imm.hideSoftInputFromWindow(editText.getWindowToken(),
					0);
		}

		runOnUiThread(new SetViewTask(this, view));
	}

	public Activity getActivity() {
		return this;
	}

	public AudioManager getAudioManager() {
		return (AudioManager) getSystemService(Context.AUDIO_SERVICE);
	}

	public ConnectivityManager getConnectivityManager() {
		return (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	public LocationManager getLocationManager() {
		return (LocationManager) getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Returns null when the key is absent or when the package lookup throws NameNotFoundException,
	 * which is only logged.
	 */
	public String getManifestMetaValue(String key) {
		String val = null;
		try {
			PackageManager pm = getPackageManager();
			ApplicationInfo ai = pm.getApplicationInfo(getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle bundle = ai.metaData;
			val = bundle.getString(key);
		} catch (NameNotFoundException e) {
			Log.w("Briviro", e.getMessage());
		}
		return val;
	}

	public NotificationManager getNotificationManager() {
		return (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}

	public TelephonyManager getTelephonyManager() {
		return (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * Sets the minimum heap to 12582912 bytes (12 × 1024 × 1024) with a 0.75 utilization target.
	 * requestWindowFeature only works before content is set, which holds because onCreate calls
	 * this before any content view is set.
	 */
	public void initActivity() {
		VMRuntime.getRuntime().setMinimumHeapSize(12582912L);
		VMRuntime.getRuntime().setTargetHeapUtilization(0.75F);
		getWindow().setFlags(
				android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(
				android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN,
				android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		OptionMenuManager.isEmpty();
	}

	/**
	 * Must run before any RecordStore access: onCreate calls it ahead of reading the shortcut
	 * flag, and initRMS receives this activity.
	 */
	public void initJAM() {
		appManager.setBriviroActivity(this);
		Log.i("Briviro", "Bind Activity success.");
		appManager.setPlatformRequestListener(this);
		appManager.initRMS(this);
		Log.i("Briviro", "RMS initilized complete.");

	}

	/**
	 * string is a resource id and length a Toast duration constant.
	 */
	public void makeToast(int string, int length) {

		Toast.makeText(this, string, length).show();
	}

	/**
	 * Called by the dialog listeners once a dialog has closed.
	 */
	static void dialogClosed(BriviroActivity activity) {
		activity.dialogShowing = false;
	}

	/**
	 * Together with onDetachedFromWindow, this forwards window attach and detach to the manager as
	 * resume and pause.
	 */
	public void onAttachedToWindow() {
		appManager.notifyResumed();
	}

	public void onConfigurationChanged(Configuration newConfig) {
		Log.i("Briviro", "Configuration changed.");
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Order matters: instance and initJAM come before anything that uses the runtime, and
	 * initActivity comes before content is set. FeatureManager events 0 and 1 are sent after the
	 * device load and after the virtual device load.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		instance = this;
		initJAM();
		initActivity();
		killBackgroundProcesses();

        FeatureManager.initFeatures(this);
        DeviceManager.loadDevice(this);
        FeatureManager.onEvent(0);
        VirtualDeviceManager.loadVirtualDevice(this);
        FeatureManager.onEvent(1);
        if (appManager.getCurrentMIDlet() == null)
            appManager.requestMIDletLauncher();

		// Any failure here goes to the catch: a missing store, a record count other than 1, or an
		// empty record that makes readBoolean throw. The store is then deleted and rewritten with
		// the flag set to true.
		appName = getString(R.string.app_name);
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(appName, false);
			if (rs == null)
				throw new Exception();

			int number = rs.getNumRecords();
			if (number != 1)
				throw new Exception();

			byte buf[] = rs.getRecord(1);
			ByteArrayInputStream bas = new ByteArrayInputStream(buf);
			DataInputStream das = new DataInputStream(bas);

			savedFlag = das.readBoolean();

			rs.closeRecordStore();
		} catch (Exception ex2) {
			try {
				if (rs != null)
					rs.closeRecordStore();
			} catch (Exception ex4) {
			}
			try {
				RecordStore.deleteRecordStore(appName);
			} catch (Exception ex5) {
			}
			savedFlag = true;
			saveSetting();
		}
		// The shortcut is installed at the first launch only.
		if (!savedFlag)
			return;
		// The flag is cleared and saved before the broadcast, so later launches return early even
		// if the broadcast has no effect.
		savedFlag = false;
		saveSetting();

		// duplicate=false asks the launcher not to add a second copy; the inner intent relaunches
		// this activity when the shortcut is tapped.
		Intent shortcut = new Intent(
				"com.android.launcher.action.INSTALL_SHORTCUT");
		ShortcutIconResource iconResource = ShortcutIconResource.fromContext(
				this, R.drawable.icon);

		Intent intent = new Intent(this, BriviroActivity.class);
		shortcut.putExtra("duplicate", false);
		shortcut.putExtra("android.intent.extra.shortcut.NAME", getString(R.string.app_name));
		shortcut
				.putExtra("android.intent.extra.shortcut.ICON_RESOURCE", iconResource);

		shortcut.putExtra("android.intent.extra.shortcut.INTENT", intent);

		sendBroadcast(shortcut);
	}

	protected void onDestroy() {
		super.onDestroy();
		Log.i("Briviro", "OnDestroy.");
	}

	public void onDetachedFromWindow() {
		appManager.notifyPaused();
	}

	/**
	 * Back is consumed and routed to the exit dialog. All other keys go to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showExit();
			return true;
		}
		else
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Frees memory by killing low-importance processes before the platform's own handling.
	 */
	public void onLowMemory() {
		killBackgroundProcesses();
		super.onLowMemory();
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		OptionMenuManager.onOptionsItemSelected(item);

		return super.onOptionsItemSelected(item);
	}

	/**
	 * The manager is paused before super.onPause, and onResume resumes it before super.onResume.
	 */
	protected void onPause() {
		appManager.notifyPaused();
		super.onPause();
		Log.i("Briviro", "OnPause.");
	}

	public boolean onPrepareOptionsMenu(Menu menu) {
		OptionMenuManager.onPrepareOptionsMenu(menu);
		return true;
	}

	protected void onRestart() {
		super.onRestart();
		Log.i("Briviro", "OnRestart.");
	}

	protected void onResume() {
		appManager.notifyResumed();
		super.onResume();
		Log.i("Briviro", "OnResume.");
	}

	protected void onStart() {
		Log.i("Briviro", "OnStart.");
		super.onStart();
	}

	protected void onStop() {
		super.onStop();
		Log.i("Briviro", "OnStop.");
	}

	public boolean platformRequest(String url)
			throws ConnectionNotFoundException {

		if (url.startsWith("http://")) {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent("android.intent.action.VIEW", uri);
			startActivity(intent);
		} else if (url.startsWith("tel:")) {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent("android.intent.action.DIAL", uri);
			startActivity(intent);
		} else {
			Log.w("Briviro", "Not supported " + url);
			throw new ConnectionNotFoundException(url);
		}

		return true;
	}

	/**
	 * Duplicate registrations are ignored, so the keyboard is hidden once per view.
	 */
	public void registerEditText(EditText editText) {
		if (!editTexts.contains(editText))
			editTexts.add(editText);
	}

	/**
	 * Cancels notification id 255 and tears down features, devices and option menus before
	 * finishing and exiting the VM.
	 */
	public void safeExit() {

		getNotificationManager().cancel(255);
		FeatureManager.destoryFeatures();
		DeviceManager.device.onDestroy();
		VirtualDeviceManager.virtualDevice.onDestroy();
		OptionMenuManager.recycle();

		System.gc();
		finish();
		System.exit(0);
		int pid = android.os.Process.myPid();
		android.os.Process.killProcess(pid);

	}

	/**
	 * Has no buttons and ignores dialogShowing, so it can appear over other dialogs.
	 */
	public void showAbout() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.about);

		builder.setMessage(R.string.about_tri);

		builder.create().show();
	}

	public void showDialog(String title, View view) {
		runOnUiThread(new ShowDialogTask(this, title, view));
	}

	/**
	 * Shows the same guarded, non-cancellable pattern as showAlert. Exit and resume are left to
	 * the two button listeners.
	 */
	public void showExit() {
		if (!dialogShowing) {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle(getString(R.string.app_name));
			alert.setMessage(R.string.exit_string);
			alert
					.setIcon(R.drawable.icon);
			alert.setCancelable(false);
			alert.setPositiveButton(R.string.exit_ok,
					new ExitConfirmListener(this));
			alert
					.setNegativeButton(R.string.exit_cancel, new ResumeListener(
							this));
			alert.create().show();

			dialogShowing = true;
		}
	}
}
