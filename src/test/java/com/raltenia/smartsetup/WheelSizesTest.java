/*
 * Tests the wheel size screen under Robolectric, reached the way a user reaches it from the cycle
 * computer settings. Each test starts the app afresh and launches its start screen, then opens the
 * wheel sizes from bike 1's or bike 2's row. It acts on the screen, leaves it with Back, and
 * checks the result code and what Config then holds for that bike. The tests cover the groups
 * shown, the preselected size, saving on leaving, and the range check on a custom circumference.
 */
package com.raltenia.smartsetup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.RadioButton;

import com.raltenia.smartsetup.activity.WheelSizesActivity;
import com.raltenia.smartsetup.config.BikeSettings;
import com.raltenia.smartsetup.config.Config;
import com.raltenia.smartsetup.config.TyreSizeLoader;
import com.raltenia.smartsetuplibrary.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WheelSizesTest {

    /**
     * Launched anew by setUp for each test; open() starts the settings screen from it.
     */
    private Activity main;
    /**
     * The settings screen opened by the latest open(); leave() finishes into it, so open() must
     * run before leave().
     */
    private Activity ccs;

    @Before
    public void setUp() throws Exception {
        App.restartProcess();
        main = App.launch();
    }

    /** Opens the wheel sizes from the bike's cell in the cycle computer settings. */
    private Activity open(int bikeIndex) throws Exception {
        // Bike 2 is enabled before the settings screen opens, so open(1) can reach bike 2's row as
        // well as bike 1's.
        Config.getInstance().getCcs().setBike2Enabled(true);
        // Drops any activities started earlier, so startNext returns the settings screen that this
        // tap starts.
        shadowOf(main).clearNextStartedActivities();
        App.tap(main, "2. Cycle computer settings");
        ccs = App.startNext(main);
        ((android.view.View) ccs.findViewById(bikeIndex == 0 ? R.id.bike1WheelSize : R.id.bike2WheelSize).getParent()).performClick();
        return App.startNext(ccs);
    }

    /** Leaves the screen with Back and returns its result code. */
    private int leave(Activity wheelSizes) throws Exception {
        // Back comes first; finishInto then hands the screen's result to the settings screen and
        // returns its code.
        wheelSizes.onBackPressed();
        return App.finishInto(wheelSizes, ccs);
    }

    private static BikeSettings bike(int index) {
        return Config.getInstance().getCcs().getBikeSettings(index);
    }

    private static void typeCustom(Activity wheelSizes, String text) {
        ((EditText) wheelSizes.findViewById(R.id.customSizeEditText)).setText(text);
        App.idle();
    }

    @Test
    public void theGroupsShowUnderTheirHeadingsWithPopularSizesFirst() throws Exception {
        // One recorded use puts this size under "Popular sizes". Texts come in screen order, so
        // the size follows its heading at index popular + 1.
        Config.getInstance().addUsageCount("26 inch", "26 x 1.95  (50-559)");
        List<String> shown = App.texts(open(0).getWindow().getDecorView());
        int popular = shown.indexOf("Popular sizes");
        assertEquals("26 x 1.95  (50-559)", shown.get(popular + 1));
        // The first regular group heading comes after the popular section.
        assertTrue(shown.indexOf("16 inch") > popular);
        // Each size shows as its spec, two spaces, then "(width-bsd)"; for example width 54 and
        // bsd 584 give "(54-584)".
        assertEquals("27.5 x 2.10  (54-584)", shown.get(shown.indexOf("650B (27.5 inch)") + 1));
        assertEquals("700 x 23C  (23-622)", shown.get(shown.indexOf("700C") + 1));
    }

    @Test
    public void aGroupWithoutItsHeadingStringShowsItsOwnName() throws Exception {
        // Loads a two-row table. "Road / Track" has no heading string of its own and shows under
        // its raw name.
        new TyreSizeLoader(App.withTyres("group,spec,width,bsd,circumference\n"
                + "Road / Track,700 x 20C,20,622,2086\n700C,700 x 23C,23,622,2096\n"));
        List<String> shown = App.texts(open(0).getWindow().getDecorView());
        assertEquals("700 x 20C  (20-622)", shown.get(shown.indexOf("Road / Track") + 1));
        assertEquals("700 x 23C  (23-622)", shown.get(shown.indexOf("700C") + 1));
    }

    @Test
    public void aStandardSizeIsPreselectedAndTheChoiceSavedOnLeaving() throws Exception {
        // The saved group and spec decide which radio button starts checked.
        bike(1).setWheelSizeGroup("700C");
        bike(1).setWheelSizeSpec("700 x 25C  (25-622)");
        Activity wheelSizes = open(1);
        assertTrue(((RadioButton) App.find(wheelSizes, "700 x 25C  (25-622)")).isChecked());

        App.tap(wheelSizes, "29 x 2.1  (54-622)");
        // Tapping another size leaves Config unchanged; the choice is stored only when the screen
        // is left.
        assertEquals("700 x 25C  (25-622)", bike(1).getWheelSizeSpec());
        assertEquals(Activity.RESULT_OK, leave(wheelSizes));
        assertEquals("29 inch", bike(1).getWheelSizeGroup());
        assertEquals("29 x 2.1  (54-622)", bike(1).getWheelSizeSpec());
        // The circumference, 2288, is taken from the table entry of the chosen size.
        assertEquals(2288, bike(1).getCircumferenceMm());
    }

    @Test
    public void aCustomCircumferenceIsSavedInMillimetres() throws Exception {
        Activity wheelSizes = open(0);
        // Typing a value selects the custom radio button, as the next line asserts.
        typeCustom(wheelSizes, "2105");
        assertTrue(((RadioButton) wheelSizes.findViewById(R.id.customSizeRadioButton)).isChecked());
        assertEquals(Activity.RESULT_OK, leave(wheelSizes));
        // A custom size is stored as group "circumference" and spec "<value> mm".
        assertEquals("circumference", bike(0).getWheelSizeGroup());
        assertEquals("2105 mm", bike(0).getWheelSizeSpec());
        assertEquals(2105, bike(0).getCircumferenceMm());

        // On reopening, the stored custom value is back in the text field.
        wheelSizes = open(0);
        assertEquals("2105", ((EditText) wheelSizes.findViewById(R.id.customSizeEditText)).getText().toString());
    }

    @Test
    public void anInvalidCircumferenceIsReportedAndNotSaved() throws Exception {
        // An empty field and 949, just under the range, fail only on leaving. The value 2401, over
        // the range, and "2l00", which is not a number, also raise the dialog at once.
        String[] invalidOnLeaving = {"", "949"};
        for (String text : invalidOnLeaving) {
            Activity wheelSizes = open(0);
            ((RadioButton) wheelSizes.findViewById(R.id.customSizeRadioButton)).performClick();
            typeCustom(wheelSizes, text);
            assertEquals(text, WheelSizesActivity.RESULT_INVALID_CIRCUMFERENCE, leave(wheelSizes));
        }
        String[] invalidAtOnce = {"2401", "2l00"};
        for (String text : invalidAtOnce) {
            Activity wheelSizes = open(0);
            typeCustom(wheelSizes, text);
            assertEquals(text, "Please enter a circumference from 950 to 2400 mm.", App.latestDialogMessage());
            assertEquals(text, WheelSizesActivity.RESULT_INVALID_CIRCUMFERENCE, leave(wheelSizes));
        }
        // None of the four values was saved, so bike 1 still has no size and validate() returns an
        // error.
        assertEquals(null, bike(0).getWheelSizeSpec());
        assertFalse(Config.getInstance().getCcs().validate() == 0);
    }
}
