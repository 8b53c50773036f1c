/*
 * Player lifecycle: realize prepares, start and stop play or pause, and close releases resources.
 */
package javax.microedition.media;

public interface Player {
	void realize() throws MediaException;

	void setLoopCount(int count);

	Control getControl(String controlType);

	void start() throws MediaException;

	void stop() throws MediaException;

	void close();
}
