/*
 * An options menu entry: an id that filters match, a title string resource, and a selection
 * callback.
 */
package org.briviro.util;

public interface OptionMenuItem {
	int getId();

	int getStringId();

	void onSelect();
}
