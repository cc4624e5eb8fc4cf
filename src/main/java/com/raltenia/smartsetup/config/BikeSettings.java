package com.raltenia.smartsetup.config;

import com.raltenia.smartsetup.Constants;
import com.raltenia.smartsetup.helper.StringUtil;
import com.raltenia.smartsetuplibrary.R;

/**
 * Settings for one bike. The wheel size group and spec are kept for JSON, and the numeric fields
 * are sent to the setup box.
 */
public class BikeSettings {

    /**
     * Used for saving to JSON
     */
    private String wheelSizeGroup;

    /**
     * Used for saving to JSON
     */
    private String wheelSizeSpec;

    /**
     * Used for sending to SetupBox. UINT2: 0 ~ 65535. Circumference in mm
     */
    private int circumferenceMm;

    /**
     * UINT3: 0 ~ 16777215. Used for sending to SetupBox.
     */
    private int distanceKm;

    /**
     * Total time in minutes. Sent to SetupBox as minutes (1 byte) and
     * hours (2 bytes).
     */
    private int timeMinute;

    public String getWheelSizeGroup() {
        return wheelSizeGroup;
    }

    public void setWheelSizeGroup(String wheelSizeGroup) {
        this.wheelSizeGroup = wheelSizeGroup;
    }

    public String getWheelSizeSpec() {
        return wheelSizeSpec;
    }

    public void setWheelSizeSpec(String wheelSizeSpec) {
        this.wheelSizeSpec = wheelSizeSpec;
    }

    public int getCircumferenceMm() {
        return circumferenceMm;
    }

    public void setCircumferenceMm(int circumferenceMm) {
        this.circumferenceMm = circumferenceMm;
    }

    public int getDistanceKm() {
        return distanceKm;
    }

    public void setDistanceKm(int distanceKm) {
        this.distanceKm = distanceKm;
    }

    public int getTimeMinute() {
        return timeMinute;
    }

    public void setTimeMinute(int timeMinute) {
        this.timeMinute = timeMinute;
    }

    /**
     * Strings are reset to empty rather than null. After clear, validate reports a missing tyre
     * size.
     */
    public void clear() {
        wheelSizeGroup = "";
        wheelSizeSpec = "";
        circumferenceMm = 0;
        distanceKm = 0;
        timeMinute = 0;
    }

    /**
     * Validate the bike settings.
     *
     * @return the error message resource id, or 0 when valid
     */
    public int validate() {
        // The spec is checked first, so a missing spec wins over a bad circumference.
        if (StringUtil.isEmpty(wheelSizeSpec)) {
            return R.string.MSG_NO_TYRE_SIZE;
        }

        // The valid range is inclusive, 950 to 2400 mm. The value 0 left by clear or by a new
        // instance fails here.
        if (circumferenceMm < Constants.MINIMUM_TYRE_CIRCUMFERENCE || circumferenceMm > Constants.MAXIMUM_TYRE_CIRCUMFERENCE) {
            return R.string.MSG_INVALID_TYRE_CIRCUMFERENCE;
        }

        // Android resource ids are never 0, so 0 can safely mean valid.
        return 0;
    }

    @Override
    public String toString() {
        return String.format("%s - wheelSizeGroup=%s, wheelSizeSpec=%s, circumferenceMm=%d, distanceKm=%d, timeMinute=%d ", getClass().getSimpleName(), wheelSizeGroup, wheelSizeSpec, circumferenceMm, distanceKm, timeMinute);
    }
}
