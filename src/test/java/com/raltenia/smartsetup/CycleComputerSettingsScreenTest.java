/*
 * Drives the cycle computer settings screen from the main screen and checks what each input writes
 * into the shared Config singleton's cycle computer settings. Each test starts from a fresh
 * process and launch, opens the screen by tapping its main-screen cell, changes views, then reads
 * back either the bike settings or the views. Values are stored in kilometres and minutes whatever
 * unit is shown, so the tests check both the stored number and the displayed one.
 */
package com.raltenia.smartsetup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.raltenia.smartsetup.activity.WheelSizesActivity;
import com.raltenia.smartsetup.config.BikeSettings;
import com.raltenia.smartsetup.config.Config;
import com.raltenia.smartsetup.config.Language;
import com.raltenia.smartsetup.config.Unit;
import com.raltenia.smartsetuplibrary.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CycleComputerSettingsScreenTest {

    private Activity main;

    @Before
    public void setUp() throws Exception {
        App.restartProcess();
        main = App.launch();
        // Consumes the screen that the launch itself started, so that startNext in open() returns
        // the settings screen and not that one.
        shadowOf(main).getNextStartedActivity();
        // Fixed to metric so the screen starts with kilometre texts whatever an earlier run saved.
        Config.getInstance().getCcs().setUnit(Unit.METRIC);
    }

    /**
     * Each call taps the cell again and starts a new settings screen, so changes made to Config
     * before the call show on it.
     */
    private Activity open() throws Exception {
        App.tap(main, "2. Cycle computer settings");
        return App.startNext(main);
    }

    private static BikeSettings bike(int index) {
        return Config.getInstance().getCcs().getBikeSettings(index);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
        App.idle();
    }

    @Test
    public void theSpinnersShowUnitsAndLanguagesAndSaveTheChoice() throws Exception {
        Activity ccs = open();
        Spinner units = (Spinner) ccs.findViewById(R.id.unitSpinner);
        Spinner languages = (Spinner) ccs.findViewById(R.id.languageSpinner);
        // Spinner positions equal the enums' codes, so both an item and a selection are reached
        // through getCode().
        assertEquals("Imperial (miles)", units.getAdapter().getItem(Unit.IMPERIAL.getCode()));
        assertEquals("Nederlands", languages.getAdapter().getItem(Language.DUTCH.getCode()));

        units.setSelection(Unit.IMPERIAL.getCode());
        App.idle();
        languages.setSelection(Language.DUTCH.getCode());
        App.idle();
        assertEquals(Unit.IMPERIAL, Config.getInstance().getCcs().getUnit());
        assertEquals(Language.DUTCH, Config.getInstance().getCcs().getLanguage());
        assertEquals("mi", text(ccs, R.id.bike1DistanceUnit));
    }

    @Test
    public void distanceAndHoursAreSavedInKilometresOrMiles() throws Exception {
        // 135 minutes is 2 h 15 min: the hour field shows only the whole hours, 2, and typing 5
        // stores 5 × 60 + 15 = 315, so the spare minutes survive.
        bike(0).setTimeMinute(135);
        Activity ccs = open();
        assertEquals("2", text(ccs, R.id.bike1HourEditText));
        assertEquals("showing the hours keeps the minutes", 135, bike(0).getTimeMinute());
        type(ccs, R.id.bike1DistanceEditText, "1000");
        type(ccs, R.id.bike1HourEditText, "5");
        assertEquals(1000, bike(0).getDistanceKm());
        assertEquals(315, bike(0).getTimeMinute());
        assertEquals("km", text(ccs, R.id.bike1DistanceUnit));

        ((Spinner) ccs.findViewById(R.id.unitSpinner)).setSelection(Unit.IMPERIAL.getCode());
        App.idle();
        // 1000 km shown in miles is 1000 / 1.609 ≈ 621.4, shown as 621, while the stored 1000
        // stays; typing 100 miles then stores 161 km (160.9 rounded), and 62136 miles stores 99998
        // km.
        assertEquals("621", text(ccs, R.id.bike1DistanceEditText));
        assertEquals("showing miles keeps the kilometres", 1000, bike(0).getDistanceKm());
        type(ccs, R.id.bike1DistanceEditText, "100");
        assertEquals(161, bike(0).getDistanceKm());
        type(ccs, R.id.bike1DistanceEditText, "62136");
        assertEquals(99998, bike(0).getDistanceKm());
    }

    @Test
    public void aDistanceOverTheLimitIsReportedAndPutBack() throws Exception {
        Activity ccs = open();
        // The first value, at the limit, is accepted; 100000 is over it, so a dialog opens and
        // both the field and the stored value go back to 99999.
        type(ccs, R.id.bike1DistanceEditText, "99999");
        type(ccs, R.id.bike1DistanceEditText, "100000");
        assertEquals("The total distance cannot be more than 99999 km (62136 miles).", App.latestDialogMessage());
        assertEquals("99999", text(ccs, R.id.bike1DistanceEditText));
        assertEquals(99999, bike(0).getDistanceKm());
    }

    @Test
    public void bike2sSwitchShowsAndHidesItsFields() throws Exception {
        Activity ccs = open();
        // Bike 2's fields stay hidden until its switch is on; the switch also sets the
        // bike2Enabled flag that the next assertion reads.
        View bike2 = ccs.findViewById(R.id.bike2ViewGroup);
        assertEquals(View.GONE, bike2.getVisibility());
        ((Switch) ccs.findViewById(R.id.bike2EnableSwitch)).setChecked(true);
        assertEquals(View.VISIBLE, bike2.getVisibility());
        assertTrue(Config.getInstance().getCcs().isBike2Enabled());
        type(ccs, R.id.bike2DistanceEditText, "42");
        assertEquals(42, bike(1).getDistanceKm());
        ((Switch) ccs.findViewById(R.id.bike2EnableSwitch)).setChecked(false);
        assertEquals(View.GONE, bike2.getVisibility());
    }

    @Test
    public void theClearButtonsShowOnlyInShopkeeperModeAndClearTheirBike() throws Exception {
        Activity ccs = open();
        assertEquals(View.GONE, ccs.findViewById(R.id.clearBike1Button).getVisibility());

        // Shopkeeper mode is changed after the first screen was built, so a new screen is opened
        // to see the clear buttons.
        Config.getInstance().setShopkeeperMode(true);
        bike(1).setWheelSizeSpec("26 x 1.95  (50-559)");
        bike(1).setDistanceKm(500);
        ccs = open();
        assertEquals(View.VISIBLE, ccs.findViewById(R.id.clearBike2Button).getVisibility());
        // Clearing bike 2 empties its wheel size text and zeroes its distance.
        ccs.findViewById(R.id.clearBike2Button).performClick();
        assertEquals("", bike(1).getWheelSizeSpec());
        assertEquals(0, bike(1).getDistanceKm());
    }

    @Test
    public void theWheelSizeCellsOpenTheirBikesWheelSizesAndAnInvalidCircumferenceIsReported() throws Exception {
        Config.getInstance().getCcs().setBike2Enabled(true);
        Activity ccs = open();
        ((View) ccs.findViewById(R.id.bike2WheelSize).getParent()).performClick();
        Intent wheelSizes = shadowOf(ccs).getNextStartedActivity();
        assertEquals(WheelSizesActivity.class.getName(), wheelSizes.getComponent().getClassName());
        assertEquals(1, wheelSizes.getIntExtra("bikeIndex", -1));

        // The first view reading "-" is bike 1's wheel size, so the picker it opens gets index 0.
        App.tap(ccs, "-");
        Activity picker = App.startNext(ccs);
        assertEquals(0, picker.getIntent().getIntExtra("bikeIndex", -1));
        ((EditText) picker.findViewById(R.id.customSizeEditText)).setText("900");
        picker.onBackPressed();
        App.finishInto(picker, ccs);
        assertEquals("Please enter a circumference from 950 to 2400 mm.", App.latestDialogMessage());
    }
}
