package javax.microedition.lcdui;

import android.view.View;

import java.util.Collections;
import java.util.List;

import org.briviro.core123.VirtualDeviceManager;

public abstract class Displayable {
	/**
	 * Set by Display while this is its current displayable.
	 */
	boolean shown;

	/**
	 * No commands are ever added, so the list is always empty.
	 */
	public List getCommands() {
		return Collections.EMPTY_LIST;
	}

	public CommandListener getCommandListener() {
		return null;
	}

	/**
	 * Every screen is drawn on the one view of the virtual device.
	 */
	public View getView() {
		return VirtualDeviceManager.view;
	}

	protected void showNotify() {
	}

	protected void hideNotify() {
	}
}
