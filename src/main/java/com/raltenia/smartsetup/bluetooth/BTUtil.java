/*
 * Turns a BluetoothAdapter state code into readable text, such as for log output, with one case
 * per state constant it knows.
 */
package com.raltenia.smartsetup.bluetooth;

import android.bluetooth.BluetoothAdapter;

public class BTUtil {

	public static String getBTAdapterStateDesc(int btState) {
		String stateDesc = null;
		
		// Both connection states and adapter power states are matched here; their constant values
		// differ, so the cases never overlap.
		switch (btState) {
		case BluetoothAdapter.STATE_DISCONNECTED:
			stateDesc = "STATE_DISCONNECTED";
			break;
			
		case BluetoothAdapter.STATE_CONNECTING:
			stateDesc = "STATE_CONNECTING";
			break;
			
		case BluetoothAdapter.STATE_CONNECTED:
			stateDesc = "STATE_CONNECTED";
			break;
			
		case BluetoothAdapter.STATE_DISCONNECTING:
			stateDesc = "STATE_DISCONNECTING";
			break;	

		case BluetoothAdapter.STATE_OFF:
			stateDesc = "STATE_OFF";
			break;	

		case BluetoothAdapter.STATE_ON:
			stateDesc = "STATE_ON";
			break;	

		case BluetoothAdapter.STATE_TURNING_OFF:
			stateDesc = "STATE_TURNING_OFF";
			break;	

		case BluetoothAdapter.STATE_TURNING_ON:
			stateDesc = "STATE_TURNING_ON";
			break;				
		// Any other code falls through here, so 42 becomes "Unknown state 42" and the result is
		// never null.
		default:
			stateDesc = String.format("Unknown state %d", btState);
			break;
		}
		
		return stateDesc;
	}
}
