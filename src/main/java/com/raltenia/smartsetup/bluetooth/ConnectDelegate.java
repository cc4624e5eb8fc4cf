package com.raltenia.smartsetup.bluetooth;

/**
 * Specify the delegate that will be notified of Bluetooth connect-to-peer operations
 * to the setup box, via {@link #didConnect(String)} if the connection attempt was
 * successful, and via {@link #failedToConnect(int)} on connection failure.
 */
public interface ConnectDelegate {
	/**
	 * The name may be null if the remote name is unknown.
	 */
	void didConnect(String bluetoothDevicename);
	/**
	 * errorMessage is a string resource id.
	 */
	void failedToConnect(int errorMessage);
}
