package com.raltenia.smartsetup.activity;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.raltenia.smartsetup.Constants;
import com.raltenia.smartsetup.TrackedSmartSetupActivity;
import com.raltenia.smartsetup.config.BikeSettings;
import com.raltenia.smartsetup.config.Config;
import com.raltenia.smartsetup.config.TyreGroup;
import com.raltenia.smartsetup.config.TyreSizeLoader;
import com.raltenia.smartsetup.config.TyreSpecification;
import com.raltenia.smartsetup.helper.StringUtil;
import com.raltenia.smartsetup.helper.Util;
import com.raltenia.smartsetuplibrary.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the wheel sizes from TyreSizeLoader as standalone radio buttons, plus one
 * custom-circumference entry, for the bike at "bikeIndex". The choice is saved to that bike's
 * settings when the screen is paused.
 */
public class WheelSizesActivity extends TrackedSmartSetupActivity {

    //**************************************************************************************************
    private int bikeIndex;
    private EditText customSizeEditText;
    private RadioButton customSizeRadioButton;
    /**
     * The buttons sit in separate cells rather than one RadioGroup, so this list is what enforces
     * a single selection. It is in display order with the custom button last.
     */
    private List<RadioButton> radioButtons = new ArrayList<RadioButton>();

    public static final boolean CUSTOM_SIZE_INPUT_AT_BOTTOM = false;
    //used in calls to setResult:
    public static final int RESULT_INVALID_CIRCUMFERENCE = -2;

    //**************************************************************************************************
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The launching intent must carry an Integer extra "bikeIndex". Without extras, or without
        // that key, this line throws.
        bikeIndex = (Integer) getIntent().getExtras().get(Constants.BIKE_INDEX);

        setContentView(R.layout.wheel_sizes);

        // The popular sizes are refreshed before the group list is read, so the list built below
        // includes them.
        TyreSizeLoader.getInstance().refreshPopularWheelSizes();

        List<TyreGroup> tyreGroupList = TyreSizeLoader.getInstance().getTyreGroupList();
        LinearLayout wheelSizesLayout = (LinearLayout)findViewById(R.id.wheelSizesLayout);
        for (TyreGroup tyreGroup : tyreGroupList) {
            addWheelSizeSectionHeader(wheelSizesLayout, tyreGroup);
            for (TyreSpecification tyreSpecification : tyreGroup.getTyreSpecificationList()) {
                addOneWheelSize(wheelSizesLayout, tyreSpecification);
            }
        }

        // The custom button is added after all standard ones, so it is always last in
        // radioButtons.
        addCustomWheelSize();

        preSelectRadioButton();
    }

    //**************************************************************************************************
    private void preSelectRadioButton(){
        final ScrollView sv = (ScrollView) findViewById(R.id.wheelSizesScrollView);
        Config config = Config.getInstance();
        BikeSettings bikeSettings = config.getCcs().getBikeSettings(bikeIndex);
        String group = bikeSettings.getWheelSizeGroup();
        String spec = bikeSettings.getWheelSizeSpec();
        // Legacy settings, whose spec matches no listed size, fall through to the custom
        // circumference further down.
        if(!StringUtil.isEmpty(group) && !StringUtil.isEmpty(spec)
                && !group.equals(Constants.TYRE_SIZE_GROUP_CUSTOM_CIRCUMFERENCE)){
            boolean found = false;
            for (RadioButton rb : radioButtons){
                final TyreSpecification tagSpec = (TyreSpecification) rb.getTag();
                // A null tag marks the custom-size button, which is never matched by spec.
                if(tagSpec==null){
                    // null will be for the custom size radio button
                } else {
                    // The match is on the spec text only, not the group. If two groups list the
                    // same spec, the first one in display order is selected.
                    if(tagSpec.getSpec().equals(spec)){
                        toggleOnSelectedRadioButton(rb);

                        found = true;
                        // The scroll is posted to the view's queue so it runs after layout, when
                        // getLocationOnScreen returns real positions.
                        final RadioButton selectedRadioButton = rb;

                        //use post(Runnable) so that the next block is run in the UI thread:
                        sv.post(new Runnable() {
                            @Override
                            public void run() {
                                sv.requestChildFocus(selectedRadioButton, selectedRadioButton);

                                //scroll the selected radio button to around the middle of the screen,
                                // if it is below the middle of the screen:
                                int[]rbPositionOnScreen=new int[2];
                                selectedRadioButton.getLocationOnScreen(rbPositionOnScreen);
                                Point screenSize = new Point();
                                getWindowManager().getDefaultDisplay().getSize(screenSize);
                                // Example: a button at y=1500 on a 1920-pixel-high screen gives an
                                // offset of 1500 - 960 = 540, so the view scrolls down 540.
                                // Buttons above the middle give a negative offset and are not
                                // scrolled.
                                int rbOffsetFromMiddleOfScreen = rbPositionOnScreen[1] - screenSize.y / 2;
                                if (rbOffsetFromMiddleOfScreen > 0) {
                                    sv.scrollBy(0, rbOffsetFromMiddleOfScreen);
                                }
                            }
                        });
                        break;
                    }
                }
            }
            if(!found){
                //selected radio button is not on this screen, so assume user has "legacy" wheel size,
                // so switch to the custom wheel size radio button and show the circumference there.
                group = Constants.TYRE_SIZE_GROUP_CUSTOM_CIRCUMFERENCE;
                spec = TyreSpecification.specForCustomCircumference(bikeSettings.getCircumferenceMm());
            }
        }

        // Setting the text fires CustomWheelSizeTextWatcher, which re-selects the custom button
        // and validates without saving.
        if(!StringUtil.isEmpty(group) && group.equals(Constants.TYRE_SIZE_GROUP_CUSTOM_CIRCUMFERENCE)){
            toggleOnSelectedRadioButton(customSizeRadioButton);
            customSizeEditText.setText(String.format("%d", bikeSettings.getCircumferenceMm()));
        }
    }

    //**************************************************************************************************
    private void addWheelSizeSectionHeader(LinearLayout wheelSizesLayout, TyreGroup tyreGroup) {
        LinearLayout sectionHeadingLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.template_section_heading_layout, wheelSizesLayout, false);
        wheelSizesLayout.addView(sectionHeadingLayout);

        TextView sectionHeadingTextView = (TextView) getLayoutInflater().inflate(R.layout.template_section_heading_text, sectionHeadingLayout, false);
        sectionHeadingLayout.addView(sectionHeadingTextView);

        //look up the string resource for the section heading by name, falling back to the group name:
        String headingLabelKey = "TYRE_" + tyreGroup.getGroup().toUpperCase().replaceAll(" ", "_").replaceAll("/", "_");
        // Example: the group "Road / Track" becomes the key "TYRE_ROAD___TRACK". getIdentifier
        // returns 0 when no such string exists, and the raw group name is shown instead.
        int headingLabelId = getResources().getIdentifier(headingLabelKey, "string", getPackageName());
        String heading = (headingLabelId == 0) ? tyreGroup.getGroup() : getResources().getString(headingLabelId);
        sectionHeadingTextView.setText(heading);
    }

    //**************************************************************************************************
    private void addOneWheelSize(LinearLayout wheelSizesLayout, TyreSpecification tyreSpecification) {
        LinearLayout cellLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.template_cell_layout, wheelSizesLayout, false);
        wheelSizesLayout.addView(cellLayout);

        RadioButton radioButton = (RadioButton) getLayoutInflater().inflate(R.layout.template_cell_radio, cellLayout, false);

        radioButton.setText(tyreSpecification.getSpec());
        radioButton.setTextAppearance(this, R.style.CellText);
        // The tag carries the TyreSpecification that preSelectRadioButton and
        // validateAndUpdateCircumference read back. Standard buttons always have a non-null tag.
        radioButton.setTag(tyreSpecification);
        cellLayout.addView(radioButton);
        radioButtons.add(radioButton);

        radioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickRadioButton(view);
            }
        });
    }

    //**************************************************************************************************
    private void addCustomWheelSize() {
        // pick up the custom wheel size radio button added in the layout resource and hook the
        // edit text control so that editing it selects the custom size radio button:
        customSizeRadioButton = (RadioButton) findViewById(R.id.customSizeRadioButton);
        // A null tag is what identifies this button as the custom one everywhere else.
        customSizeRadioButton.setTag(null);
        radioButtons.add(customSizeRadioButton);

        customSizeEditText = (EditText) findViewById(R.id.customSizeEditText);
        customSizeEditText.addTextChangedListener(new CustomWheelSizeTextWatcher(customSizeEditText));

        customSizeEditText.setOnKeyListener(new CustomWheelSizeOnKeyListener());
    }

    //**************************************************************************************************
    private class CustomWheelSizeOnKeyListener implements View.OnKeyListener {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only key-up is handled, so each press acts once.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    // hide virtual keyboard
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Back validates and saves before the activity closes. onBackPressed and
                    // onPause run the same check again.
                    validateAndUpdateCircumference(true);
                }
            }
            // Returning false lets the default handling continue, so Back still closes the
            // activity.
            return false;
        }
    }

    //**************************************************************************************************
    private class CustomWheelSizeTextWatcher implements TextWatcher {
        private EditText et;
        private String saveBeforeValue;

        //**************************************************************************************************
        private CustomWheelSizeTextWatcher(EditText et) {
            this.et = et;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            saveBeforeValue = s.toString();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String newValue = s.toString();
            // Clearing the box, for example when a standard size is picked, does not change the
            // selection.
            if (!StringUtil.isEmpty(newValue)) {
                // if the edit text box has any content, assume the user is editing it,
                // so toggle OFF all the radio buttons EXCEPT the custom wheel size radio button:
                toggleOnSelectedRadioButton(customSizeRadioButton);
            }
            // During typing nothing is saved. This only reports values that can never become
            // valid.
            validateAndUpdateCircumference(false);
        }
    }

    //**************************************************************************************************
    private void setActivityResultCode(int resultCode) {
        setResult(resultCode);
    }

    @Override
    public void onBackPressed() {
        // finish hands the result code to the caller, so it is set before Back finishes.
        validateAndUpdateCircumference(true);
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        // This runs before super.onPause so the bike settings are saved however the screen is
        // left.
        validateAndUpdateCircumference(true);
        super.onPause();
    }

    //**************************************************************************************************
    public void onClickRadioButton(View view) {
        RadioButton rb = (RadioButton) view;
        toggleOnSelectedRadioButton(rb);

        //clear the custom size edit text IF one of the standard radio buttons was selected:
        TyreSpecification tyreSpecification = (TyreSpecification) rb.getTag();
        // Only a standard size clears the box. That clearing fires the watcher with empty text,
        // which leaves the custom button unchecked.
        if (tyreSpecification != null) {
            customSizeEditText.setText(null);
            customSizeEditText.clearFocus();
        }
    }

    //**************************************************************************************************
    private void updateBikeSettings(String group, String spec, int circumferenceMm){
        Config config = Config.getInstance();
        BikeSettings bikeSettings = config.getCcs().getBikeSettings(bikeIndex);
        bikeSettings.setWheelSizeGroup(group);
        bikeSettings.setWheelSizeSpec(spec);
        bikeSettings.setCircumferenceMm(circumferenceMm);
        config.saveConfig();
    }

    //**************************************************************************************************
    private void toggleOnSelectedRadioButton(RadioButton selectedRadioButton) {
        // Every other button is unchecked by hand, because the buttons are not in a RadioGroup.
        if (selectedRadioButton != null) {
            for (RadioButton radioButton : radioButtons) {
                //toggle OFF all radio buttons:
                if (radioButton.isChecked()) {
                    radioButton.setChecked(false);
                }
            }
            //then toggle the selected radio button ON:
            selectedRadioButton.setChecked(true);
        }
    }

    //**************************************************************************************************
    public void onClickCustomSizeEditText(View view) {
    }

    //**************************************************************************************************
    private void validateAndUpdateCircumference(boolean goingBackToActivity) {
        // The result is RESULT_OK here even when no standard button is checked. In that case
        // nothing is saved.
        if (!customSizeRadioButton.isChecked()) {
            //a standard wheel size has been selected; save it when leaving the screen:
            if (goingBackToActivity) {
                // The first checked button with a tag is saved. Settings are written only when
                // leaving the screen.
                for (RadioButton radioButton : radioButtons) {
                    if (radioButton.isChecked()) {
                        TyreSpecification tyreSpecification = (TyreSpecification) radioButton.getTag();
                        if (tyreSpecification != null) {
                            updateBikeSettings(tyreSpecification.getGroup(), tyreSpecification.getSpec(),
                                    tyreSpecification.getCircumference());
                            break;
                        }
                    }
                }
            }
            setActivityResultCode(RESULT_OK);
        } else {
            boolean circumferenceIsValid = true;

            //the radio button for entering a custom wheel size is selected, so do validation of the entered value:
            int circumferenceMm = 0;

            String circumferenceMmString = customSizeEditText.getText().toString().trim();
            // While typing, an empty box is not an error. When leaving, it counts as invalid and
            // nothing is saved.
            if (StringUtil.isEmpty(circumferenceMmString)) {
                //an empty value is allowed while typing, but not when leaving the screen:
                if (goingBackToActivity) {
                    circumferenceIsValid = false;
                }
            } else {
                try {
                    // Valid values run from 950 to 2400 inclusive. A value under 950 may be a
                    // prefix still being typed, such as "21" on the way to "2100", so it fails
                    // only on leaving. A value over 2400 can only grow, so it fails at once.
                    circumferenceMm = Integer.parseInt(circumferenceMmString);
                    //do some (sanity) checking on the value:
                    if (circumferenceMm < Constants.MINIMUM_TYRE_CIRCUMFERENCE) {
                        //a too small value may still be in the middle of being typed, so it is
                        // only an error when leaving the screen:
                        if (goingBackToActivity) {
                            circumferenceIsValid = false;
                        }
                    } else if (circumferenceMm > Constants.MAXIMUM_TYRE_CIRCUMFERENCE) {
                        circumferenceIsValid = false;
                    }
                } catch (NumberFormatException e) {
                    //something invalid entered like a letter:
                    circumferenceIsValid = false;
                }
            }
            // An invalid value is never saved, so the bike keeps its previous wheel size. The
            // caller sees RESULT_INVALID_CIRCUMFERENCE (-2) instead.
            if (!circumferenceIsValid) {
                if (goingBackToActivity) {
                    //indicate that circumference entered was invalid:
                    setActivityResultCode(RESULT_INVALID_CIRCUMFERENCE);
                } else {
                    // This appears on every keystroke that leaves the text invalid, such as a
                    // letter or a value over 2400.
                    Util.showInvalidCircumferenceMessage(this);
                }
                //persist the entered circumference if we are going back and entered value was valid:
            } else if (goingBackToActivity && circumferenceMm > 0) {
                //persist it, as well as the fact that "other" wheel size was chosen
                String spec = String.format("%d mm", circumferenceMm);
                // Example: "2105" is saved with group "circumference", spec "2105 mm" and
                // circumference 2105. That group makes preSelectRadioButton restore the custom
                // entry next time.
                updateBikeSettings(Constants.TYRE_SIZE_GROUP_CUSTOM_CIRCUMFERENCE, spec, circumferenceMm);
                setActivityResultCode(RESULT_OK);
            }
        }
    }

}
