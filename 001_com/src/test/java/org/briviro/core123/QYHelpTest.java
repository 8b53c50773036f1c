/*
 * Builds a QYHelp screen with three tab titles and one text page, in landscape (480x320) or
 * portrait (320x480), and drives it only through its pointer methods. The tests check which tab a
 * press selects in each orientation. They check how the text is split into lines at newlines and
 * at the available width. They also check that a drag clamps the text offset smsMove1 and the
 * tiaoY value between their ends.
 */
package org.briviro.core123;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import javax.microedition.MidpTestRunner;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

@RunWith(MidpTestRunner.class)
@Config(application = Application.class)
public class QYHelpTest {
	/**
	 * Each call loads the device for a new activity, and heng picks both the orientation flag and
	 * the matching screen size.
	 */
	private QYHelp open(boolean heng, String text) {
		DeviceManager.loadDevice(Robolectric.buildActivity(Activity.class).get());
		Image pic = Image.createImage(300, 200);
		return new QYHelp(heng, heng ? 480 : 320, heng ? 320 : 480, new String[] { "A", "B", "C" },
				new Image[] { pic, pic }, new String[] { text }, new Image[] { pic, pic },
				new int[][] { { 0, 0 }, { 0, 0 } }, new int[] { 1, 1 }, 5);
	}

	@Test
	public void tabsAreHitInBothOrientations() {
		// Landscape tabs are 100x40 at x 13, y 60 + 48 i; portrait ones 40x100 at x 92 + 48 i, y 13.
		QYHelp h = open(true, "x");
		// Tab i lies at y 60+48i..100+48i, so (50,160) is in tab 2. (50,104) falls in the gap
		// between tabs 0 and 1 and leaves the index alone. (113,108) is the top-right corner of
		// tab 1, so tab edges count as inside.
		h.pointerPressed2(50, 160);
		assertEquals(2, h.index);
		h.pointerPressed2(50, 104);
		assertEquals(2, h.index);
		h.pointerPressed2(113, 108);
		assertEquals(1, h.index);
		h = open(false, "x");
		// Portrait tab 1 spans x 140..180, so (150,50) selects it. x 136 is in the gap after tab
		// 0, and (188,113) is the bottom-left corner of tab 2.
		h.pointerPressed2(150, 50);
		assertEquals(1, h.index);
		h.pointerPressed2(136, 50);
		assertEquals(1, h.index);
		h.pointerPressed2(188, 113);
		assertEquals(2, h.index);
	}

	@Test
	public void textSplitsAtSeparatorsAndWidth() {
		QYHelp h = open(true, "ab\n\ncd");
		h.pointerPressed2(50, 160);
		// The two newlines give an empty middle line rather than being merged.
		assertArrayEquals(new String[] { "ab", "", "cd" }, h.lst_string);
		String text = "The quick brown fox jumps over the lazy dog. ".repeat(8);
		for (boolean heng : new boolean[] { true, false }) {
			h = open(heng, text);
			h.pointerPressed2(heng ? 50 : 188, heng ? 160 : 50);
			// Line width limits for each orientation: 325 in landscape, 210 in portrait.
			int width = heng ? 325 : 210;
			assertTrue(h.lst_string.length > 2);
			StringBuilder all = new StringBuilder();
			for (int i = 0; i < h.lst_string.length; i++) {
				String line = h.lst_string[i];
				all.append(line);
				// Each line fits the width, and each line but the last would overflow with its
				// next character added. all.length() is that character's index, so the split is
				// greedy, and the final equality shows no character is lost.
				assertTrue(QYHelp.smallFont.stringWidth(line) <= width);
				if (i < h.lst_string.length - 1)
					assertTrue(QYHelp.smallFont.stringWidth(line + text.charAt(all.length())) > width);
			}
			assertEquals(text, all.toString());
		}
	}

	@Test
	public void dragIsClampedAtBothEnds() {
		// Thirty one-character lines. The lower limit of -(30-12) line heights means twelve lines
		// fill the view.
		QYHelp h = open(true, "x\n".repeat(30));
		h.pointerPressed2(50, 160);
		h.pointerPressed2(200, 100);
		h.pointerDragged(200, 1000);
		// Dragging far down stops the offset at 0, with tiaoY at tiaoY1.
		assertEquals(0, h.smsMove1);
		assertEquals(h.tiaoY1, h.tiaoY);
		h.pointerDragged(200, -10000);
		// Dragging far up stops at 18 lines' height above the start, with tiaoY at tiaoY2.
		assertEquals(-(30 - 12) * QYHelp.smallFont.getHeight(), h.smsMove1);
		assertEquals(h.tiaoY2, h.tiaoY);
		h.pointerReleased(200, -10000);
		// After the release, a drag with no new press leaves tiaoY where it was.
		h.pointerDragged(200, 1000);
		assertEquals(h.tiaoY2, h.tiaoY);
	}
}
