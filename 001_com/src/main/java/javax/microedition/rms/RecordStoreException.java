/*
 * Base exception for record stores; RecordStore wraps I/O errors in it.
 */
package javax.microedition.rms;

public class RecordStoreException extends Exception {
	public RecordStoreException(final String message) {
		super(message);
	}
}
