/*
 * Thrown when opening without create, or when deleting, a store with no file.
 */
package javax.microedition.rms;

public class RecordStoreNotFoundException extends RecordStoreException {
	public RecordStoreNotFoundException(final String message) {
		super(message);
	}
}
