/*
 * Handler that shows a message's String obj as a long toast with a label prefix when its what code
 * is 10000, and ignores every other code.
 */
package com.cylazo.game;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

public final class IapHandler extends Handler {
	private BriviroActivity activity;

	/**
	 * The Activity passed in must be a BriviroActivity, or the cast throws ClassCastException.
	 */
	public IapHandler(Activity activity) {
		System.out.println("进入IAPHandler");
		this.activity = (BriviroActivity) activity;
		System.out.println("IAPHandler OK");
	}

	public final void handleMessage(Message message) {
		super.handleMessage(message);
		switch (message.what) {
		case 10000:
			String flag = (String) message.obj;
			Toast.makeText(activity, "初始化：" + flag, Toast.LENGTH_LONG).show();
			break;
		default:

			break;
		}
	}
}
