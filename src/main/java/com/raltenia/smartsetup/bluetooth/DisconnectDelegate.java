/*
 * Notified by BTService after the setup box's link drops and its socket is closed.
 */
package com.raltenia.smartsetup.bluetooth;

public interface DisconnectDelegate {
	void didDisconnect();
}
