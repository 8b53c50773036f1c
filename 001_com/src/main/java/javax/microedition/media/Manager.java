package javax.microedition.media;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Manager {
	/**
	 * MediaPlayer reads files, not streams, so the stream is copied to a temporary file. The
	 * player finds the format itself; the type is not needed.
	 */
	public static Player createPlayer(final InputStream stream, final String type) throws IOException, MediaException {
		final File file = File.createTempFile("player", null);
		final FileOutputStream out = new FileOutputStream(file);
		try {
			final byte[] buf = new byte[4096];
			for (int n; (n = stream.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
		} finally {
			out.close();
		}
		return new AudioPlayer(file);
	}
}
