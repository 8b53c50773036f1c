/*
 * Makes a given view the activity's content, then requests focus for it once it is in the window.
 */
package com.cylazo.game;

import android.view.View;

final class SetViewTask implements Runnable {
	final BriviroActivity activity;

	private final View view;

	SetViewTask(BriviroActivity activity, View view) {
		this.activity = activity;
		this.view = view;
	}

	@Override
	public final void run() {
		activity.setContentView(view);
		view.requestFocus();
	}
}
