/*
 * Runs the MIDP runtime on a bare Robolectric activity. A proxy gives the runtime that activity
 * and a 480x320 size from every meta key, a do-nothing MIDlet becomes current, and a Canvas is
 * shown through Display. The test then checks three things: the canvas view is the activity's
 * content, its paint reached the virtual screen, and a touch on the view reaches pointerPressed
 * scaled to virtual coordinates.
 */
package javax.microedition.lcdui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import javax.microedition.MidpTestRunner;
import javax.microedition.midlet.MIDlet;

import org.briviro.core123.BriviroView;
import org.briviro.core123.DeviceManager;
import org.briviro.core123.JavaApplicationManager;
import org.briviro.core123.VirtualDeviceManager;
import org.briviro.util.AndroidActivityProxy;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/**
 * The runtime on a plain activity and application: BriviroActivity can't be compiled before the
 * game is, and BriviroApplication's service isn't bound under Robolectric.
 */
@RunWith(MidpTestRunner.class)
@Config(application = Application.class)
public class CanvasTest {
	/**
	 * Written by the canvas's pointerPressed so the test can read where the tap landed.
	 */
	private int pressedX, pressedY;

	@Test
	public void shownCanvasIsPaintedAndTapped() {
		final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final JavaApplicationManager jam = JavaApplicationManager.getInstance();
		jam.setBriviroActivity(new AndroidActivityProxy() {
			public void changeContentView(final View view) {
				activity.setContentView(view);
			}

			public Activity getActivity() {
				return activity;
			}

			// Every key answers 480x320, and the pixel and touch checks below depend on that
			// virtual size.
			public String getManifestMetaValue(final String key) {
				return "480x320";
			}

			public void makeToast(final int string, final int length) {
			}

			public void safeExit() {
			}
		});
		DeviceManager.loadDevice(activity);
		VirtualDeviceManager.loadVirtualDevice(activity);
		final MIDlet midlet = new MIDlet() {
			protected void startApp() {
			}

			protected void pauseApp() {
			}

			protected void destroyApp(final boolean unconditional) {
			}
		};
		jam.setCurrentMIDlet(midlet.getMidletAccess());
		final Canvas canvas = new Canvas() {
			protected void paint(final Graphics g) {
				g.setColor(0x00ff00);
				g.fillRect(470, 310, 10, 10);
			}

			protected void pointerPressed(final int x, final int y) {
				pressedX = x;
				pressedY = y;
			}
		};
		Display.getDisplay(midlet).setCurrent(canvas);
		// Drains the main looper's queued tasks before the view is inspected.
		shadowOf(Looper.getMainLooper()).idle();

		final View view = canvas.getView();
		assertSame(view, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
		// The 10x10 rectangle at (470,310) covers x 470..479 and y 310..319, so pixel (479,319),
		// the screen's last one, must be opaque green 0xff00ff00.
		assertEquals(0xff00ff00, ((BriviroView) view).getVirtualScreen().getPixel(479, 319));

		// Twice the virtual size, so the tap at (200,100) is at (100,50) on the virtual screen.
		view.layout(0, 0, 960, 640);
		// A press at view pixel (200,100). With the 960x640 layout over a 480x320 screen, each
		// virtual pixel spans two view pixels.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 100, 0));
		assertEquals(100, pressedX);
		assertEquals(50, pressedY);
	}
}
