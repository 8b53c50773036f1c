package org.briviro.util;

/**
 * Area of the virtual screen; right and bottom are exclusive.
 */
public class Rect {
	public int left, top, right, bottom;
}
