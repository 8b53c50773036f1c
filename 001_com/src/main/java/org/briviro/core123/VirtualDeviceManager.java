package org.briviro.core123;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * The virtual screen (size from the manifest meta-data "screen-size", such as "480x320") and the
 * view that shows it, scaled to fit and centred. Touches and keys on the view go to the current
 * Canvas in virtual-screen coordinates and MIDP key codes.
 */
public final class VirtualDeviceManager implements View.OnTouchListener, View.OnKeyListener {
	public static VirtualDeviceManager virtualDevice;

	public static BriviroView view;

	private static final Paint FILTER = new Paint(Paint.FILTER_BITMAP_FLAG);

	public static void loadVirtualDevice(final Activity activity) {
		final String[] size = JavaApplicationManager.getInstance().getAndroidActivityProxy()
				.getManifestMetaValue("screen-size").split("x");
		BriviroView.virtualScreen = Bitmap.createBitmap(Integer.parseInt(size[0]), Integer.parseInt(size[1]),
				Bitmap.Config.ARGB_8888);
		view = new BriviroView(activity);
		virtualDevice = new VirtualDeviceManager();
		view.setOnTouchListener(virtualDevice);
		view.setOnKeyListener(virtualDevice);
	}

	/**
	 * Where the virtual screen lies on a surface of the given size.
	 */
	private static RectF target(final int width, final int height) {
		final Bitmap screen = BriviroView.virtualScreen;
		final float s = Math.min((float) width / screen.getWidth(), (float) height / screen.getHeight());
		final float x = (width - screen.getWidth() * s) / 2;
		final float y = (height - screen.getHeight() * s) / 2;
		return new RectF(x, y, x + screen.getWidth() * s, y + screen.getHeight() * s);
	}

	/**
	 * Draws the whole virtual screen; the dirty area is not needed.
	 */
	public static void onDraw(final android.graphics.Canvas c, final Rect dirty) {
		c.drawBitmap(BriviroView.virtualScreen, null, target(c.getWidth(), c.getHeight()), FILTER);
	}

	public static boolean onTrackballEvent(final MotionEvent event) {
		return false;
	}

	private static Canvas currentCanvas() {
		if (JavaApplicationManager.getInstance().getCurrentMIDlet() == null) {
			return null;
		}
		final Displayable d = Display.getCurrentDisplayAccess().getCurrent();
		return d instanceof Canvas ? (Canvas) d : null;
	}

	@Override
	public boolean onTouch(final View v, final MotionEvent event) {
		final Canvas canvas = currentCanvas();
		if (canvas == null) {
			return false;
		}
		final RectF r = target(v.getWidth(), v.getHeight());
		final Bitmap screen = BriviroView.virtualScreen;
		canvas.onPointerEvent(event.getActionMasked(), (int) ((event.getX() - r.left) * screen.getWidth() / r.width()),
				(int) ((event.getY() - r.top) * screen.getHeight() / r.height()));
		return true;
	}

	@Override
	public boolean onKey(final View v, final int keyCode, final KeyEvent event) {
		final int code = DeviceManager.device.getKeyCode(keyCode);
		final Canvas canvas = currentCanvas();
		if (code == 0 || canvas == null) {
			return false;
		}
		canvas.onKeyEvent(event.getAction(), code);
		return true;
	}

	public void onDestroy() {
		view.setOnTouchListener(null);
		view.setOnKeyListener(null);
	}
}
