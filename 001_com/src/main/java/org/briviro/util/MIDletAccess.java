package org.briviro.util;

import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * Handle through which the application manager drives a MIDlet's protected lifecycle methods.
 */
public abstract class MIDletAccess {
	public final MIDlet midlet;

	protected MIDletAccess(final MIDlet midlet) {
		this.midlet = midlet;
	}

	public abstract void startApp() throws MIDletStateChangeException;

	public abstract void pauseApp();

	public abstract void destroyApp(boolean unconditional) throws MIDletStateChangeException;
}
