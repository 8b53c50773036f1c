/*
 * Resumes play from the pause dialog on any button. It closes the dialog, clears MIDPDevice.is_pb
 * and GameCanvas.exiting, and restarts music when sound is enabled.
 */
package com.cylazo.game;

import android.content.DialogInterface;

import javax.microedition.media.MediaException;

import org.briviro.plugin.device.MIDPDevice;

final class ResumeListener implements DialogInterface.OnClickListener {
	final BriviroActivity activity;

	ResumeListener(BriviroActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		BriviroActivity.dialogClosed(activity);
		MIDPDevice.is_pb = false;
		GameCanvas.exiting = false;
		if (BriviroActivity.soundEnabled) {
			try {
				// A MediaException is swallowed, so the game resumes silently if playback fails.
				GameMidlet.instance.canvas.music.start();
			} catch (MediaException e) {

			}
		}
	}
}
