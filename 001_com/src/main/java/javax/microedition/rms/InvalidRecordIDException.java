/*
 * Thrown by getRecord and setRecord when no record has the id.
 */
package javax.microedition.rms;

public class InvalidRecordIDException extends RecordStoreException {
	public InvalidRecordIDException(final String message) {
		super(message);
	}
}
