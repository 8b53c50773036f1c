package javax.microedition.lcdui;

import java.util.HashMap;

import javax.microedition.midlet.MIDlet;

import org.briviro.core123.JavaApplicationManager;

public class Display {
	private static final HashMap displays = new HashMap();

	private Displayable current;

	/**
	 * One Display per MIDlet. Works in the MIDlet's constructor.
	 */
	public static synchronized Display getDisplay(final MIDlet m) {
		Display d = (Display) displays.get(m);
		if (d == null) {
			d = new Display();
			displays.put(m, d);
		}
		return d;
	}

	/**
	 * The Display of the application manager's current MIDlet.
	 */
	public static Display getCurrentDisplayAccess() {
		return getDisplay(JavaApplicationManager.getInstance().getCurrentMIDlet().midlet);
	}

	public Displayable getCurrent() {
		return current;
	}

	/**
	 * Hides the old displayable, puts the new one's view on the activity, shows it and paints it.
	 * Null is ignored.
	 */
	public void setCurrent(final Displayable d) {
		if (d == null) {
			return;
		}
		if (current != null && current != d) {
			current.shown = false;
			current.hideNotify();
		}
		current = d;
		JavaApplicationManager.getInstance().getAndroidActivityProxy().changeContentView(d.getView());
		d.shown = true;
		d.showNotify();
		if (d instanceof Canvas) {
			((Canvas) d).repaint();
		}
	}

	public void hideNotify() {
		current.hideNotify();
	}

	public void showNotify() {
		current.showNotify();
	}
}
