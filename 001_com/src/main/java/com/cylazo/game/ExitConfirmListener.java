/*
 * Shuts the application down when the positive button of the exit dialog is pressed.
 */
package com.cylazo.game;

import android.content.DialogInterface;

import org.briviro.plugin.device.MIDPDevice;

final class ExitConfirmListener implements DialogInterface.OnClickListener {
	final BriviroActivity activity;

	ExitConfirmListener(BriviroActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Other buttons are ignored here, and this listener does not dismiss the dialog for them.
		if (which == DialogInterface.BUTTON_POSITIVE) {
			activity.appManager.notifyDestroyed();
			activity.safeExit();
			MIDPDevice.is_pb = false;
			BriviroActivity.dialogClosed(activity);
		}
	}
}
