/*
 * Plain holder of sprite tables: modules, frames, animations, and body and hit boxes with flipped
 * variants.
 */
package com.cylazo.game;

public final class MapData {

	short[] modules;
	short[][] frames;
	byte[] animLengths;
	short[][] animFrames;
	short[][] bodyBoxesFlipped;
	short[][] hitBoxesFlipped;
	short[][] bodyBoxes;
	short[][] hitBoxes;

}
