package javax.microedition.lcdui.game;

/**
 * Only the transform constants, with MIDP's values.
 */
public class Sprite {
	public static final int TRANS_ROT180 = 3;
	public static final int TRANS_ROT90 = 5;
	public static final int TRANS_ROT270 = 6;
}
