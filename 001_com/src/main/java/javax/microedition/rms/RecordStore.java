package javax.microedition.rms;

import android.app.Activity;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Each store is one file under the app's files dir: the next record id, the record count, then
 * id, length and bytes of every record. Every call reads or writes the file, so several
 * references to one store always agree and closing releases nothing.
 */
public class RecordStore {
	private static File dir;

	private final File file;
	private final TreeMap records = new TreeMap();
	private int nextId;

	private RecordStore(final File file) {
		this.file = file;
	}

	public static void initRecordStore(final Activity activity) {
		dir = new File(activity.getFilesDir(), "rms");
		dir.mkdirs();
	}

	private static File fileOf(final String name) throws RecordStoreException {
		try {
			return new File(dir, URLEncoder.encode(name, "UTF-8"));
		} catch (final IOException e) {
			throw new RecordStoreException(e.toString());
		}
	}

	/**
	 * A missing store is created when create is true, and throws otherwise.
	 */
	public static RecordStore openRecordStore(final String name, final boolean create) throws RecordStoreException {
		final RecordStore rs = new RecordStore(fileOf(name));
		if (!rs.file.exists()) {
			if (!create) {
				throw new RecordStoreNotFoundException(name);
			}
			rs.nextId = 1;
			rs.write();
		}
		return rs;
	}

	/**
	 * Deletes the store even if it is still open somewhere; a missing store throws.
	 */
	public static void deleteRecordStore(final String name) throws RecordStoreException {
		if (!fileOf(name).delete()) {
			throw new RecordStoreNotFoundException(name);
		}
	}

	public void closeRecordStore() {
	}

	public int getNumRecords() throws RecordStoreException {
		read();
		return records.size();
	}

	/**
	 * 1 on a new store. Ids are never reused.
	 */
	public int getNextRecordID() throws RecordStoreException {
		read();
		return nextId;
	}

	public int addRecord(final byte[] data, final int offset, final int numBytes) throws RecordStoreException {
		read();
		final int id = nextId++;
		records.put(id, copy(data, offset, numBytes));
		write();
		return id;
	}

	public void setRecord(final int recordId, final byte[] newData, final int offset, final int numBytes)
			throws RecordStoreException {
		read();
		if (!records.containsKey(recordId)) {
			throw new InvalidRecordIDException("" + recordId);
		}
		records.put(recordId, copy(newData, offset, numBytes));
		write();
	}

	public byte[] getRecord(final int recordId) throws RecordStoreException {
		read();
		final byte[] b = (byte[]) records.get(recordId);
		if (b == null) {
			throw new InvalidRecordIDException("" + recordId);
		}
		return b;
	}

	private static byte[] copy(final byte[] data, final int offset, final int numBytes) {
		final byte[] b = new byte[numBytes];
		System.arraycopy(data, offset, b, 0, numBytes);
		return b;
	}

	private void read() throws RecordStoreException {
		records.clear();
		nextId = 1;
		if (!file.exists()) {
			return;
		}
		try {
			final DataInputStream in = new DataInputStream(new FileInputStream(file));
			try {
				nextId = in.readInt();
				for (int n = in.readInt(); n > 0; n--) {
					final int id = in.readInt();
					final byte[] b = new byte[in.readInt()];
					in.readFully(b);
					records.put(id, b);
				}
			} finally {
				in.close();
			}
		} catch (final IOException e) {
			throw new RecordStoreException(e.toString());
		}
	}

	private void write() throws RecordStoreException {
		try {
			final DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
			try {
				out.writeInt(nextId);
				out.writeInt(records.size());
				for (final Iterator it = records.entrySet().iterator(); it.hasNext();) {
					final Map.Entry e = (Map.Entry) it.next();
					final byte[] b = (byte[]) e.getValue();
					out.writeInt(((Integer) e.getKey()).intValue());
					out.writeInt(b.length);
					out.write(b);
				}
			} finally {
				out.close();
			}
		} catch (final IOException e) {
			throw new RecordStoreException(e.toString());
		}
	}
}
