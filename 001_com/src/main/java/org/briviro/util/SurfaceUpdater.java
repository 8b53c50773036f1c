package org.briviro.util;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Shows the virtual screen on an Android surface.
 */
public interface SurfaceUpdater {
	View getSurfaceView();

	Bitmap getVirtualScreen();

	boolean isFinishRepaint();

	void onDestory();

	void updateSurface(Rect dirtyRect);
}
