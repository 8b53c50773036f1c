/*
 * Handles a platform URL request and returns true when handled; unhandled schemes throw
 * ConnectionNotFoundException.
 */
package org.briviro.util;

import javax.microedition.io.ConnectionNotFoundException;

public interface PlatformRequestListener {
	boolean platformRequest(String url) throws ConnectionNotFoundException;
}
