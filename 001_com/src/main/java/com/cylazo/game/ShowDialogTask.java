/*
 * Builds and shows an AlertDialog holding the given view, as a Runnable. The title is optional:
 * null skips setTitle, so the dialog shows no title text.
 */
package com.cylazo.game;

import android.app.AlertDialog;
import android.view.View;

final class ShowDialogTask implements Runnable {
	final BriviroActivity activity;

	private final String title;

	private final View view;

	ShowDialogTask(BriviroActivity activity, String title, View view) {
		this.activity = activity;
		this.title = title;
		this.view = view;
	}

	@Override
	public final void run() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		if (title != null)
			builder.setTitle(title);
		builder.setView(view);
		builder.create().show();
	}
}
