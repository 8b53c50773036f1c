package org.briviro.core123;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

/**
 * Binds BriviroService for the life of the application. The connection arrives asynchronously,
 * so briviroService is null until onServiceConnected runs and again after a disconnect.
 */
public class BriviroApplication extends Application {
	public static final String LOG_TAG = "BriviroApplication";

	BriviroService briviroService;

	private ServiceConnection jamServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			briviroService = ((BriviroService.LocalBinder) service).getService();
			Log.i(LOG_TAG, "BriviroService is connected.");
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			briviroService = null;
			Log.i(LOG_TAG, "BriviroService is disconnected.");
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		bindService(new Intent(this, BriviroService.class), jamServiceConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		unbindService(jamServiceConnection);
	}

}
