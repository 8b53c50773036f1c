/*
 * Wraps setContentView with a layout resource ID in a Runnable, so another thread can hand the
 * call to the activity.
 */
package com.cylazo.game;

final class SetLayoutTask implements Runnable {
	final BriviroActivity activity;

	private final int resId;

	SetLayoutTask(BriviroActivity activity, int resId) {
		this.activity = activity;
		this.resId = resId;
	}

	@Override
	public final void run() {
		activity.setContentView(resId);
	}
}
