package javax.microedition.lcdui;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * MIDP drawing over an android.graphics.Canvas. The translation is kept here and added to every
 * coordinate; the clip is set on the canvas.
 */
public class Graphics {
	public static final int HCENTER = 1;
	public static final int VCENTER = 2;
	public static final int LEFT = 4;
	public static final int RIGHT = 8;
	public static final int TOP = 16;
	public static final int BOTTOM = 32;

	/**
	 * Rotation in degrees for each MIDP transform, and whether it mirrors first.
	 */
	private static final int[] ROTATION = { 0, 180, 0, 180, 270, 90, 270, 90 };
	private static final boolean[] MIRROR = { false, true, true, false, true, false, false, true };

	private final android.graphics.Canvas canvas;
	private final Paint paint = new Paint();
	private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int color;
	private Font font;
	private int tx, ty;

	Graphics(final Bitmap bitmap) {
		canvas = new android.graphics.Canvas(bitmap);
		canvas.save();
		setColor(0);
		setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
	}

	/**
	 * The top byte is ignored: drawing is always opaque.
	 */
	public void setColor(final int rgb) {
		color = rgb & 0xffffff;
		paint.setColor(0xff000000 | color);
		text.setColor(0xff000000 | color);
	}

	public void setColor(final int red, final int green, final int blue) {
		setColor(red << 16 | green << 8 | blue);
	}

	public int getColor() {
		return color;
	}

	public void setFont(final Font font) {
		this.font = font;
		text.setTypeface(font.paint.getTypeface());
		text.setTextSize(font.paint.getTextSize());
	}

	public void translate(final int x, final int y) {
		tx += x;
		ty += y;
	}

	/**
	 * Replaces the clip. A zero or negative size gives an empty clip.
	 */
	public void setClip(final int x, final int y, final int width, final int height) {
		canvas.restore();
		canvas.save();
		clipRect(x, y, width, height);
	}

	public void clipRect(final int x, final int y, final int width, final int height) {
		canvas.clipRect(x + tx, y + ty, x + tx + Math.max(width, 0), y + ty + Math.max(height, 0));
	}

	public void fillRect(final int x, final int y, final int width, final int height) {
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(x + tx, y + ty, x + tx + width, y + ty + height, paint);
	}

	/**
	 * Outlines width+1 by height+1 pixels.
	 */
	public void drawRect(final int x, final int y, final int width, final int height) {
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(x + tx + 0.5f, y + ty + 0.5f, x + tx + width + 0.5f, y + ty + height + 0.5f, paint);
	}

	public void drawLine(final int x1, final int y1, final int x2, final int y2) {
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawLine(x1 + tx + 0.5f, y1 + ty + 0.5f, x2 + tx + 0.5f, y2 + ty + 0.5f, paint);
	}

	public void fillRoundRect(final int x, final int y, final int width, final int height, final int arcWidth,
			final int arcHeight) {
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRoundRect(new RectF(x + tx, y + ty, x + tx + width, y + ty + height), arcWidth / 2f,
				arcHeight / 2f, paint);
	}

	/**
	 * Anchor 0 means TOP|LEFT. The y anchor places the top or the bottom of the font's line.
	 */
	public void drawString(final String str, int x, int y, final int anchor) {
		x -= anchorX(anchor, font.stringWidth(str));
		final Paint.FontMetricsInt fm = text.getFontMetricsInt();
		y += (anchor & BOTTOM) != 0 ? -fm.descent : -fm.ascent;
		canvas.drawText(str, x + tx, y + ty, text);
	}

	public void drawChar(final char character, final int x, final int y, final int anchor) {
		drawString(String.valueOf(character), x, y, anchor);
	}

	public void drawImage(final Image img, final int x, final int y, final int anchor) {
		canvas.drawBitmap(img.bitmap, x + tx - anchorX(anchor, img.getWidth()),
				y + ty - anchorY(anchor, img.getHeight()), null);
	}

	/**
	 * Draws a region of the image after one of the 8 MIDP transforms; the anchor applies to the
	 * transformed box. A bad transform or a region outside the image throws
	 * IllegalArgumentException.
	 */
	public void drawRegion(final Image src, final int xSrc, final int ySrc, final int width, final int height,
			final int transform, final int xDest, final int yDest, final int anchor) {
		if (transform < 0 || transform > 7 || xSrc < 0 || ySrc < 0 || width < 0 || height < 0
				|| xSrc + width > src.getWidth() || ySrc + height > src.getHeight()) {
			throw new IllegalArgumentException();
		}
		final Matrix m = new Matrix();
		m.setTranslate(-xSrc, -ySrc);
		if (MIRROR[transform]) {
			m.postScale(-1, 1);
		}
		m.postRotate(ROTATION[transform]);
		final RectF box = new RectF(xSrc, ySrc, xSrc + width, ySrc + height);
		m.mapRect(box);
		final int w = Math.round(box.width());
		final int h = Math.round(box.height());
		final int x = xDest + tx - anchorX(anchor, w);
		final int y = yDest + ty - anchorY(anchor, h);
		m.postTranslate(x - box.left, y - box.top);
		canvas.save();
		canvas.clipRect(x, y, x + w, y + h);
		canvas.drawBitmap(src.bitmap, m, null);
		canvas.restore();
	}

	private static int anchorX(final int anchor, final int width) {
		return (anchor & HCENTER) != 0 ? width / 2 : (anchor & RIGHT) != 0 ? width : 0;
	}

	private static int anchorY(final int anchor, final int height) {
		return (anchor & VCENTER) != 0 ? height / 2 : (anchor & BOTTOM) != 0 ? height : 0;
	}
}
