/*
 * Keeps a byte counter in an RMS record store named storeName and marks it unlocked once count
 * reaches threshold, which the constructor sets to 1. incrementAndSave adds one and saves through
 * refresh, and loadCount reads the stored value back.
 */
package com.cylazo.game;

import javax.microedition.rms.RecordStore;

public final class RecordCounter {
	String storeName;

	String[] names;

	byte level;

	byte threshold;

	byte count;

	boolean unlocked;

	boolean active;

	public RecordCounter(String storeName, byte level, String[] names) {
		this.names = names;
		this.level = level;
		this.threshold = 1;
		this.count = 0;
		this.unlocked = false;
		this.storeName = storeName;
	}

	public final void reset() {
		active = false;
		unlocked = false;
		count = 0;
	}

	public final boolean incrementAndSave() {
		// count is a byte, so incrementing past 127 wraps it to -128, which falls below the
		// threshold.
		++count;
		return refresh();
	}

	// Saves count as it stands; unlocks once it reaches the threshold.
	public final boolean refresh() {
		boolean bool = false;
		try {
			// Deleting the store first leaves the new store with a single record, the first in a
			// fresh store, so it gets ID 1, the ID that loadCount reads.
			RecordStore.deleteRecordStore(storeName);
		} catch (Exception e) {
		}
		try {
			RecordStore rs = RecordStore.openRecordStore(storeName, true);
			byte[] data = { count };
			rs.addRecord(data, 0, data.length);
			rs.closeRecordStore();
		} catch (Exception e) {
		}
		// unlocked is set even if the save failed, since both failures are swallowed.
		if (count >= threshold) {
			unlocked = true;
			bool = true;
		}
		return bool;
	}

	public final boolean checkThreshold() {
		boolean bool = false;
		if (count >= threshold) {
			unlocked = true;
			bool = true;
		}
		return bool;
	}

	public final void loadCount() {
		try {
			RecordStore store = RecordStore.openRecordStore(storeName, false);
			byte[] data = store.getRecord(1);
			// This does not touch unlocked, so call checkThreshold afterwards. A missing store or
			// any read error gives 0.
			count = data[0];
			store.closeRecordStore();
		} catch (Exception e) {
			count = 0;
		}
	}
}
