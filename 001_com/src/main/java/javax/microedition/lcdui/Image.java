/*
 * Wraps an Android Bitmap for MIDP. createImage decodes an asset stream, decodes bytes, or
 * allocates a blank bitmap, and Graphics reads the package-visible bitmap field when it draws.
 * getGraphics returns a new Graphics that draws into this same bitmap.
 */
package javax.microedition.lcdui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.IOException;
import java.io.InputStream;

import org.briviro.core123.DeviceManager;

public class Image {
	final Bitmap bitmap;

	private Image(final Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/**
	 * Reads a PNG or JPEG resource, such as "/a.png", from the device; a missing or unreadable
	 * file throws.
	 */
	public static Image createImage(final String name) throws IOException {
		// Reads through DeviceManager.device, so loadDevice must have run first.
		final InputStream in = DeviceManager.device.getResourceAsStream(name);
		final Bitmap b = BitmapFactory.decodeStream(in);
		// The stream is closed before the null check, so a failed decode still releases it.
		in.close();
		if (b == null) {
			throw new IOException("Can't decode " + name);
		}
		return new Image(b);
	}

	public static Image createImage(final byte[] data, final int offset, final int length) {
		final Bitmap b = BitmapFactory.decodeByteArray(data, offset, length);
		// decodeByteArray returns null on unreadable data, which surfaces here as
		// IllegalArgumentException rather than IOException.
		if (b == null) {
			throw new IllegalArgumentException();
		}
		return new Image(b);
	}

	/**
	 * A mutable image, white at first.
	 */
	public static Image createImage(final int width, final int height) {
		final Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// A fresh ARGB_8888 bitmap starts transparent, so it is filled white.
		b.eraseColor(Color.WHITE);
		return new Image(b);
	}

	public Graphics getGraphics() {
		return new Graphics(bitmap);
	}

	public int getWidth() {
		return bitmap.getWidth();
	}

	public int getHeight() {
		return bitmap.getHeight();
	}
}
