/*
 * Holds the cycle computer's unit, language and two bike settings, with a flag for whether bike 2
 * is enabled. It validates them and encodes them into a 25-byte request frame for the SetupBox.
 * getBinaryData drives a series of add* helpers that share a transient buffer and write cursor,
 * reset by createDataBuffer, so the helpers must run in the order the frame layout needs. The
 * FORCE_WRONG flags, all false here, would alter the header, opcode, unit, language, checksum or
 * buffer length.
 */
package com.raltenia.smartsetup.config;

import java.util.Date;

public class CycleComputerSettings {

    private final static boolean FORCE_WRONG_HEADER_ID = false;
    private final static boolean FORCE_WRONG_OPCODE = false;
    private final static boolean FORCE_WRONG_CHECKSUM = false;
    private final static boolean FORCE_WRONG_SHORTER_REQUEST_LENGTH = false;
    private final static boolean FORCE_WRONG_LONGER_REQUEST_LENGTH = false;
    private final static boolean FORCE_WRONG_UNIT_CODE = false;
    private final static boolean FORCE_WRONG_LANGUAGE_CODE = false;
    /**
     * 5 header bytes, 4 circumference, 6 distance, 6 ride time, 3 current time and 1 checksum.
     */
    private static final int CCS_DATA_LENGTH = 25;
    protected final transient String TAG = getClass().getSimpleName();

    private Unit unit;
    private Language language;
    private BikeSettings[] bikeSettingsArray = new BikeSettings[2];
    /**
     * Determines whether bike 2 is enabled or not.
     */
    private boolean bike2Enabled;

    /**
     * transient, so Gson skips them; they are rebuilt on every getBinaryData call.
     */
    private transient byte[] byteArray;
    private transient int index;

    public CycleComputerSettings() {
        /*
          1) bikeSettingsArray[0]: Bike1 and bikeSettingsArray[1]: Bike2.
          2) BikeSettings has either normal or circumference settings.
         */
        for (int i = 0; i < bikeSettingsArray.length; i++) {
            bikeSettingsArray[i] = new BikeSettings();
        }
    }

    public Unit getUnit() {
        return unit;
    }

    public void setUnit(Unit unit) {
        this.unit = unit;
    }

    public Language getLanguage() {
        return language;
    }

    public void setLanguage(Language language) {
        this.language = language;
    }

    public BikeSettings getBikeSettings(int index) {
        // Index must be 0 or 1, otherwise an ArrayIndexOutOfBoundsException is thrown.
        return bikeSettingsArray[index];
    }


    public boolean isBike2Enabled() {
        return bike2Enabled;
    }

    public void setBike2Enabled(boolean bike2Enabled) {
        this.bike2Enabled = bike2Enabled;
    }

    /**
     * Validate the setup box settings.
     *
     * @return the error message resource id, or 0 when valid
     */
    public int validate() {
        // Bike 1 is always checked first, and bike 2 only when enabled; the first nonzero resource
        // id is returned.
        int errResId;

        errResId = validateBikeSettings(0);
        if (errResId != 0) {
            return errResId;
        }

        if (bike2Enabled) {
            errResId = validateBikeSettings(1);
            if (errResId != 0) {
                return errResId;
            }
        }

        return 0;
    }

    private int validateBikeSettings(int index) {
        BikeSettings bs = bikeSettingsArray[index];
        return bs.validate();
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        // An unset unit or language shows as null.
        sb.append(String.format("\nunit=%d", (this.unit == null) ? null : this.unit.getCode()));
        sb.append(String.format("\nlanguage=%d", (this.language == null) ? null : this.language.getCode()));
        sb.append(String.format("\nbike1=%s", bikeSettingsArray[0].toString()));
        sb.append(String.format("\nbike2Enabled=%s", (this.bike2Enabled) ? "true" : "false"));
        sb.append(String.format("\nbike2=%s", bikeSettingsArray[1].toString()));
        return sb.toString();
    }


    public boolean isMetric() {
        // An unset unit counts as metric.
        return (unit == null || unit.equals(Unit.METRIC));
    }


    /**
     * Each call allocates a new buffer and returns it directly; language must be set, or
     * language.getCode() throws.
     */
    public byte[] getBinaryData() {
        createDataBuffer();
        int v;
        BikeSettings b2Settings;
        String msg;

        int headId, opCode;

        // 90 is 0x5A, the same header value SetupBoxResponse expects back.
        headId = (FORCE_WRONG_HEADER_ID) ? 0xff : 90;
        opCode = (FORCE_WRONG_OPCODE) ? 0xff : 1;

        msg = "header";
        add1Byte(headId, msg);
        msg = "operation code";
        add1Byte(opCode, msg);
        v = 1;    // Version Number
        msg = "message layout verison number";
        add1Byte(v, msg);
        v = 1;    // Device Number
        msg = "iOS platform";
        add1Byte(v, msg);
        // 0 means metric and 1 means imperial; it goes in the low nibble below.
        v = (isMetric()) ? 0 : 1;
        int l = language.getCode();

        if (FORCE_WRONG_UNIT_CODE) {
            v = 2;
        }

        if (FORCE_WRONG_LANGUAGE_CODE) {
            l = 9;
        }

        msg = "language and unit";
        // Example: language code 3 with imperial gives 3 × 16 + 1 = 49 (0x31); language codes
        // above 15 would spill out of the high nibble.
        add2Nibble(l, v, msg);

        BikeSettings b1Settings = bikeSettingsArray[0];

        // If bike2 is disabled, all setttings is 0.
        if (bike2Enabled) {
            b2Settings = bikeSettingsArray[1];
        } else {
            // A new BikeSettings holds zeros, so a disabled bike 2 encodes as all-zero fields.
            b2Settings = new BikeSettings();
        }

        msg = "circumference";
        // Big-endian, bike 1 before bike 2. Example: 2096 mm gives 2096 / 256 = 8 and 2096 % 256 =
        // 48, which is 0x08 0x30.
        add2Byte(b1Settings.getCircumferenceMm(), msg);
        add2Byte(b2Settings.getCircumferenceMm(), msg);

        msg = "distance";
        // Example: 70000 km gives 1, then 4464 / 256 = 17 and 4464 % 256 = 112, which is 0x01 0x11
        // 0x70.
        add3Byte(b1Settings.getDistanceKm(), msg);
        add3Byte(b2Settings.getDistanceKm(), msg);


        add3ByteTime(b1Settings.getTimeMinute());
        add3ByteTime(b2Settings.getTimeMinute());

        // The current time is written before the checksum, so the checksum covers it.
        add3ByteCurrentTime();
        add1ByteCheckSum();


        return byteArray;
    }


    private void createDataBuffer() {
        int len = CCS_DATA_LENGTH;

        if (FORCE_WRONG_SHORTER_REQUEST_LENGTH || FORCE_WRONG_LONGER_REQUEST_LENGTH) {

            // The shorter length loses the last byte; the longer one doubles the buffer and leaves
            // zero padding.
            len = (FORCE_WRONG_SHORTER_REQUEST_LENGTH) ? len - 1 : len * 2;
        }

        byteArray = new byte[len];
        index = 0;
    }

    private void add1ByteToBuffer(byte b) {
        // Writes past the end are dropped, but the cursor still advances.
        if (index < byteArray.length) {
            byteArray[index] = b;
        }

        index++;
    }

    private void add2Nibble(int high, int low, String msg) {

        byte b = (byte) (high * 16 + low);
        add1ByteToBuffer(b);
    }

    private void add1Byte(int v, String msg) {

        // For non-negative values this keeps the low 8 bits.
        byte b1 = (byte) (v % 256);
        add1ByteToBuffer(b1);
    }


    private void add2Byte(int v, String msg) {

        // High byte first. The byte cast keeps only the low 8 bits of v / 256, so values above
        // 65535 lose their upper part.
        byte b1 = (byte) (v / 256);
        byte b2 = (byte) (v % 256);
        add1ByteToBuffer(b1);
        add1ByteToBuffer(b2);
    }


    private void add3Byte(int v, String msg) {
        byte b1 = (byte) (v / (256 * 256));
        int left = v % (256 * 256);
        byte b2 = (byte) (left / (256));
        byte b3 = (byte) (left % 256);

        add1ByteToBuffer(b1);
        add1ByteToBuffer(b2);
        add1ByteToBuffer(b3);
    }

    /**
     * Minutes byte first, then hours as two bytes. Example: 125 minutes gives minute 5 and hour 2,
     * written 0x05 0x00 0x02.
     */
    private void add3ByteTime(int timeMinute) {
        int h, m, v;

        h = timeMinute / 60;
        m = timeMinute % 60;

        v = m;
        String msg;
        msg = "minute";
        add1Byte(v, msg);

        v = h;
        msg = "hour";
        add2Byte(v, msg);
    }


    /**
     * Uses java.util.Date local-time getters, written in the order seconds, minutes, hours.
     */
    private void add3ByteCurrentTime() {
        int hh, mm, ss, v;
        Date d = new Date();

        hh = d.getHours();
        mm = d.getMinutes();
        ss = d.getSeconds();

        String msg;

        v = ss;
        msg = "second";
        add1Byte(v, msg);

        v = mm;
        msg = "minute";
        add1Byte(v, msg);

        v = hh;
        msg = "hour";
        add1Byte(v, msg);
    }


    /**
     * Sums bytes 1 to the end as signed values, skipping the header. The last slot is still zero
     * at this point. The signed sum has the same low 8 bits as an unsigned one, so the byte cast
     * gives the sum modulo 256. Example: a total of 300 yields 44.
     */
    private void add1ByteCheckSum() {
        int v = 0;
        String msg;

        int end = byteArray.length;

        for (int i = 1; i < end; i++) {

            int n = byteArray[i];
            v += n;
        }

        if (FORCE_WRONG_CHECKSUM) {
            v += 1;
        }

        msg = "checksum";
        add1Byte(v, msg);
    }
}
