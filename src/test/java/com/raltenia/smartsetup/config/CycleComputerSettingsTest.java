/*
 * Plain JUnit tests of CycleComputerSettings. They check its 25-byte binary request, that a
 * disabled bike 2 is sent as zeros, and what validate() returns.
 */
package com.raltenia.smartsetup.config;

import static org.junit.Assert.assertEquals;

import com.raltenia.smartsetuplibrary.R;

import org.junit.Test;

public class CycleComputerSettingsTest {

    /**
     * The same fixed unit, language and two bikes in each test, so the expected bytes stay the
     * same.
     */
    private static CycleComputerSettings settings(boolean bike2Enabled) {
        CycleComputerSettings ccs = new CycleComputerSettings();
        ccs.setUnit(Unit.IMPERIAL);
        ccs.setLanguage(Language.DUTCH);
        set(ccs.getBikeSettings(0), "700 x 23C  (23-622)", 2096, 70000, 125);
        set(ccs.getBikeSettings(1), "26 x 1.95  (50-559)", 2050, 258, 61);
        ccs.setBike2Enabled(bike2Enabled);
        return ccs;
    }

    private static void set(BikeSettings bike, String spec, int circumference, int distanceKm, int minutes) {
        bike.setWheelSizeSpec(spec);
        bike.setCircumferenceMm(circumference);
        bike.setDistanceKm(distanceKm);
        bike.setTimeMinute(minutes);
    }

    /**
     * Turns signed bytes into values from 0 to 255 so they can be compared with hex literals.
     */
    private static int[] unsigned(byte[] data) {
        int[] values = new int[data.length];
        for (int i = 0; i < data.length; i++) {
            values[i] = data[i] & 0xff;
        }
        return values;
    }

    @Test
    public void theRequestHoldsBothBikesAndAChecksum() {
        int[] data = unsigned(settings(true).getBinaryData());
        assertEquals(25, data.length);
        // Only bytes 0 to 20 are compared directly; byte 24 is checked below as the sum of bytes 1
        // to 23 modulo 256.
        int[] expected = {0x5a, 1, 1, 1, 0x31, 0x08, 0x30, 0x08, 0x02, 0x01, 0x11, 0x70, 0x00, 0x01, 0x02,
                5, 0x00, 0x02, 1, 0x00, 0x01};
        for (int i = 0; i < expected.length; i++) {
            assertEquals("byte " + i, expected[i], data[i]);
        }
        int sum = 0;
        for (int i = 1; i <= 23; i++) {
            sum += data[i];
        }
        assertEquals(sum % 256, data[24]);
    }

    @Test
    public void aDisabledBike2IsSentAsZeros() {
        int[] data = unsigned(settings(false).getBinaryData());
        // The request positions of bike 2's fields, all zero when it is disabled. Byte 5 stays
        // 0x08, as in the enabled case.
        int[] bike2 = {data[7], data[8], data[12], data[13], data[14], data[18], data[19], data[20]};
        assertEquals("[0, 0, 0, 0, 0, 0, 0, 0]", java.util.Arrays.toString(bike2));
        assertEquals(0x08, data[5]);
    }

    @Test
    public void validationNeedsAWheelSizeAndACircumferenceInRange() {
        CycleComputerSettings ccs = settings(false);
        // 949 and 2401 are rejected and 950 is accepted.
        assertEquals(0, ccs.validate());
        ccs.getBikeSettings(0).setCircumferenceMm(2401);
        assertEquals(R.string.MSG_INVALID_TYRE_CIRCUMFERENCE, ccs.validate());
        ccs.getBikeSettings(0).setCircumferenceMm(950);
        assertEquals(0, ccs.validate());
        ccs.getBikeSettings(0).setCircumferenceMm(949);
        assertEquals(R.string.MSG_INVALID_TYRE_CIRCUMFERENCE, ccs.validate());

        // After clear(), the missing size is reported.
        ccs.getBikeSettings(0).clear();
        assertEquals(R.string.MSG_NO_TYRE_SIZE, ccs.validate());

        ccs = settings(false);
        // An empty spec on bike 2 counts only once bike 2 is enabled.
        ccs.getBikeSettings(1).setWheelSizeSpec("");
        assertEquals("bike 2 counts only when enabled", 0, ccs.validate());
        ccs.setBike2Enabled(true);
        assertEquals(R.string.MSG_NO_TYRE_SIZE, ccs.validate());
    }
}
