/*
 * Checks the record store on Android storage. Records survive a close and reopen, opening a
 * missing store without create throws, and deleting a store makes its record IDs start again at 1.
 */
package javax.microedition.rms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import javax.microedition.MidpTestRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(MidpTestRunner.class)
public class RecordStoreTest {
	@Before
	public void init() {
		// Runs before each test, so every store call has an activity set up first.
		RecordStore.initRecordStore(Robolectric.buildActivity(Activity.class).get());
	}

	@Test
	public void keepsRecordsAcrossReopen() throws Exception {
		RecordStore rs = RecordStore.openRecordStore("存档", true);
		// Copies 2 bytes from offset 1, so the record holds {1, 2}, and the first ID handed out is
		// 1.
		assertEquals(1, rs.addRecord(new byte[] { 9, 1, 2 }, 1, 2));
		// Replacing record 1 with a single byte changes its length too, since the read after
		// reopening returns just {3}.
		rs.setRecord(1, new byte[] { 3 }, 0, 1);
		assertEquals(2, rs.addRecord(new byte[] { 4 }, 0, 1));
		rs.closeRecordStore();
		rs = RecordStore.openRecordStore("存档", false);
		assertEquals(2, rs.getNumRecords());
		assertArrayEquals(new byte[] { 3 }, rs.getRecord(1));
		assertArrayEquals(new byte[] { 4 }, rs.getRecord(2));
	}

	@Test(expected = RecordStoreNotFoundException.class)
	public void missingStoreThrows() throws Exception {
		RecordStore.openRecordStore("none", false);
	}

	@Test
	public void idsRestartAfterDelete() throws Exception {
		final RecordStore open = RecordStore.openRecordStore("count", true);
		open.addRecord(new byte[] { 1 }, 0, 1);
		// The store is deleted while the handle from the first open is still open.
		RecordStore.deleteRecordStore("count");
		final RecordStore rs = RecordStore.openRecordStore("count", true);
		// The recreated store keeps no count from before, so the next ID is 1 again.
		assertEquals(1, rs.getNextRecordID());
		assertEquals(1, rs.addRecord(new byte[] { 2 }, 0, 1));
	}
}
