/*
 * Marker interface for player controls such as VolumeControl, returned by getControl.
 */
package javax.microedition.media;

public interface Control {
}
