/*
 * Gives bound clients direct access to this service object through a LocalBinder that holds it,
 * and fetches the shared JavaApplicationManager singleton on creation. onBind returns the same
 * binder for every intent, so all clients reach the same service instance.
 */
package org.briviro.core123;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

public class BriviroService extends Service {
	public static class LocalBinder extends Binder {
		final BriviroService service;

		public LocalBinder(final BriviroService service) {
			this.service = service;
		}

		BriviroService getService() {
			return service;
		}
	}

	private JavaApplicationManager jam;

	private final IBinder mBinder = new LocalBinder(this);

	@Override
	public IBinder onBind(final Intent intent) {
		Log.i("BriviroService", "OnBind: " + intent);
		return mBinder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		jam = JavaApplicationManager.getInstance();
		Log.i("BriviroService", "OnCreate");
	}

}
