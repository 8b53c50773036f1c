/*
 * Marker interface with no members for a connection in the io package.
 */
package javax.microedition.io;

public interface Connection {
}
