/*
 * Holds a static list of registered option menu items and connects it to an Android options menu
 * that also shows the current MIDlet screen's commands. onPrepareOptionsMenu rebuilds the menu
 * each time it runs. Registered items get ids 0 to size-1 by list position, and MIDlet commands
 * get size plus their command index. onOptionsItemSelected reverses that mapping, so both calls
 * rely on the list not changing between them. An optional id filter hides registered items without
 * shifting the ids of the others.
 */
package org.briviro.core123;

import android.view.Menu;
import android.view.MenuItem;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.briviro.util.OptionMenuItem;

public class OptionMenuManager {
	private static final Vector OPTION_MENU_ITEMS = new Vector();
	private static int[]        filters;

	/**
	 * Inserts at the front, so the newest item gets id 0 and earlier items move up by one; an item
	 * already present (by equals) keeps its place.
	 */
	public static void addOptionMenuItem(final OptionMenuItem menuItem) {
		if (!OPTION_MENU_ITEMS.contains(menuItem)) {
			OPTION_MENU_ITEMS.insertElementAt(menuItem, 0);
		}
	}

	public static boolean isEmpty() {
		return OPTION_MENU_ITEMS.isEmpty();
	}

	public static void onOptionsItemSelected(final MenuItem menuItem) {
		final int index = menuItem.getItemId();
		final int size = OPTION_MENU_ITEMS.size();
		// Ids below size are list positions; e.g. with 2 registered items, id 3 is the MIDlet's
		// second command (3 - 2 = 1).
		if (index < size) {
			final OptionMenuItem menu = (OptionMenuItem) OPTION_MENU_ITEMS
					.get(index);
			menu.onSelect();
		} else {
			if (JavaApplicationManager.getInstance().getCurrentMIDlet() != null) {
				if (Display.getCurrentDisplayAccess() != null) {
					if (Display.getCurrentDisplayAccess().getCurrent() != null) {
						// 转给MIDlet的Command处理
						final Displayable now = Display.getCurrentDisplayAccess().getCurrent();
						final List l = now.getCommands();
						if (!l.isEmpty()) {
							if (now.getCommandListener() != null) {
								now.getCommandListener().commandAction((Command) l
										.get(index - size), now);
							}
						}
					}
				}
			}
		}
	}

	public static void onPrepareOptionsMenu(final Menu menu) {
		menu.clear();

		final int size = OPTION_MENU_ITEMS.size();
		int index = 0;
		int order = 0;
		if (JavaApplicationManager.getInstance().getCurrentMIDlet() != null) {
			if (Display.getCurrentDisplayAccess() != null) {
				if (Display.getCurrentDisplayAccess().getCurrent() != null) {
					// 加入MIDlet的Menu
					final Displayable now = Display.getCurrentDisplayAccess().getCurrent();
					final List l = now.getCommands();
					if ((now != null) && !l.isEmpty()) {
						// Commands are listed first and use ids starting at size, which matches
						// the index - size lookup in onOptionsItemSelected.
						for (int i = 0; i < l.size(); i++) {
							menu.add(262144, size + i, order++,
									(((Command) l.get(i)).getLabel()));
						}
					}
				}
			}
		}
		// 然后加入未被过滤的选项菜单项
		index = 0;
		for (final Iterator iterator = OPTION_MENU_ITEMS.iterator(); iterator
				.hasNext();) {
			final OptionMenuItem pref = (OptionMenuItem) iterator.next();
			boolean filterd = false;
			// A null filter array hides nothing; an item is hidden if its getId equals any entry.
			if (filters != null) {
				for (int i = 0; i < filters.length; i++) {
					if (filters[i] == pref.getId()) {
						filterd = true;
					}
				}
			}
			// A filtered item keeps its id, its position in OPTION_MENU_ITEMS.
			if (filterd) {
				index++;
				continue;
			}
			menu.add(131072, index++, order++, pref.getStringId());
		}
	}

	public static void recycle() {
		OPTION_MENU_ITEMS.removeAllElements();
	}

	public static void removeOptionMenuItem(final OptionMenuItem menuItem) {
		OPTION_MENU_ITEMS.remove(menuItem);
	}

	public static void setOptionMenuFilter(final int[] id) {
		filters = id;
	}

	public static int size() {
		return OPTION_MENU_ITEMS.size();
	}
}
