/*
 * Base class of an application. An anonymous MIDletAccess forwards the manager's startApp,
 * pauseApp and destroyApp calls to the protected methods that subclasses implement.
 * notifyDestroyed hands the exit over to JavaApplicationManager.
 */
package javax.microedition.midlet;

import org.briviro.core123.JavaApplicationManager;
import org.briviro.util.MIDletAccess;

public abstract class MIDlet {
	/**
	 * This is built during field initialization, before any subclass constructor body runs, so
	 * getMidletAccess already works once construction finishes.
	 */
	private final MIDletAccess access = new MIDletAccess(this) {
		@Override
		public void startApp() throws MIDletStateChangeException {
			MIDlet.this.startApp();
		}

		@Override
		public void pauseApp() {
			MIDlet.this.pauseApp();
		}

		@Override
		public void destroyApp(final boolean unconditional) throws MIDletStateChangeException {
			MIDlet.this.destroyApp(unconditional);
		}
	};

	protected MIDlet() {
	}

	protected abstract void startApp() throws MIDletStateChangeException;

	protected abstract void pauseApp();

	protected abstract void destroyApp(boolean unconditional) throws MIDletStateChangeException;

	public MIDletAccess getMidletAccess() {
		return access;
	}

	/**
	 * Ends the application. It does not call destroyApp again, since destroyApp is what calls this.
	 */
	public final void notifyDestroyed() {
		JavaApplicationManager.getInstance().notifyExit();
	}
}
