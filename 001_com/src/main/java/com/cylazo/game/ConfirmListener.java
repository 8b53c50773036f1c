/*
 * Handles the positive button of a confirmation dialog: it closes the dialog, tells the activity,
 * and starts a purchase keyed by GameCanvas.frameCount. Other buttons do nothing.
 */
package com.cylazo.game;

import android.content.DialogInterface;

final class ConfirmListener implements DialogInterface.OnClickListener {
	final BriviroActivity activity;

	ConfirmListener(BriviroActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			dialog.dismiss();
			BriviroActivity.dialogClosed(activity);
			GameMidlet.instance.purchaseItem(GameCanvas.frameCount);
		}
	}
}
