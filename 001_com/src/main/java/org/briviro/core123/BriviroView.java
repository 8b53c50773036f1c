/*
 * Repaints a SurfaceView by locking its holder's canvas, clearing it to black and letting
 * VirtualDeviceManager draw onto it, with an optional dirty rectangle passed along. Surface
 * callbacks and window attach/detach set two flags, and updateSurface paints only while both are
 * set, so repaint requests made before the surface exists or after detaching are dropped.
 * Attaching registers the callback and asks for a full repaint, and each surface change asks for
 * another. Trackball events are passed on to VirtualDeviceManager.
 */
package org.briviro.core123;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import org.briviro.util.SurfaceUpdater;

public final class BriviroView extends SurfaceView implements SurfaceHolder.Callback, SurfaceUpdater {
	public static Bitmap virtualScreen;

	private SurfaceHolder surfaceHolder;

	/**
	 * Cleared while a paint runs and set again afterwards, so isFinishRepaint reports whether a
	 * paint is in progress; it starts true because nothing is painting yet.
	 */
	private boolean finishRepaint = true;

	private boolean isAttached;
	private boolean surfaceCreated;

	public BriviroView(final Context context) {
		super(context);

		setFocusable(true);
		setFocusableInTouchMode(true);
		setLongClickable(true);

		surfaceHolder = getHolder();

		int surfaceMode = 0;
		try {
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_HARDWARE);
			surfaceMode = 1;
		} catch (final Exception e) {
			try {
				surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_GPU);
				surfaceMode = 2;
			} catch (final Exception e2) {
				surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
				surfaceMode = 2;
			}
		}

		switch (surfaceMode) {
		case 0:
			Log.d("SurfaceUpdater", "No hardware acceleration available");
			break;
		case 1:
			Log.d("SurfaceUpdater", "Hardware surface");
			break;
		case 2:
			Log.d("SurfaceUpdater", "GPU surface");
			break;
		}
	}

	/**
	 * Converts the util rectangle to an Android Rect and passes null through, so a full repaint
	 * reaches VirtualDeviceManager with a null region.
	 */
	private Rect transRect(final org.briviro.util.Rect rect) {
		return rect != null ? new Rect(rect.left, rect.top, rect.right, rect.bottom) : null;
	}

	@Override
	public final View getSurfaceView() {
		return this;
	}

	@Override
	public final Bitmap getVirtualScreen() {
		return virtualScreen;
	}

	@Override
	public final boolean isFinishRepaint() {
		return finishRepaint;
	}

	@Override
	protected final void onAttachedToWindow() {
		super.onAttachedToWindow();

		// The callback is registered only while attached, so surface events arrive only between
		// attach and detach.
		surfaceHolder.addCallback(this);
		isAttached = true;
		updateSurface(null);
	}

	@Override
	public final void onDestory() {
	}

	@Override
	protected final void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		surfaceHolder.removeCallback(this);
		isAttached = false;
	}

	@Override
	public final boolean onTrackballEvent(final MotionEvent event) {
		return VirtualDeviceManager.onTrackballEvent(event);
	}

	@Override
	public final void surfaceChanged(final SurfaceHolder holder, final int format, final int w, final int h) {
		updateSurface(null);
	}

	@Override
	public final void surfaceCreated(final SurfaceHolder holder) {
		surfaceCreated = true;
	}

	@Override
	public final void surfaceDestroyed(final SurfaceHolder holder) {
		surfaceCreated = false;
	}

	@Override
	public final void updateSurface(final org.briviro.util.Rect dirtyRect) {
		if (surfaceCreated && isAttached) {
			finishRepaint = false;
			// Locking on the holder keeps two callers from interleaving lock and post on the same
			// surface; when lockCanvas returns null, nothing is drawn.
			synchronized (surfaceHolder) {
				final Canvas canvas = surfaceHolder.lockCanvas();
				if (canvas != null) {
					canvas.drawColor(Color.BLACK);
					VirtualDeviceManager.onDraw(canvas, transRect(dirtyRect));
					surfaceHolder.unlockCanvasAndPost(canvas);
				}
			}
			finishRepaint = true;
		}
	}
}
