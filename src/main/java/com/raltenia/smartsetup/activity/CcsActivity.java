/*
 * Settings screen for the cycle computer: unit, language, and for up to two bikes the wheel size,
 * distance and riding time. All values live in the ccs part of the Config singleton. Every
 * listener writes its change there at once and calls saveConfig. refreshView copies Config back
 * into the widgets after a load, a unit change, a clear or a return from the wheel size picker.
 * The text watchers are attached before refreshView runs, so its setText calls pass through them
 * and write the shown values back to Config.
 */
package com.raltenia.smartsetup.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.raltenia.smartsetup.Constants;
import com.raltenia.smartsetup.TrackedSmartSetupActivity;
import com.raltenia.smartsetup.config.BikeSettings;
import com.raltenia.smartsetup.config.Config;
import com.raltenia.smartsetup.config.Language;
import com.raltenia.smartsetup.config.Unit;
import com.raltenia.smartsetup.helper.StringUtil;
import com.raltenia.smartsetup.helper.Util;
import com.raltenia.smartsetuplibrary.R;

public class CcsActivity extends TrackedSmartSetupActivity {
	private Spinner unitSpinner;
	private Spinner languageSpinner;
	private TextView bike1WheelSize;
	private TextView bike2WheelSize;
	private EditText bike1DistanceEditText;
	private EditText bike2DistanceEditText;
	private TextView bike1DistanceUnit;
	private TextView bike2DistanceUnit;
	private EditText bike1HourEditText;
	private EditText bike2HourEditText;
	private EditText bike1MinuteEditText;
	private EditText bike2MinuteEditText;
	private Switch bike2EnableSwitch;
	private LinearLayout bike2ViewGroup;
	private Button clearBike1Button;
	private Button clearBike2Button;
	/**
	 * Passed to startActivityForResult in onSelectWheelSize and matched again in onActivityResult.
	 */
	public static final int REQUEST_CHANGE_WHEEL_SIZE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cycle_computer_settings);

		// Views must be looked up before any listener is attached, and listeners before
		// refreshView, which relies on them being in place.
		getFieldsInView();
		addUnitSpinnerListener();
		addLanguageSpinnerListener();
		addDistanceEditFieldListener();
		addTimeEditFieldListener();
		addSwitchListener();
		adjustEditFieldKeyboardNextAction();
		refreshView();
		hideShowView();
	}
	
	private void hideShowView() {
		// The clear buttons only appear in shopkeeper mode.
		if(Config.getInstance().isShopkeeperMode()) {
			clearBike1Button.setVisibility(View.VISIBLE);
			clearBike2Button.setVisibility(View.VISIBLE);
		} else {
			clearBike1Button.setVisibility(View.GONE);
			clearBike2Button.setVisibility(View.GONE);
		}
	}

	private void getFieldsInView() {
		this.unitSpinner = (Spinner) findViewById(R.id.unitSpinner);
		this.languageSpinner = (Spinner) findViewById(R.id.languageSpinner);
		this.bike1WheelSize = (TextView) findViewById(R.id.bike1WheelSize);
		this.bike2WheelSize = (TextView) findViewById(R.id.bike2WheelSize);
		this.bike1DistanceEditText = (EditText) findViewById(R.id.bike1DistanceEditText);
		this.bike2DistanceEditText = (EditText) findViewById(R.id.bike2DistanceEditText);
		this.bike1DistanceUnit = (TextView) findViewById(R.id.bike1DistanceUnit);
		this.bike2DistanceUnit = (TextView) findViewById(R.id.bike2DistanceUnit);
		this.bike1HourEditText = (EditText) findViewById(R.id.bike1HourEditText);
		this.bike2HourEditText = (EditText) findViewById(R.id.bike2HourEditText);
		this.bike1MinuteEditText = (EditText) findViewById(R.id.bike1MinuteEditText);
		this.bike2MinuteEditText = (EditText) findViewById(R.id.bike2MinuteEditText);
		this.bike2EnableSwitch = (Switch) findViewById(R.id.bike2EnableSwitch);
		this.bike2ViewGroup = (LinearLayout) findViewById(R.id.bike2ViewGroup);
		this.clearBike1Button = (Button) findViewById(R.id.clearBike1Button);
		this.clearBike2Button = (Button) findViewById(R.id.clearBike2Button);
	}

	private void addUnitSpinnerListener() {
		unitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				// The spinner position is used as the unit code, and refreshView selects by
				// getCode, so the spinner's item order must match the codes; an unknown position
				// changes nothing.
				Unit selectedUnit = Unit.findByCode(pos);
				if (selectedUnit == null)
					return;

				Config config = Config.getInstance();
				config.getCcs().setUnit(selectedUnit);
				config.saveConfig();
				// Refreshing redisplays each distance and its label in the newly chosen unit.
				refreshView();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
	}

	private void addLanguageSpinnerListener() {
		languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				// Same position-as-code rule as the unit spinner; no refresh is needed because
				// nothing else on screen depends on language.
				Language selectedLanguage = Language.findByCode(pos);
				if (selectedLanguage == null)
					return;

				Config config = Config.getInstance();
				config.getCcs().setLanguage(selectedLanguage);
				config.saveConfig();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
	}

	/**
	 * The bike index, 0 or 1, travels to WheelSizesActivity as an extra; the chosen size is read
	 * back from Config by refreshView in onActivityResult.
	 */
	public void onSelectWheelSize(int bikeIndex) {
		Intent intent = new Intent(this, WheelSizesActivity.class);
		intent.putExtra(Constants.BIKE_INDEX, bikeIndex);
		startActivityForResult(intent, REQUEST_CHANGE_WHEEL_SIZE);
	}

	public void onSelectBike1WheelSize(View v) {
		onSelectWheelSize(0);
	}

	public void onSelectBike2WheelSize(View v) {
		onSelectWheelSize(1);
	}

	private void addDistanceEditFieldListener() {
		// Each watcher is bound to one bike index and its own field, so both fields share the same
		// validation code.
		bike1DistanceEditText.addTextChangedListener(new DistanceEditFieldTextWatcher(0, bike1DistanceEditText));
		bike2DistanceEditText.addTextChangedListener(new DistanceEditFieldTextWatcher(1, bike2DistanceEditText));
	}
	
	private void addTimeEditFieldListener() {
		// Only the hour fields get a watcher; the minute field is read alongside whenever the hour
		// text changes.
		bike1HourEditText.addTextChangedListener(new TimeEditFieldTextWatcher(0, bike1HourEditText, bike1MinuteEditText));
		bike2HourEditText.addTextChangedListener(new TimeEditFieldTextWatcher(1, bike2HourEditText, bike2MinuteEditText));
	}

	private void addSwitchListener() {
		bike2EnableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Config config = Config.getInstance();
				// The new state is saved before refreshView, because refreshView reads it to show
				// or hide the bike 2 group; calling setChecked with the same value does not fire
				// this listener again.
				config.getCcs().setBike2Enabled(isChecked);
				config.saveConfig();
				adjustEditFieldKeyboardNextAction();
				refreshView();
			}
		});
	}

	/**
	 * With bike 2 shown, the keyboard on bike 1's hour field offers Next to move on; otherwise it
	 * offers Done.
	 */
	private void adjustEditFieldKeyboardNextAction() {
		Config config = Config.getInstance();
		bike1HourEditText.setImeOptions(config.getCcs().isBike2Enabled() ? EditorInfo.IME_ACTION_NEXT : EditorInfo.IME_ACTION_DONE);
	}

	/**
	 * distanceKm is always kilometres; any conversion from miles is done by the caller.
	 */
	private void updateBikeDistance(int bikeIndex, int distanceKm) {
		Config config = Config.getInstance();
		BikeSettings bikeSettings = config.getCcs().getBikeSettings(bikeIndex);
		bikeSettings.setDistanceKm(distanceKm);

		config.saveConfig();
	}
	
	private void updateBikeTime(int bikeIndex, int timeMinute) {
		Config config = Config.getInstance();
		BikeSettings bikeSettings = config.getCcs().getBikeSettings(bikeIndex);
		bikeSettings.setTimeMinute(timeMinute);

		config.saveConfig();
	}

	public void onClickClearBike1(View v) {
		clearBikeSettings(0);
		refreshView();
	}

	public void onClickClearBike2(View v) {
		clearBikeSettings(1);
		refreshView();
	}

	/**
	 * Resets the chosen bike's settings and saves; the caller's refreshView then shows the cleared
	 * values.
	 */
	private void clearBikeSettings(int bikeIndex) {
		Config config = Config.getInstance();
		BikeSettings bikeSettings = config.getCcs().getBikeSettings(bikeIndex);
		bikeSettings.clear();
		config.saveConfig();
	}

	/**
	 * Bike 2 fields are only filled while bike 2 is enabled; otherwise the whole group is hidden
	 * and left as is.
	 */
	private void refreshView() {
		Config config = Config.getInstance();

		unitSpinner.setSelection(config.getCcs().getUnit().getCode());
		languageSpinner.setSelection(config.getCcs().getLanguage().getCode());

		setBikeSettingsViews(0, bike1WheelSize, bike1DistanceEditText, bike1DistanceUnit, bike1HourEditText, bike1MinuteEditText);

		if (Config.getInstance().getCcs().isBike2Enabled()) {
			bike2EnableSwitch.setChecked(true);
			bike2ViewGroup.setVisibility(View.VISIBLE);
			setBikeSettingsViews(1, bike2WheelSize, bike2DistanceEditText, bike2DistanceUnit, bike2HourEditText, bike2MinuteEditText);
		} else {
			bike2EnableSwitch.setChecked(false);
			bike2ViewGroup.setVisibility(View.GONE);
		}
	}

	private void setBikeSettingsViews(int bikeIndex, TextView wheelSize, EditText distanceEditText, TextView distanceUnit, EditText hourEditText, EditText minuteEditText) {
		Config config = Config.getInstance();
		BikeSettings bikeSettings = config.getCcs().getBikeSettings(bikeIndex);

		// An empty wheel size spec is shown as "-".
		wheelSize.setText(StringUtil.isEmpty(bikeSettings.getWheelSizeSpec()) ? "-" : bikeSettings.getWheelSizeSpec());

		int distance;
		String unit;
		if (config.getCcs().isMetric()) {
			distance = bikeSettings.getDistanceKm();
			unit = getResources().getString(R.string.KILOMETRE);
		} else {
			// km to miles, rounded
			distance = (int) (bikeSettings.getDistanceKm() * Constants.KM_2_MI + 0.5);
			unit = getResources().getString(R.string.MILE);
		}
		distanceEditText.setText(String.format("%d", distance));
		distanceUnit.setText(unit);
		
		// Only the hour part is shown. For example, 135 stored minutes gives 2 hours. The minute
		// part goes to the hidden minute field first, so that the hour field's watcher keeps it.
		int hours = bikeSettings.getTimeMinute() / 60;
		int minute = bikeSettings.getTimeMinute() % 60;
		minuteEditText.setText(String.format("%d", minute));
		hourEditText.setText(String.format("%d", hours));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other request codes are ignored.
		switch (requestCode) {
		case REQUEST_CHANGE_WHEEL_SIZE:
			refreshView();

			// Every return from the picker refreshes the view. RESULT_INVALID_CIRCUMFERENCE also
			// shows the invalid circumference message.
			if (resultCode == WheelSizesActivity.RESULT_INVALID_CIRCUMFERENCE)
				Util.showInvalidCircumferenceMessage(this);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Watches one distance field and keeps the text from before each edit, so an out-of-range
	 * entry can be put back.
	 */
	private class DistanceEditFieldTextWatcher implements TextWatcher {
		private int bikeIndex;
		private EditText et;
		private CharSequence saveBeforeValue;

		private DistanceEditFieldTextWatcher(int bikeIndex, EditText et) {
			this.bikeIndex = bikeIndex;
			this.et = et;
		}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			// Stored as a String copy, because the same buffer is modified after this call.
			this.saveBeforeValue = s.toString();
		}

		@Override
		public void afterTextChanged(Editable s) {
			validateAndUpdateBikeDistance(bikeIndex, et, saveBeforeValue);
		}		
	}
	
	private class TimeEditFieldTextWatcher implements TextWatcher {
		private int bikeIndex;
		private EditText hourEditText;
		private EditText minuteEditText;

		private TimeEditFieldTextWatcher(int bikeIndex, EditText hourEditText, EditText minuteEditText) {
			this.bikeIndex = bikeIndex;
			this.hourEditText = hourEditText;
			this.minuteEditText = minuteEditText;
		}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			validateAndUpdateBikeTime(bikeIndex, hourEditText, minuteEditText);
		}		
	}
	
	/**
	 * Reads the field, converts it to km when the unit is imperial, and saves it unless it exceeds
	 * MAX_KMS. An empty field saves 0. Text that is not a number, or too large for an int, throws
	 * NumberFormatException and nothing is saved.
	 */
	private void validateAndUpdateBikeDistance(int bikeIndex, EditText et, CharSequence saveBeforeValue) {
		String s = et.getText().toString().trim();

		try {
			int distance;
			if (s.length() == 0)
				distance = 0;
			else
				distance = Integer.parseInt(s);

			int distanceKm;
			// The stored value is needed to tell whether the field still shows what refreshView
			// put there.
			int storedKm = Config.getInstance().getCcs().getBikeSettings(bikeIndex).getDistanceKm();
			if (Config.getInstance().getCcs().isMetric())
				distanceKm = distance;
			else if ((int) (storedKm * Constants.KM_2_MI + 0.5) == distance)
				// the stored km as refreshView shows it in miles: kept, not rounded again
				distanceKm = storedKm;
			else
				// miles to km, rounded
				distanceKm = (int) (distance * Constants.MI_2_KM + 0.5);

			// Setting the old text fires this watcher again; the restored value is then within
			// range and is saved.
			if (distanceKm > Constants.MAX_KMS) {
				Util.popupAlertWithCancel(this, R.string.MSG_ODOMETER_TOO_HIGH);
				et.setText(saveBeforeValue);
			} else {
				updateBikeDistance(bikeIndex, distanceKm);
			}
		} catch (NumberFormatException nfe) {
		}
	}
	
	/**
	 * Time is stored in minutes as hours*60 + minutes. For example, 3 hours is saved as 180. An
	 * empty hour or minute field counts as 0, and non-numeric text leaves the stored time unchanged.
	 */
	private void validateAndUpdateBikeTime(int bikeIndex, EditText hourEditText, EditText minuteEditText) {
		int hours = 0;
		int minutes = 0;

		try {
			String hourText = hourEditText.getText().toString().trim();
			if (hourText.length() == 0)
				hours = 0;
			else
				hours = Integer.parseInt(hourText);

			String minuteText = minuteEditText.getText().toString().trim();
			if (minuteText.length() == 0)
				minutes = 0;
			else
				minutes = Integer.parseInt(minuteText);

			if (minutes >= 60) {
				int hoursFromMinute = minutes/60;
				int minutesLeft = minutes%60;
				hours += hoursFromMinute;
				
				if (hours > Constants.MAX_HOURS) {
					hours = Constants.MAX_HOURS;
				}
				hourEditText.setText(Integer.toString(hours));
			}
			updateBikeTime(bikeIndex, (hours*60 + minutes));

		} catch (NumberFormatException nfe) {
		}
	}
	
	private void dismissKeyboard(View v) { // hide keyboard
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
}
