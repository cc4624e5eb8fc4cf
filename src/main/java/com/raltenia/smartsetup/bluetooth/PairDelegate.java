package com.raltenia.smartsetup.bluetooth;

/**
 * pairing delegate, notified whether pairing with Setup Box was successful / failed
 */
public interface PairDelegate {
	void didPair(String pairedDeviceAddress, String pairedDeviceName);
	/**
	 * errorMessage is a string resource id. Called from a timer thread.
	 */
	void failedToPair(int errorMessage);
}
