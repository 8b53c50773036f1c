/*
 * A control whose setLevel sets volume; AudioPlayer treats 100 as full volume.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;

public interface VolumeControl extends Control {
	int setLevel(int level);
}
