/*
 * Empty marker interface for receiving SMS; it declares no callbacks.
 */
package org.briviro.plugin.gcf.util;

public interface SMSRecvListener {
}
