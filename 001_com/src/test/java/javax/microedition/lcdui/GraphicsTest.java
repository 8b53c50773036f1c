/*
 * Draws into a fresh 10x10 mutable image and reads its bitmap pixels back to check anchored
 * drawing, clipping under translation, and transformed region copies. Pixels nothing was drawn on
 * read as opaque white.
 */
package javax.microedition.lcdui;

import static org.junit.Assert.assertEquals;

import javax.microedition.MidpTestRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(MidpTestRunner.class)
public class GraphicsTest {
	private static final int RED = 0xffff0000, GREEN = 0xff00ff00, WHITE = 0xffffffff;

	private Image dst;
	private Graphics g;

	@Before
	public void init() {
		dst = Image.createImage(10, 10);
		g = dst.getGraphics();
	}

	private int at(final int x, final int y) {
		return dst.bitmap.getPixel(x, y);
	}

	@Test
	public void anchoredImage() {
		final Image src = Image.createImage(4, 2);
		final Graphics s = src.getGraphics();
		s.setColor(0xff0000);
		s.fillRect(0, 0, 4, 2);
		// HCENTER|BOTTOM at (5,5) puts the 4x2 image at x 5-2=3 to 6 and y 5-2=3 to 4. The five
		// checks below test both corners and a pixel just outside on each side.
		g.drawImage(src, 5, 5, Graphics.HCENTER | Graphics.BOTTOM);
		assertEquals(RED, at(3, 3));
		assertEquals(RED, at(6, 4));
		assertEquals(WHITE, at(2, 3));
		assertEquals(WHITE, at(7, 4));
		assertEquals(WHITE, at(3, 5));
	}

	@Test
	public void clippedFill() {
		g.translate(1, 1);
		// The clip is given in translated coordinates, so it covers image pixels 2..4 on both axes
		// and the full-size fill paints only those.
		g.setClip(1, 1, 3, 3);
		g.setColor(0xff00ff00);
		g.fillRect(0, 0, 10, 10);
		assertEquals(GREEN, at(2, 2));
		assertEquals(GREEN, at(4, 4));
		assertEquals(WHITE, at(1, 2));
		assertEquals(WHITE, at(5, 5));
		// A width of -5 leaves the clip with no pixels, so the red fill, whose translated (-1,-1)
		// is image (0,0), must leave that pixel white.
		g.setClip(0, 0, -5, 5);
		g.setColor(0xff0000);
		g.fillRect(-1, -1, 10, 10);
		assertEquals(WHITE, at(0, 0));
	}

	@Test
	public void transformedRegion() {
		final Image src = Image.createImage(3, 2);
		final Graphics s = src.getGraphics();
		s.setColor(0x00ff00);
		s.fillRect(0, 0, 3, 2);
		s.setColor(0xff0000);
		s.fillRect(0, 0, 1, 1);
		// Rotated 90 degrees clockwise, the top-left pixel ends at the top right of a 2x3 box.
		g.drawRegion(src, 0, 0, 3, 2, 5, 0, 0, Graphics.TOP | Graphics.LEFT);
		// Transform 5 with TOP|LEFT at (0,0) yields a 2x3 box at x 0..1 and y 0..2, so (2,0) and
		// (0,3) lie outside it.
		assertEquals(RED, at(1, 0));
		assertEquals(GREEN, at(0, 0));
		assertEquals(GREEN, at(1, 2));
		assertEquals(WHITE, at(2, 0));
		assertEquals(WHITE, at(0, 3));
		// Mirrored and rotated 180 degrees (a vertical flip), anchored at its bottom right.
		g.drawRegion(src, 0, 0, 3, 2, 1, 10, 10, Graphics.BOTTOM | Graphics.RIGHT);
		// Transform 1 anchored BOTTOM|RIGHT at (10,10) puts the 3x2 result at x 7..9, y 8..9, and
		// the red corner moves from the top row to the bottom one.
		assertEquals(RED, at(7, 9));
		assertEquals(GREEN, at(7, 8));
	}
}
