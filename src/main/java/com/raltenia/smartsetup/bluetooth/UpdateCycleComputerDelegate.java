package com.raltenia.smartsetup.bluetooth;

/**
 * specify the delegate that will be notified of Bluetooth Send/Receive result
 *
 */
public interface UpdateCycleComputerDelegate {
	void didSendData();
	void failedToSendData();
	
	/**
	 * data is a 1024-byte buffer, and only the first bytesReceived bytes are valid. bytesReceived
	 * may be -1.
	 */
	void didReceiveData(byte[] data, int bytesReceived);
	void failedToReceiveData();
}
