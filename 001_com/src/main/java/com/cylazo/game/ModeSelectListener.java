/*
 * Closes the mode dialog on any button and clears three GameCanvas flags, then acts on
 * GameCanvas.frameCount. Case 0 changes to scene 2. Case 1 changes to scene 18 and resets the
 * animation. Case 2 sets the cursor to 1 and the screen to 22. Cases 3 to 5 all set the screen to
 * 43.
 */
package com.cylazo.game;

import android.content.DialogInterface;

import javax.microedition.media.MediaException;

final class ModeSelectListener implements DialogInterface.OnClickListener {
	final BriviroActivity activity;

	ModeSelectListener(BriviroActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		BriviroActivity.dialogClosed(activity);
		GameCanvas.debugMode2 = false;
		GameCanvas.exiting = false;
		GameCanvas.bonusGranted = false;
		// For a frameCount outside 0 to 5, only the dialog and the flags change, because music is
		// restarted only inside the cases.
		switch (GameCanvas.frameCount) {
		case 0:
			GameMidlet.instance.canvas
					.changeScene(2, false);
			if (BriviroActivity.soundEnabled) {
				// Music restarts only when sound is enabled. A MediaException is swallowed, so the
				// chosen scene or screen stays in place even if playback fails.
				try {
					GameMidlet.instance.canvas.music.start();
				} catch (MediaException e) {

				}
			}
			break;
		case 1:
			GameMidlet.instance.canvas.changeScene(
					18, false);
			GameMidlet.instance.canvas.resetAnimation();
			if (BriviroActivity.soundEnabled) {
				try {
					GameMidlet.instance.canvas.music.start();
				} catch (MediaException e) {

				}
			}
			break;
		case 2:
			GameMidlet.instance.canvas.cursor = 1;
			GameMidlet.instance.canvas.screenState = 22;
			if (BriviroActivity.soundEnabled) {
				try {
					GameMidlet.instance.canvas.music.start();
				} catch (MediaException e) {

				}
			}
			break;
		case 3:
			GameMidlet.instance.canvas.screenState = 43;
			if (BriviroActivity.soundEnabled) {
				try {
					GameMidlet.instance.canvas.music.start();
				} catch (MediaException e) {

				}
			}
			break;
		case 4:
			GameMidlet.instance.canvas.screenState = 43;
			if (BriviroActivity.soundEnabled) {
				try {
					GameMidlet.instance.canvas.music.start();
				} catch (MediaException e) {

				}
			}
			break;
		case 5:
			GameMidlet.instance.canvas.screenState = 43;
			if (BriviroActivity.soundEnabled) {
				try {
					GameMidlet.instance.canvas.music.start();
				} catch (MediaException e) {

				}
			}
			break;
		}
	}
}
