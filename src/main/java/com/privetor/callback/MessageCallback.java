/*
 * Receives one message string through a single callback method.
 */
package com.privetor.callback;

public interface MessageCallback {

	void onMessage(String message);
}
