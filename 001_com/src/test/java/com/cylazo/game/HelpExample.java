/*
 * Runs a stand-alone MIDlet that shows a QYHelp screen, so its drawing and touch handling can be
 * tried without the game. startApp sizes the virtual screen from HENG and builds the tab pictures,
 * the long text and five step images. It passes the canvas's touches straight to QYHelp and
 * repaints from a timer. play switches Robolectric to portrait qualifiers when needed, then runs
 * the -Dplay steps through Host, or by default a wait and one screenshot.
 */
package com.cylazo.game;

import android.graphics.Bitmap;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.MidpTestRunner;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.briviro.core123.BriviroView;
import org.briviro.core123.QYHelp;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The help screen in the running app, landscape 480x320 or portrait 320x480 (-Dportrait=true):
 * mvn -q test -Dtest=HelpExample -Dplay="shot:moves tap:60,165 shot:about down:250,250 move:250,100 up:250,100 ..."
 * Steps as in Play; coordinates are those of the help screen.
 */
@RunWith(MidpTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class HelpExample {
	/**
	 * True unless the system property portrait is "true". Every width, height and picture size
	 * below is chosen from it.
	 */
	static final boolean HENG = !Boolean.getBoolean("portrait");

	/** Shows a QYHelp with two picture tabs and one text tab, painted every 100 ms. */
	public static class Help extends MIDlet {
		protected void startApp() {
			int w = HENG ? 480 : 320, h = HENG ? 320 : 480;
			BriviroView.virtualScreen = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			StringBuilder text = new StringBuilder("说明\n\n");
			for (int i = 1; i <= 12; i++) {
				text.append("Part " + i + ". This text wraps at the width of the frame and scrolls when dragged.\n");
			}
			Image[] steps = new Image[5];
			int[][] at = new int[5][];
			for (int i = 0; i < 5; i++) {
				steps[i] = picture(120, 30, 0xc04040, "step " + (i < 3 ? i + 1 : i - 2));
				// Indices 0 to 2 are labelled step 1 to 3 at (20,40), (50,90) and (80,140).
				// Indices 3 and 4 start over as step 1 and 2 at (20,40) and (50,90).
				at[i] = new int[] { 20 + 30 * (i < 3 ? i : i - 3), 40 + 50 * (i < 3 ? i : i - 3) };
			}
			Image[] pictures = { picture(HENG ? 330 : 210, HENG ? 230 : 330, 0x305070, "移动"),
					picture(HENG ? 330 : 210, HENG ? 230 : 330, 0x307050, "攻击") };
			QYHelp help = new QYHelp(HENG, w, h, new String[] { "移动", "攻击", "说明" }, pictures,
					new String[] { text.toString() }, steps, at, new int[] { 3, 2 }, 5);
			Canvas canvas = new Canvas() {
				protected void paint(Graphics g) {
					g.setColor(0);
					g.fillRect(0, 0, w, h);
					help.drawHelp(g);
				}

				protected void pointerPressed(int x, int y) {
					help.pointerPressed(x, y);
				}

				protected void pointerDragged(int x, int y) {
					help.pointerDragged(x, y);
				}

				protected void pointerReleased(int x, int y) {
					help.pointerReleased(x, y);
				}
			};
			Display.getDisplay(this).setCurrent(canvas);
			// The timer is a daemon, so it does not keep the JVM running. It first repaints after
			// 100 ms and then every 100 ms.
			new Timer(true).schedule(new TimerTask() {
				public void run() {
					canvas.repaint();
				}
			}, 100, 100);
		}

		/** A plain picture: one colour, a word at its top left. */
		static Image picture(int w, int h, int color, String word) {
			Image image = Image.createImage(w, h);
			Graphics g = image.getGraphics();
			g.setColor(color);
			g.fillRect(0, 0, w, h);
			g.setColor(0xffffff);
			g.drawString(word, 4, 4, Graphics.LEFT | Graphics.TOP);
			return image;
		}

		protected void pauseApp() {
		}

		protected void destroyApp(boolean unconditional) {
		}
	}

	@Test
	public void play() throws Exception {
		// The qualifiers have to change before Host builds the activity, so the screen is laid out
		// in portrait from the start.
		if (!HENG) {
			RuntimeEnvironment.setQualifiers("w320dp-h480dp-port-mdpi");
		}
		new Host(new Help()).play("wait:500 shot:help");
	}
}
