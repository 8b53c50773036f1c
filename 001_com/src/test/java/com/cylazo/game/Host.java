package com.cylazo.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.security.Permission;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

import org.briviro.core123.BriviroView;
import org.briviro.core123.JavaApplicationManager;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's part, as Android and the phone's user would play it under Robolectric: launches
 * BriviroActivity, lets the app run, feeds touches and keys through the activity's views, prints
 * each dialog and toast as it appears and saves the virtual screen as target/play/NAME.png.
 */
public class Host {
	/** Thrown instead of ending the JVM when the app calls System.exit. */
	public static class Exited extends SecurityException {
		Exited(int status) {
			super("The app exited (System.exit(" + status + ")).");
		}
	}

	/** Set when the app has called System.exit, from any thread. */
	public static volatile Exited exited;
	private static SecurityManager hostManager;

	public final ActivityController<BriviroActivity> controller;
	public final BriviroActivity activity;
	private Dialog shownDialog;
	private int shownToasts;
	private View surfaceView;

	public Host() {
		this(null);
	}

	/** Launches the app with the given MIDlet, when not null, in place of the one its manifest names. */
	public Host(MIDlet midlet) {
		// Android plays any sound file; Robolectric's player wants to be told its length. An hour:
		// each time a looping one comes round, Robolectric queues twice the messages.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
		trapExit();
		if (midlet != null) {
			JavaApplicationManager.getInstance().setCurrentMIDlet(midlet.getMidletAccess());
		}
		controller = Robolectric.buildActivity(BriviroActivity.class);
		run(() -> controller.setup());
		activity = controller.get();
		if (midlet != null) {
			run(() -> JavaApplicationManager.getInstance().startMIDlet(midlet.getMidletAccess()));
			// Until the looper has laid the new screen out, its view has no size and takes no key.
			waitMs(100);
		}
	}

	/** Runs the app for a while in real time, the main looper's clock following. */
	public void waitMs(long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			run(() -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)));
			fireSurface();
			report();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		} while (System.currentTimeMillis() < end);
	}

	/** Runs the app until the condition holds or the time is up; tells which. */
	public boolean waitUntil(BooleanSupplier condition, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			waitMs(20);
		}
		return true;
	}

	public void touch(int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		run(() -> activity.dispatchTouchEvent(event));
		event.recycle();
	}

	public void tap(int x, int y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		waitMs(60);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	public void key(String name) {
		int code = KeyEvent.keyCodeFromString("KEYCODE_" + name);
		run(() -> activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code)));
		waitMs(60);
		run(() -> activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code)));
	}

	/** Presses a button of the dialog on screen: BUTTON_POSITIVE or BUTTON_NEGATIVE. */
	public void press(int which) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog instanceof AlertDialog && dialog.isShowing()) {
			Button button = ((AlertDialog) dialog).getButton(which);
			run(() -> button.performClick());
		} else {
			System.out.println("(no dialog to answer)");
		}
	}

	public File shot(String name) throws Exception {
		File file = new File("target/play/" + name + ".png");
		file.getParentFile().mkdirs();
		// A thread of the app may be painting; Canvas paints under its lock, so a copy taken under it is whole.
		Field lock = Canvas.class.getDeclaredField("LOCK");
		lock.setAccessible(true);
		Bitmap screen;
		synchronized (lock.get(null)) {
			screen = BriviroView.virtualScreen.copy(Bitmap.Config.ARGB_8888, false);
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + file);
		return file;
	}

	/** Runs one step of the -Dplay steps. */
	public void step(String step) throws Exception {
		String[] s = step.split(":", 2);
		String[] xy = s.length > 1 ? s[1].split(",") : new String[0];
		switch (s[0]) {
		case "wait":
			waitMs(Long.parseLong(s[1]));
			return;
		case "tap":
			tap(Integer.parseInt(xy[0]), Integer.parseInt(xy[1]));
			break;
		case "down":
			touch(MotionEvent.ACTION_DOWN, Integer.parseInt(xy[0]), Integer.parseInt(xy[1]));
			break;
		case "move":
			touch(MotionEvent.ACTION_MOVE, Integer.parseInt(xy[0]), Integer.parseInt(xy[1]));
			break;
		case "up":
			touch(MotionEvent.ACTION_UP, Integer.parseInt(xy[0]), Integer.parseInt(xy[1]));
			break;
		case "key":
			key(s[1]);
			break;
		case "ok":
			press(AlertDialog.BUTTON_POSITIVE);
			break;
		case "cancel":
			press(AlertDialog.BUTTON_NEGATIVE);
			break;
		case "shot":
			shot(s[1]);
			return;
		default:
			throw new IllegalArgumentException("Unknown step " + step);
		}
		waitMs(100);
	}

	/** Runs the -Dplay steps, or the given ones without it, and tells if the app exits. */
	public void play(String steps) throws Exception {
		try {
			for (String step : System.getProperty("play", steps).trim().split("\\s+")) {
				System.out.println("> " + step);
				step(step);
			}
		} catch (Throwable e) {
			if (exited == null) {
				throw e;
			}
		} finally {
			close();
		}
		if (exited != null) {
			System.out.println(exited.getMessage());
		}
	}

	/** Prints what a user would read: a dialog when it appears, each new toast. */
	void report() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog != shownDialog && dialog.isShowing()) {
			shownDialog = dialog;
			if (dialog instanceof AlertDialog) {
				AlertDialog alert = (AlertDialog) dialog;
				System.out.println("dialog: " + shadowOf(alert).getTitle() + " | " + shadowOf(alert).getMessage()
						+ " | buttons: " + buttonText(alert, AlertDialog.BUTTON_POSITIVE) + " / "
						+ buttonText(alert, AlertDialog.BUTTON_NEGATIVE));
			} else {
				System.out.println("dialog: " + shadowOf(dialog).getTitle());
			}
		}
		if (ShadowToast.shownToastCount() > shownToasts) {
			shownToasts = ShadowToast.shownToastCount();
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
	}

	private static String buttonText(AlertDialog alert, int which) {
		Button button = alert.getButton(which);
		return button == null || button.getVisibility() != View.VISIBLE ? "-" : button.getText().toString();
	}

	/** Tells a newly shown surface that it exists, as Android's window manager does. */
	private void fireSurface() {
		View view = find(activity.getWindow().getDecorView());
		if (view != null && view != surfaceView && view.getWidth() > 0) {
			surfaceView = view;
			SurfaceHolder holder = ((SurfaceView) view).getHolder();
			for (SurfaceHolder.Callback callback : shadowOf((SurfaceView) view).getFakeSurfaceHolder().getCallbacks()) {
				callback.surfaceCreated(holder);
				callback.surfaceChanged(holder, 0, view.getWidth(), view.getHeight());
			}
		}
	}

	private static View find(View view) {
		if (view instanceof SurfaceView) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Runs an action; an exit of the app ends it with an Exited exception. */
	public static void run(Runnable action) {
		if (exited != null) {
			throw exited;
		}
		action.run();
	}

	/** Turns System.exit, on any thread, into an Exited exception until close(). */
	static void trapExit() {
		exited = null;
		hostManager = new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				if (System.getSecurityManager() == hostManager) {
					exited = new Exited(status);
					throw exited;
				}
			}
		};
		System.setSecurityManager(hostManager);
	}

	public void close() {
		System.setSecurityManager(null);
	}
}
