package javax.microedition.lcdui;

import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.briviro.core123.BriviroView;
import org.briviro.core123.VirtualDeviceManager;

/**
 * Paints synchronously into the virtual screen on the calling thread. Paints, keys and pointer
 * events all run under one lock, so they never overlap.
 */
public abstract class Canvas extends Displayable {
	private static final Object LOCK = new Object();

	private static boolean painting;

	private boolean pending;

	protected Canvas() {
	}

	protected abstract void paint(Graphics g);

	protected void keyPressed(final int keyCode) {
	}

	protected void keyReleased(final int keyCode) {
	}

	protected void pointerPressed(final int x, final int y) {
	}

	protected void pointerDragged(final int x, final int y) {
	}

	protected void pointerReleased(final int x, final int y) {
	}

	/**
	 * Always full screen.
	 */
	public void setFullScreenMode(final boolean mode) {
	}

	public int getWidth() {
		return BriviroView.virtualScreen.getWidth();
	}

	public int getHeight() {
		return BriviroView.virtualScreen.getHeight();
	}

	/**
	 * MIDP game actions: UP 1, LEFT 2, RIGHT 5, DOWN 6, FIRE 8; 0 for other keys.
	 */
	public int getGameAction(final int keyCode) {
		switch (keyCode) {
		case -1:
		case 50:
			return 1;
		case -3:
		case 52:
			return 2;
		case -4:
		case 54:
			return 5;
		case -2:
		case 56:
			return 6;
		case -5:
		case 53:
			return 8;
		default:
			return 0;
		}
	}

	/**
	 * Paints now, unless the canvas is not shown; then the paint waits for Display.setCurrent.
	 */
	public final void repaint() {
		pending = true;
		serviceRepaints();
	}

	public final void repaint(final int x, final int y, final int width, final int height) {
		repaint();
	}

	/**
	 * Carries out a pending paint with a fresh Graphics, then updates the view. Returns at once
	 * when nothing is pending, and when called again from inside paint.
	 */
	public final void serviceRepaints() {
		synchronized (LOCK) {
			if (!pending || !shown || painting) {
				return;
			}
			pending = false;
			painting = true;
			try {
				paint(new Graphics(BriviroView.virtualScreen));
			} catch (final Exception e) {
				Log.w("Canvas", "paint: " + e);
			} finally {
				painting = false;
			}
			VirtualDeviceManager.view.updateSurface(null);
		}
	}

	/**
	 * Called by the runtime with a MotionEvent action and virtual-screen coordinates.
	 */
	public final void onPointerEvent(final int action, final int x, final int y) {
		synchronized (LOCK) {
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				pointerPressed(x, y);
				break;
			case MotionEvent.ACTION_MOVE:
				pointerDragged(x, y);
				break;
			case MotionEvent.ACTION_UP:
				pointerReleased(x, y);
				break;
			}
		}
	}

	/**
	 * Called by the runtime with a KeyEvent action and a MIDP key code.
	 */
	public final void onKeyEvent(final int action, final int keyCode) {
		synchronized (LOCK) {
			if (action == KeyEvent.ACTION_DOWN) {
				keyPressed(keyCode);
			} else if (action == KeyEvent.ACTION_UP) {
				keyReleased(keyCode);
			}
		}
	}
}
