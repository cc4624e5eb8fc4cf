/*
 * Dialog screen that runs one Bluetooth job with the setup box and reports the result to the
 * caller. The job is pair, connect, pair then connect, or send the cycle computer settings and
 * wait for the box's reply, chosen by the request code extra in onCreate. BTService reports
 * progress through the delegate callbacks, and view updates are posted with runOnUiThread. The
 * action field records the running job so cancel can stop the matching BTService operation; it is
 * reset to NO_ACTION once a job ends. Results are RESULT_OK or RESULT_CANCELED.
 */
package com.raltenia.smartsetup.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.raltenia.smartsetup.Constants;
import com.raltenia.smartsetup.SmartSetupActivity;
import com.raltenia.smartsetup.bluetooth.BTService;
import com.raltenia.smartsetup.bluetooth.ConnectDelegate;
import com.raltenia.smartsetup.bluetooth.PairDelegate;
import com.raltenia.smartsetup.bluetooth.UpdateCycleComputerDelegate;
import com.raltenia.smartsetup.communicate.SendReceiveErrorCode;
import com.raltenia.smartsetup.communicate.SetupBoxResponse;
import com.raltenia.smartsetup.communicate.SetupBoxResultCode;
import com.raltenia.smartsetup.config.Config;
import com.raltenia.smartsetup.helper.TrackerHelper;
import com.raltenia.smartsetuplibrary.R;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class CommunicateActivity extends SmartSetupActivity implements PairDelegate, ConnectDelegate, UpdateCycleComputerDelegate {
	private Button cancelButton;
	private TextView communicateStatusText;
	private ProgressBar communicateProgressBar;

	private BTService btService = BTService.getInstance();
	private int requestCode = Constants.NO_REQUEST;
	/**
	 * Tells cancelCommunicate which BTService operation to stop.
	 */
	public enum Action { PAIR_ACTION, CONNECT_ACTION, UPDATE_CC_ACTION, NO_ACTION };
	private Action action = Action.NO_ACTION;
	private static enum SendReceiveState{ WAITING_TO_SEND_DATA, SENDING_DATA, WAITING_TO_RECEIVE_DATA, FINISHED_RECEIVING_DATA, NO_STATE };
	private SendReceiveState sendReceiveState = SendReceiveState.NO_STATE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.communicate);
		// Taps outside the dialog do not close it, so a running job can only be ended through the
		// cancel button or Back.
		setFinishOnTouchOutside(false);

		getFieldsInView();
		addViewListeners();

		// The starting Intent must carry EXTRA_COMMUNICATE_REQUEST as an Integer.
		this.requestCode = (Integer) getIntent().getExtras().get(Constants.EXTRA_COMMUNICATE_REQUEST);

		// Any other request starts nothing.
		switch (requestCode) {
		case Constants.REQUEST_PAIR:
		{
			pair();
			break;
		}
		case Constants.REQUEST_CONNECT:
		{
			connect();
			break;
		}
		case Constants.REQUEST_SEARCH_CONNECT:
		{
			searchAndConnect();
			break;
		}
		case Constants.REQUEST_UPDATE_CC:
		{
			updateCycleComputer();
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Back cancels the running job as the cancel button does, before the screen closes.
	 */
	@Override
	public void onBackPressed() {
		cancelCommunicate(0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();    
	}

	public void pair() {
		// action is set before the BTService call so a cancel during the search stops the pairing.
		this.action = Action.PAIR_ACTION;
		updateStatusText("pair", R.string.SEARCHING_SETUP_BOX, true, true);
		btService.pair(this);
		trackEvent("start pair");
	}

	/**
	 * Connects to the setup box UUID that didPair saved in Config. An IOException is shown like
	 * any other connect failure, and the start event is tracked either way.
	 */
	public void connect() {
		this.action = Action.CONNECT_ACTION;
		updateStatusText("connect", R.string.CONNECTING_SETUP_BOX, true, true);
		try {
			String setupBoxUuid = Config.getInstance().getPairedSetupBoxUuid();
			btService.connect(setupBoxUuid, this);
		} catch (IOException e) {
			e.printStackTrace();
			failedToConnect(R.string.MSG_UNABLE_TO_CONNECT_TO_SETUP_BOX);
		}
		trackEvent("start connect");
	}

	/**
	 * Only pairing starts here; didPair sees REQUEST_SEARCH_CONNECT and goes on to connect.
	 */
	public void searchAndConnect() {
		pair();
	}

	/**
	 * The cancel button is hidden while sending. The settings are read from Config and sent after
	 * a 1000 ms delay on the Timer's thread, not the UI thread.
	 */
	public void updateCycleComputer() {
		this.action = Action.UPDATE_CC_ACTION;
		sendReceiveState = SendReceiveState.WAITING_TO_SEND_DATA;
		updateStatusText("updateCycleComputer", R.string.SENDING_TO_SETUP_BOX, true, false);
		new Timer().schedule(new TimerTask() {
			@Override
			public void run() {
				try {
					byte[] data = Config.getInstance().getCcs().getBinaryData();
					sendReceiveState = SendReceiveState.SENDING_DATA;
					btService.send(data, CommunicateActivity.this);

				} catch (IOException e) {
					e.printStackTrace();
					failedToSendData();
				}
			}

		}, 1000);
	}

	private void getFieldsInView() {
		this.cancelButton = (Button) findViewById(R.id.cancelButton);
		this.communicateStatusText = (TextView) findViewById(R.id.communicateStatusText);
		this.communicateProgressBar = (ProgressBar) findViewById(R.id.communicateProgressBar);
	}

	private void addViewListeners() {
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelCommunicate(0);
			}
		});
	}

	/**
	 * After a job ends, action is NO_ACTION, so the same button (relabelled OK on success) only
	 * closes the screen and keeps the result already set.
	 */
	private void cancelCommunicate(int resultCode) {
		switch (action) {
		case PAIR_ACTION:
			btService.cancelPair(); 
			trackEvent("cancel pair");
			break;
		case CONNECT_ACTION:
			btService.cancelConnect();
			trackEvent("cancel connect");
			break;
		case UPDATE_CC_ACTION:
			btService.cancelSendReceive();
			trackEvent("cancel update Cycle Computer");
			break;
		default:
			break;
		}

		finish();
	}

	@Override
	public void didPair(String deviceUuid, String deviceName) {
		trackEvent("pair successful");
		Config config = Config.getInstance();
		config.setPairedSetupBoxUuid(deviceUuid);
		config.setPairedSetupBoxName(deviceName);
		config.saveConfig();

		// search-and-connect request: go on to connect after pairing
		if (requestCode == Constants.REQUEST_SEARCH_CONNECT) {
			// connect updates views, so it is posted to the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					connect();
				}
			});            
		} else {
			setResult(RESULT_OK);
			finish();
			action = Action.NO_ACTION;
		}
	}

	@Override
	public void failedToPair(int messageId) {
		trackEvent("pair failed");
		showErrorStatus(messageId);
	}

	@Override
	public void didConnect(String deviceName) {
		setResult(RESULT_OK);
		finish();
		action = Action.NO_ACTION;
		trackEvent("connect successful");
	}

	@Override
	public void failedToConnect(int messageId) {
		showErrorStatus(messageId);
		trackEvent("connect failed");
	}

	@Override
	public void didSendData() {
		sendReceiveState = SendReceiveState.WAITING_TO_RECEIVE_DATA;

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				updateStatusText("didSendData", R.string.WAITING_RESPONSE_FROM_SETUP_BOX, true, false);
			}
		});
		trackEvent("send successful");
	}

	@Override
	public void failedToSendData() {
		showErrorStatus(SendReceiveErrorCode.ERROR_SENDING_DATA_TO_SETUP_BOX);
		setResult(RESULT_CANCELED);
		trackEvent("send failed");
	}

	@Override
	public void didReceiveData(byte[] data, int bytesReceived) {
		// Success needs both a successful transfer error code and the box's
		// UDPATE_CYCLE_COMPUTER_SUCCESSFUL result; otherwise the box's result message is shown, or
		// the transfer error if the transfer itself failed.
		SetupBoxResponse response = new SetupBoxResponse(data, bytesReceived);

		if (response.getErrorCode() == SendReceiveErrorCode.SEND_RECEIVE_SUCCESSFUL) {
			if (response.getResultCode() == SetupBoxResultCode.UDPATE_CYCLE_COMPUTER_SUCCESSFUL) {
				showSuccessfulStatus(response.getResultCode());
				trackEvent("receive data successful");
			} else {
				showErrorStatus(response.getResultCode());
				trackEvent("receive data error");
			}
		} else {
			showErrorStatus(response.getErrorCode());
			trackEvent("receive data error");
		}
	}

	@Override
	public void failedToReceiveData() {
		showErrorStatus(SendReceiveErrorCode.TIMEOUT_RECEIVING_RESPONSE);
		trackEvent("receive data timeout");
	}

	private void showErrorStatus(SetupBoxResultCode resultCode) {
		showErrorStatus(resultCode.getMessageId());
	}

	private void showErrorStatus(SendReceiveErrorCode errorCode) {
		showErrorStatus(errorCode.getMessageId());
	}

	/**
	 * The views are updated on the UI thread, while action and the result are set at once on the
	 * calling thread; the screen stays open until the user closes it.
	 */
	private void showErrorStatus(final int messageId) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				updateStatusText("showErrorStatus", messageId, false, true);
			}
		});
		action = Action.NO_ACTION;
		setResult(RESULT_CANCELED);
	}

	/**
	 * Turns the cancel button into a green OK button; pressing it goes through cancelCommunicate,
	 * which with NO_ACTION only finishes and keeps RESULT_OK.
	 */
	private void showSuccessfulStatus(final SetupBoxResultCode resultCode) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				updateStatusText("showSuccessfulStatus", resultCode.getMessageId(), false, true);
				cancelButton.setText(getResources().getString(R.string.OK));
				cancelButton.setBackgroundColor(getResources().getColor(android.R.color.holo_green_dark));
			}
		});
		action = Action.NO_ACTION;
		setResult(RESULT_OK);
	}

	/**
	 * Touches views, so it must run on the UI thread; callers on other threads go through
	 * runOnUiThread.
	 */
	private void updateStatusText(String caller, int messageId, boolean showActivityIndicator, boolean showCancelButton) {
		String s = getResources().getString(messageId);
		communicateStatusText.setText(s);
		communicateProgressBar.setVisibility(showActivityIndicator ? View.VISIBLE : View.GONE);
		cancelButton.setVisibility(showCancelButton ? View.VISIBLE : View.GONE);
	}

	private void trackEvent(String eventName) {
		// Each event is tagged with the current mode from Config.
		TrackerHelper.trackEvent(this, eventName, Config.getInstance().getCurrentMode(), null, 0L);
	}
	
}
