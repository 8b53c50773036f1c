/*
 * Checked exception for player failures; AudioPlayer wraps MediaPlayer errors in it.
 */
package javax.microedition.media;

public class MediaException extends Exception {
	public MediaException(final String reason) {
		super(reason);
	}
}
