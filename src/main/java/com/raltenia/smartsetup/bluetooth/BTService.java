package com.raltenia.smartsetup.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.ParcelUuid;

import com.raltenia.smartsetup.Constants;
import com.raltenia.smartsetup.helper.Util;
import com.raltenia.smartsetuplibrary.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Utility class that manages bluetooth discovery, pairing & connection
 *
 */
public class BTService {
	protected final String TAG = getClass().getSimpleName();
	
	private static final String REAL_SETUP_BOX_BT_NAME = "SMART SETUP BOX";
	private static final String ISSC_MODULE_BT_NAME = "Dual-SPP";
	
	/**
	 * Only one mode can be true; ConnectThread checks only USE_INSECURE_RFCOMM to pick the socket
	 * type.
	 */
	private static final boolean USE_INSECURE_RFCOMM = true;
	private static final boolean USE_SECURE_RFCOMM = !USE_INSECURE_RFCOMM;
	
	private static final String BT_SPP = "00001101-0000-1000-8000-00805f9b34fb";
	/**
	 * Standard Serial Port Profile UUID. isSetupBox requires it among a device's cached UUIDs, and
	 * ConnectThread opens its socket to this service record.
	 */
	private static final UUID SETUP_BOX_BLUETOOTH_SERVICE_UUID = UUID.fromString(BT_SPP);
	private static final String ANDROID_BT_CHAT_SECURE_SERVICE = "fa87c0d0-afac-11de-8a39-0800200c9a66";
	private static final String ANDROID_BT_CHAT_INSECURE_SERVICE = "8ce255c0-200a-11e0-ac64-0800200c9a66";
	
	// these mac book, tablet & phone names will be used to emulate the real Setup Box,
	// so that you can test the full setup flow
	private static final String CHINS_MACBOOK_BT_NAME = "MACBOOK";
	private static final String CHINS_TABLET_BT_NAME = "ACER A200";
	private static final String CHINS_PHONE_BT_NAME = "HUAWEI Y320";
	/**
	 * These names are compared exactly by isSetupBoxEmulator. A matching box is sent the data as
	 * hex text instead of raw bytes.
	 */
	private static final List<String> DEVICES_EMULATING_SETUPBOX = Arrays.asList(CHINS_MACBOOK_BT_NAME, CHINS_TABLET_BT_NAME, CHINS_PHONE_BT_NAME);
	
	/**
	 * When true, an SDP fetch is requested for every accepted device, even one whose UUIDs are
	 * already cached.
	 */
	private static boolean ALWAYS_FETCH_SERVICE_UUIDS_FROM_REMOTE_DEVICE = true;
	
	// list of acceptable setup box names
	private static List<String> ACCEPTABLE_SETUP_BOX_NAMES = null;
	
	static {
		// The discovery receiver compares against these names exactly, while doesDeviceMatchName
		// uses a substring match. A box named "SMART SETUP BOX 2" is kept at discovery only if its
		// name was still null then.
		ACCEPTABLE_SETUP_BOX_NAMES =
			Arrays.asList(ISSC_MODULE_BT_NAME, REAL_SETUP_BOX_BT_NAME);
	}
	
	// singleton instance
	private static BTService instance = null;
	
	private BluetoothAdapter btAdapter;
	private BluetoothSocket socket;
	
	private PairDelegate pairDelegate;
	private ConnectDelegate connectDelegate;
	private Context ctx;
	
	private ConnectThread connectThread;
	private SendReceiveThread sendReceiveThread;
	
	private UpdateCycleComputerDelegate updateCycleComputerDelegate;
	
	private DisconnectDelegate disconnectDelegate;
	
	/**
	 * handler to be used in handling message
	 */
	public Handler messageHandler;
	
	private Map<String, BluetoothDevice> devicesFound;
	
	private Timer stopScanTimer;
	private Timer stopFetchServiceTimer;
	private Timer stopSendReceiveTimer;

	// the setup box we connected to
	private BluetoothDevice setupBox;
	
	// the data to transmit
	private byte[] ccsData;
	
	/**
	 * Each construction replaces the static instance, so getInstance returns the most recently
	 * built service, or null before any.
	 */
	public BTService(Context ctx) {
		this.ctx = ctx;
		instance = this;
		
		// Null on hardware without Bluetooth; isBtEnabled and pair check for that.
		this.btAdapter = BluetoothAdapter.getDefaultAdapter();
		logBTAdapter();
	}
	
	private static boolean isChinsAndroidPhone() {
		return false;
	}

	public void setDisconnectDelegate(DisconnectDelegate disconnectDelegate) {
		this.disconnectDelegate = disconnectDelegate;
	}

	/**
	 * Side effect: when Bluetooth is off, the system enable request is launched with request code
	 * 1, and ctx must be an Activity. The return value is the state before the user answers, so
	 * callers retry after the result.
	 */
	public boolean isBtEnabled() {
		boolean btEnabled = this.btAdapter != null && this.btAdapter.isEnabled();
		
		if (!btEnabled) {
			Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			((Activity) ctx).startActivityForResult(enableBtIntent, Constants.REQUEST_ENABLE_BT);
		}

		return btEnabled;
	}
	
	public static BTService getInstance() {
		return instance;
	}
	
	// check whether a setup box is connected
	
	public boolean isSetupBoxConnected() {
		// ConnectThread assigns socket before connect() returns, so this is already true while a
		// connect is still pending.
		boolean socketConnected = setupBox != null && socket != null;
		return socketConnected;
	} 
	
	// shutdown the Bluetooth connection
	private void cleanupSetupBoxSocket() {
		// Each stream is closed in its own try so one failure does not skip the rest. All errors
		// are swallowed, and socket and setupBox are always cleared, even when socket was already
		// null. With them goes the disconnect receiver, which acts only on a connected box.
		if (socket != null) {
			final boolean CLOSE_STREAMS_BEFORE_CLOSING_SOCKET = true;
			if (CLOSE_STREAMS_BEFORE_CLOSING_SOCKET) {
                try {
                    InputStream is = socket.getInputStream();
                    if (is != null) {
                        is.close();
                    }
                }
                catch (Exception ex) {
                }
                
                try {
                    OutputStream os = socket.getOutputStream();
                    if (os != null) {
                        os.close();
                    }
                }
                catch (Exception ex) {
                }				
			}
			
			try {
				socket.close();
			}
			catch (Exception e) {
			}
		}
		
		socket = null;
		setupBox = null;
		unregisterForDisconnectBroadcast();
	}
	
	/**
	 * Does nothing besides the enable request if Bluetooth is off. Flow: discovery, then 5 s after
	 * the last accepted device finishScan, then a 15 s window for SDP replies, then finishPairing
	 * reports through pairDelegate.
	 */
	public void pair(PairDelegate pairDelegate) {
		boolean btEnabled = isBtEnabled();
		if (btEnabled) {
			this.pairDelegate = pairDelegate;
			
			setupBox = null;
			devicesFound = new HashMap<String, BluetoothDevice>();
			
			if (btAdapter != null) {
				// Receivers are registered before startDiscovery so no early ACTION_FOUND is
				// missed.
				registerForDiscoveryBroadcast(BluetoothDevice.ACTION_FOUND);
				registerForDiscoveryBroadcast(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
				
				registerForFetchServiceUuidBroadcast(BluetoothDevice.ACTION_UUID);
				btAdapter.startDiscovery();
			}			
					
		}
	}
	
	/**
	 * unregister for discovery broadcast
	 * <br>
	 * Note:
	 * to stop the Bluetooth pairing, after pair is called, this method must be called, to unregister for 
	 * discovery broadcast (else the discovery will still continue).
	 */
	public void cancelPair() {
		// Timers are cancelled first so a pending finishScan or finishPairing cannot fire after
		// teardown. Unregister errors are swallowed, so repeated calls are harmless.
		cancelStopScanTimer();
		cancelStopFetchServiceTimer();
		
		unregisterForDiscoveryBroadcast();
		unregisterForFetchServiceUuidBroadcast();
		this.btAdapter.cancelDiscovery();
	}
	
	/**
	 * connect to a particular setup box (Bluetooth device).
	 * <p>
	 * This method will return immediately (after it starts a thread that binds to a Socket and
	 * attempts to connect to remote Bluetooth device). The actual connection is asynchronous
	 * and the outcome will be notified to the specified delegate.
	 * @param macAddress The Mac address uniquely identifies the Setup Box
	 * @param connectDelegate The delegate callback to be notified whether connection suceeded / failed
	 * @throws IOException
	 */
	public void connect(String macAddress, ConnectDelegate connectDelegate) throws IOException {
		this.connectDelegate = connectDelegate;
		
		// getRemoteDevice throws IllegalArgumentException for a malformed MAC address.
		BluetoothDevice remoteDevice = btAdapter.getRemoteDevice(macAddress);
		// Set before the thread starts, because ConnectThread reads setupBox.
		this.setupBox = remoteDevice;
		
		connectThread = new ConnectThread();	
		
		connectThread.start();
	}
	
	/**
	 * cancel connection attempt to the connected Bluetooth device.
	 */
	public void cancelConnect() {
		if (connectThread != null) {
			connectThread.cancel();
			connectThread = null;
		}
		
		cleanupSetupBoxSocket();
	}
	
	/**
	 * send cycle computer setting data to the connected remote device
	 * <p>
	 * This method will return immediately (after it starts an
	 * Bluetooth IO operation to send data to remote Bluetooth device). 
	 * The actual data write to Bluetooth stream is asynchronous.
	 * 
	 * @param data The data to be sent
	 * @param updateCycleComputerDelegate - notified when Bluetooth send is successful / failed
	 * @throws IOException
	 */
	public void send(byte[] data, UpdateCycleComputerDelegate updateCycleComputerDelegate) throws IOException {
		this.updateCycleComputerDelegate = updateCycleComputerDelegate;
		// The timer starts before the thread, so the 10 s limit covers both the write and the
		// read. On time-out the delegate gets failedToReceiveData.
		createStopSendReceiveTimer();
		
		sendReceiveThread = new SendReceiveThread();
		// Assigned before start(), because the thread reads ccsData.
		ccsData = logAndConvertDataToSend(data);
		sendReceiveThread.start();
	}

	// an emulating device receives the data as a hex string
	private byte[] logAndConvertDataToSend(byte[] data) {
		byte[] dataToSend;

		if (isSetupBoxEmulator()) {
			String dataString = Util.byteArray2HexString(data);
			// The emulator gets Util.byteArray2HexString output encoded with the platform default
			// charset.
			dataToSend = dataString.getBytes();
		}
		else {
			dataToSend = data;
		}
		
		return dataToSend;
	}

	private boolean isSetupBoxEmulator() {
		boolean emulateSetupBox = 
				setupBox != null && 
				setupBox.getName() != null &&
				DEVICES_EMULATING_SETUPBOX.contains(setupBox.getName());
		
		return emulateSetupBox;
	}
	
	/**
	 * cancel the Bluetooth send / receive operation
	 */
	public void cancelSendReceive() {
		// Reports failure and clears the delegate, then closes the socket, which ends the thread's
		// read, so no stale read takes the reply to a later send.
		notifyReceiveDataFailed();
		cleanupSetupBoxSocket();
	}
	
	// stop scan timer - start
	/**
	 * will create / extend the timer that calls stopScan on time-out.
	 * <p>
	 * the timer is extended every time a Bluetooth device is found (by the ACTION_FOUND Bluetooth API).
	 * once the time-out occur (x seconds after<i>last</i>&nbsp;device has been found), will call
	 * {@link #finishScan()}
	 */
	private void createOrExtendTimerToStopScan() {
		// cancel
		cancelStopScanTimer();
		
		// setup timer
		this.stopScanTimer = new Timer();
		
		// Idle time measured from the last accepted device. If none is accepted, finishScan comes
		// only from ACTION_DISCOVERY_FINISHED.
		long DELAY_BEFORE_STOP_SCAN = 5000;
		// TimerTask runs on the Timer's own thread, so finishScan, finishPairing and the delegate
		// callbacks they trigger run off the main thread.
		this.stopScanTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				finishScan();
			}
		}, DELAY_BEFORE_STOP_SCAN);
	}
	
	/**
	 * will set up the timer that calls {@link #finishPairing()} on time-out.
	 */
	private void setupTimerToStopFetchService() {
		// cancel
		cancelStopFetchServiceTimer();
		
		// setup timer
		this.stopFetchServiceTimer = new Timer();
		
		// Counted from the end of the scan, giving SDP replies time to update cached UUIDs.
		long DELAY_BEFORE_STOP_FETCH_SERVICE = 15000; /* 15 seconds */
		this.stopFetchServiceTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				finishPairing();
			}
		}, DELAY_BEFORE_STOP_FETCH_SERVICE);
	}
	
	private void cancelStopScanTimer() {
		if (stopScanTimer != null) {
			stopScanTimer.cancel();
			stopScanTimer = null;
		}
	}
	
	private void cancelStopFetchServiceTimer() {
		if (stopFetchServiceTimer != null) {
			stopFetchServiceTimer.cancel();
			stopFetchServiceTimer = null;
		}
	}
	
	/**
	 * will create / extend the timer that calls cancel send-receive on time-out.
	 */
	private void createStopSendReceiveTimer() {
		// cancel
		cancelStopSendReceiveTimer();
		
		// setup timer
		this.stopSendReceiveTimer = new Timer();
		
		long DELAY_BEFORE_CANCEL_SENDRECEIVE = 10000;
		this.stopSendReceiveTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				cancelSendReceive();
			}
		}, DELAY_BEFORE_CANCEL_SENDRECEIVE);
	}
	
	private void cancelStopSendReceiveTimer() {
		if (this.stopSendReceiveTimer != null) {
			this.stopSendReceiveTimer.cancel();
			this.stopSendReceiveTimer = null;
		}
	}
	// stop scan timer - end

	// Bluetooth scan process end
	private void finishScan() {
		// Can run twice, from the timer and from ACTION_DISCOVERY_FINISHED. The second unregister
		// error is swallowed, and with devices found the 15 s window restarts.
		cancelStopScanTimer();
		unregisterForDiscoveryBroadcast();
		
		if (devicesFound.size() == 0) {
			failedToPair(R.string.MSG_NO_SETUP_BOX_FOUND);
		}
		else {
			setupTimerToStopFetchService();
		}
	}
	
	// pairing process end
	private void finishPairing() {
		// stop scanning and fetching of service UUID
		cancelPair();
		
		// no device has been found supporting the desired service,  
		// or more than 1 such device found
		
		// fetch uuid service timeout
		int numberOfSetupBoxFound = countSetupBox();
		
		// Exactly one setup box is required. Zero or several fail with distinct messages.
		if (numberOfSetupBoxFound == 0) {
			failedToPair(R.string.MSG_NO_SETUP_BOX_FOUND);
		}
		else if (numberOfSetupBoxFound > 1) {
			failedToPair(R.string.MSG_MORE_THAN_1_SETUP_BOX_FOUND);
		}
		else {
			BluetoothDevice device = getSetupBoxFound();
			didPair(device);
		}
	}
	
	/**
	 * Uses cached UUIDs, so a device whose SDP reply has not arrived is not counted.
	 */
	private int countSetupBox() {
		int count = 0;
		for (BluetoothDevice device: devicesFound.values()) {
			if (isSetupBox(device)) {
				count++;
			}
		}
		
		return count;
	}
	
	/**
	 * Called only when countSetupBox returned 1, so it never returns null there.
	 */
	private BluetoothDevice getSetupBoxFound() {
		for (BluetoothDevice device: devicesFound.values()) {
			if (isSetupBox(device)) {
				return device;
			}
		}
		
		return null;
	}
	
	/**
	 * register to be notified of Bluetooth discovery events.
	 * 
	 * @param action one of the intent {@link BluetoothDevice#ACTION_FOUND} or  
	 * 		{@link BluetoothAdapter#ACTION_DISCOVERY_FINISHED}
	 */
	private void registerForDiscoveryBroadcast(String action) {
		IntentFilter filter = new IntentFilter(action);
		this.ctx.registerReceiver(mDiscoveryReceiver, filter);
	}

	/**
	 * unregister from Bluetooth discovery events using
	 * broadcast receiver.
	 */
	private void unregisterForDiscoveryBroadcast() {
		try {
			this.ctx.unregisterReceiver(mDiscoveryReceiver);
		} catch (Exception e) {

		}
	}

	/**
	 * receives broadcast from Android's Bluetooth device discovery service
	 */
	private final BroadcastReceiver mDiscoveryReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

				logBluetoothDevice(device);

				// record device if:
				// - device name is null, 
				// - or device name matches 1 of the acceptable setup box name
				String deviceName = device.getName();
				// A null name is kept so the later service and name check in isSetupBox decides.
				if (deviceName == null ||
					ACCEPTABLE_SETUP_BOX_NAMES.contains(deviceName)
				) {
					logBluetoothDeviceSupportedServices(device, "log services of device just discovered");
					
					// Keyed by MAC address, so repeated found events replace the entry instead of
					// duplicating it.
					devicesFound.put(device.getAddress(), device);
					
					// try getting services supported by the remote device
					ParcelUuid[] supportedServiceUuids = device.getUuids();
					if (supportedServiceUuids == null || 
						ALWAYS_FETCH_SERVICE_UUIDS_FROM_REMOTE_DEVICE) {
						// The result arrives as an ACTION_UUID broadcast to
						// mFetchSericeUuidReceiver.
						device.fetchUuidsWithSdp();
					}
					
					// Every accepted device pushes the end of the scan 5 s further.
					createOrExtendTimerToStopScan();
				}

			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED
					.equals(action)) {
				finishScan();
			}
		}
	};
	
	/**
	 * register to be notified of Fetching of Service UUID at the remote 
	 * Bluetooth device.
	 * <p>
	 * The service UUID is needed to check that the found Bluetooth device is actually
	 * the Setup Box.
	 * 
	 * @param action the intent {@link BluetoothDevice#ACTION_UUID}
	 */
	private void registerForFetchServiceUuidBroadcast(String action) {
		IntentFilter filter = new IntentFilter(action);
		this.ctx.registerReceiver(mFetchSericeUuidReceiver, filter);
	}
	
	private void unregisterForFetchServiceUuidBroadcast() {
		try {
			this.ctx.unregisterReceiver(mFetchSericeUuidReceiver);
		} catch (Exception e) {

		}
	}
	
	/**
	 * receives broadcast from Device's Bluetooth device service detection
	 */
	private final BroadcastReceiver mFetchSericeUuidReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			BluetoothDevice device = intent
					.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			
			String deviceName = device.getName();
			String macAddress = device.getAddress();
			
			if (BluetoothDevice.ACTION_UUID.equals(action)) {
				// Null for a device the name filter rejected. The logger accepts null.
				BluetoothDevice savedDevice = devicesFound.get(device.getAddress());
				logBluetoothDeviceSupportedServices(savedDevice, "log services of saved device");
				logBluetoothDeviceSupportedServices(device, "log services of device in fetch Service Response");
				
				// Stores any device that sends ACTION_UUID, including ones the discovery filter
				// skipped. isSetupBox still checks the name.
				devicesFound.put(device.getAddress(), device);
			} 
		}
	};
	
	// disconnect broadcast receiver - start
	/**
	 * register to be notified of Bluetooth events.
	 */
	private void registerForDisconnectBroadcast() {
		// One receiver is registered under two filters, and a single unregisterReceiver removes
		// both.
		IntentFilter filterDisconnected = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		this.ctx.registerReceiver(mDisconnectReceiver, filterDisconnected);
		
		IntentFilter filterConnected = new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED);
		this.ctx.registerReceiver(mDisconnectReceiver, filterConnected);
	}

	/**
	 * unregister from Bluetooth events using
	 * broadcast receiver.
	 */
	private void unregisterForDisconnectBroadcast() {
		try {
			this.ctx.unregisterReceiver(mDisconnectReceiver);
		} catch (Exception e) {

		}
	}

	/**
	 * receives broadcast from Android's Bluetooth service
	 */
	private final BroadcastReceiver mDisconnectReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			
			logBluetoothDevice(device);
			if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
				// Only a disconnect of the connected box counts. The receiver is then
				// unregistered, and didConnectSetupBox registers it again on the next connect.
				if (device != null && setupBox != null && device.getAddress().equals(setupBox.getAddress())) {
					logBluetoothDevice(device);
					
					deviceDidDisconnect();
					
					unregisterForDisconnectBroadcast();	
				}
			}
			else if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
			}
		}
	};
	// disconnect broadcast receiver - end
	
	/**
	 * notifies the pair delegate of the paired device's address and name
	 */
	private void didPair(BluetoothDevice pairedDevice) {
		this.pairDelegate.didPair(pairedDevice.getAddress(), pairedDevice.getName());
	}
	
	private void failedToPair(int messageId) {
		this.pairDelegate.failedToPair(messageId);
	}
	
	private void didConnectSetupBox() {
		this.connectDelegate.didConnect(this.setupBox.getName());

		registerForDisconnectBroadcast();
	}
	
	private void failedToConnectSetupBox() {
		// Socket and setupBox are cleared before the callback, so the delegate can start a new
		// connect immediately.
		cleanupSetupBoxSocket();
		this.connectDelegate.failedToConnect(R.string.MSG_UNABLE_TO_CONNECT_TO_SETUP_BOX);
	}	
	
	// notify async send - start
	private void notifySendSuccessful() {
		// Neither the delegate nor the timer is cleared here, because the read follows.
		if (this.updateCycleComputerDelegate != null) {
			this.updateCycleComputerDelegate.didSendData();
		}
	}
	
	private synchronized void notifySendFailed() {
		// Each terminal notification cancels the timer and clears the delegate, so the thread and
		// the timer together deliver at most one terminal callback per send.
		cancelStopSendReceiveTimer();
		
		if (this.updateCycleComputerDelegate != null) {
			this.updateCycleComputerDelegate.failedToSendData();
			this.updateCycleComputerDelegate = null;
		}
	}	
	// notify async send - end
	
	// notify async receive - start
	private synchronized void notifyReceivedData(byte[] data, int bytesReceived) {
		cancelStopSendReceiveTimer();
		
		if (this.updateCycleComputerDelegate != null) {
			this.updateCycleComputerDelegate.didReceiveData(data, bytesReceived);
			this.updateCycleComputerDelegate = null;
		}
	}	
	
	private synchronized void notifyReceiveDataFailed() {
		cancelStopSendReceiveTimer();
		
		if (this.updateCycleComputerDelegate != null) {
			this.updateCycleComputerDelegate.failedToReceiveData();
			this.updateCycleComputerDelegate = null;
		}
	}	
	// notify async receive - end
	
	private void deviceDidDisconnect() {
		cleanupSetupBoxSocket();
		
		if (this.disconnectDelegate != null) {
			this.disconnectDelegate.didDisconnect();
		}
	}
	
	
	/**
	 * check if the found Bluetooth device is indeed our desired Setup Box.
	 * <p>
	 * Implementation logic:
	 * 		service UUID = setup box, AND
	 * 		name = setup box
	 * 
	 * @param device the Bluetooth device found
	 * @return true if the Bluetooth device is Setup Box, false otherwise
	 */
	private boolean isSetupBox(BluetoothDevice device) {
		// Requires both the SPP service and a name match. The name is matched by substring.
		return 
				doesDeviceSupportService(device, SETUP_BOX_BLUETOOTH_SERVICE_UUID) &&
				doesDeviceMatchName(device, ACCEPTABLE_SETUP_BOX_NAMES);
	}
	
	/**
	 * Check if a Bluetooth device supports a particular service,
	 * based on <i>cached</i> information in Android's {@link BluetoothDevice}.
	 * 
	 * @param device Bluetooth device
	 * @param expectedServiceUuid Bluetooth service UUID
	 * @return true if Bluetooth device supports the service, false otherwise
	 */
	private boolean doesDeviceSupportService(
		BluetoothDevice device, UUID expectedServiceUuid) {
		
		boolean serviceFound = false;
		// Cached on the device object, and null until an SDP reply arrives.
		ParcelUuid[] supportedUuids = device.getUuids();
		if (supportedUuids != null) {
			for (ParcelUuid parcelUuid: supportedUuids) {
				if (parcelUuid.getUuid().equals(expectedServiceUuid)) {
					serviceFound = true;
					break;
				}
			}
		}
		
		return serviceFound;
	}
	
	/**
	 * Check if a Bluetooth device name <i>partially matches</i> with one of the 
	 * expected Bluetooth device names.
	 * 
	 * @param device Bluetooth device
	 * @param expectedPartialDeviceNames the partial names of the Bluetooth device(s) we expect
	 * @return true if 1 of the expected Bluetooth device names partial-matches 
	 * 			the name of the Bluetooth device, false otherwise
	 */
	private boolean doesDeviceMatchName(
			BluetoothDevice device, List<String> expectedPartialDeviceNames) {
		boolean nameMatch = false;
		String deviceName = device.getName();
		
		if (deviceName != null) {
			for (String partialName: expectedPartialDeviceNames) {
				if (deviceName.contains(partialName)) {
					nameMatch = true;
					break;
				}
			}
		}
		
		return nameMatch;
	}
	
	// logging
	
	private void logBTAdapter() {
		if (btAdapter != null) {
			int btAdapterState = btAdapter.getState();
		}
	}
	
	private void logBluetoothDevice(BluetoothDevice device) {
		if (device != null) {
		}
	}
	
	private void logBluetoothDeviceSupportedServices(BluetoothDevice device, String logIdentifier) {
		if (device != null) {
			ParcelUuid[] supportedServiceUuids= device.getUuids();
			if (supportedServiceUuids == null) {
			}
			else {
				for (ParcelUuid uuid: supportedServiceUuids) {
				}
			}
		}
	}
	
	// Connected socket
	private void logSocket(BluetoothSocket socket, String msg) {
		if (socket != null) {
			try {
				OutputStream os = socket.getOutputStream();
			} catch (IOException e) {
				e.printStackTrace();
			}

			try {
				InputStream is = socket.getInputStream();
			} catch (IOException e) {
				e.printStackTrace();
			}		
		}
	}
	
	/**
	 * Asynchronous connect to the Bluetooth peer.
	 * <p>
	 * Creates an RFCOMM socket to the setup box's service UUID and connects it,
	 * then reports the outcome via {@link #didConnectSetupBox()} or
	 * {@link #failedToConnectSetupBox()}.
	 */
	private class ConnectThread extends Thread {
		
		@Override
		public void run() {
			this.setName("ConnectThread");

			try {
				logBluetoothDevice(setupBox);
				
				// Runs on this thread, so delegate callbacks arrive here, not on the main thread.
				if (USE_INSECURE_RFCOMM) {
					// insecure RFCOMM
					socket = setupBox.createInsecureRfcommSocketToServiceRecord(SETUP_BOX_BLUETOOTH_SERVICE_UUID);
				}
				else {
 					// secure RFCOMM
					socket = setupBox.createRfcommSocketToServiceRecord(SETUP_BOX_BLUETOOTH_SERVICE_UUID);
				}

				if (socket == null) {
					failedToConnectSetupBox();
				}
				else {
					logSocket(socket, "before socket.connect()");
					
					// Blocks until connected or an IOException. cancel() closes the socket, which
					// aborts this call and leads to failedToConnect.
					socket.connect();
					logSocket(socket, "after socket.connect() - successful");
					
					logBluetoothDeviceSupportedServices(setupBox, "log services after connected to setup box");
					
					didConnectSetupBox();
				}
			
			} 
			catch (IOException e) {
				if (e != null) {
					e.printStackTrace();
				}
				
				failedToConnectSetupBox();
			}
		}

		public void cancel() {
			cleanupSetupBoxSocket();
		}
	}
	
	/**
	 * Sends the CCS data to the remote device, and reads the
	 * response from the remote device, using an asynchronous thread.
	 */
	private class SendReceiveThread extends Thread {
		
		@Override
		public void run() {

			try {
				logSocket(socket, "before getOutputStream");
				
				if (socket == null) {
					cleanupSetupBoxSocket();
					notifySendFailed();
					
					return;
				}
				
				OutputStream os = socket.getOutputStream();
				logSocket(socket, "after getOutputStream");

				os.write(ccsData);
				logSocket(socket, "after writing to OutputStream");
			}
			catch (IOException e) {
				e.printStackTrace();
				
				cleanupSetupBoxSocket();
				
				notifySendFailed();
				
				return;
			}

			// Success is reported once the write returns, before any response is read.
			notifySendSuccessful();
			
			try {
				InputStream is = socket.getInputStream();
				// A single read of at most 1024 bytes, so a longer or split response arrives only
				// in part. A -1 end-of-stream value is passed on unchanged.
				byte[] responseBuffer = new byte[1024];
				int bytesReceived = is.read(responseBuffer);
				
				notifyReceivedData(responseBuffer, bytesReceived);
			} catch (IOException e) {
				e.printStackTrace();
				
				cleanupSetupBoxSocket();
				
				notifyReceiveDataFailed();
			}
		}

	}

	/**
	 * Closes the socket without notifying any delegate.
	 */
	public void cancel() {
		cleanupSetupBoxSocket();
	}	
	
}
