/*
 * Measures MIDP text with an Android Paint that never draws. getFont builds a new Font on each
 * call, and its constructor sets the pixel size and a bold typeface. Graphics.setFont copies that
 * typeface and size into its own drawing paint.
 */
package javax.microedition.lcdui;

import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * MIDP font over a Paint that is only used for measuring. Sizes: small 16, medium 20, large 24
 * pixels.
 */
public class Font {
	public static final int FACE_SYSTEM = 0;
	public static final int FACE_PROPORTIONAL = 64;
	public static final int STYLE_PLAIN = 0;
	public static final int STYLE_BOLD = 1;
	public static final int SIZE_MEDIUM = 0;
	public static final int SIZE_SMALL = 8;
	public static final int SIZE_LARGE = 16;

	final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private Font(final int style, final int size) {
		// Any size other than SMALL or LARGE falls back to 20 pixels, including unknown values.
		paint.setTextSize(size == SIZE_SMALL ? 16 : size == SIZE_LARGE ? 24 : 20);
		if ((style & STYLE_BOLD) != 0) {
			paint.setTypeface(Typeface.DEFAULT_BOLD);
		}
	}

	/**
	 * The face is ignored, so every face measures alike, and nothing is cached.
	 */
	public static Font getFont(final int face, final int style, final int size) {
		return new Font(style, size);
	}

	public int getHeight() {
		final Paint.FontMetricsInt fm = paint.getFontMetricsInt();
		// Ascent is negative, so ascent -15 with descent 4 gives a height of 19.
		return fm.descent - fm.ascent;
	}

	public int stringWidth(final String str) {
		// Rounds up, so a measured 10.2 pixels gives 11.
		return (int) Math.ceil(paint.measureText(str));
	}

	public int charWidth(final char ch) {
		return stringWidth(String.valueOf(ch));
	}

	public int charsWidth(final char[] ch, final int offset, final int length) {
		return (int) Math.ceil(paint.measureText(ch, offset, length));
	}
}
