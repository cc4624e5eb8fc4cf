/*
 * Collects shared constants in one interface: unit conversion factors, input limits, request and
 * result codes, intent extra keys, timeouts, a log file name and tyre circumference bounds.
 */
package com.raltenia.smartsetup;

public interface Constants {

    public final static String APP_NAME = "SmartSetup";

    /**
     * These two factors are reciprocals: 0.6213712 × 1.609344 ≈ 1.0.
     */
    public final static double KM_2_MI = 0.6213712d;
    public final static double MI_2_KM = 1.609344d;

    public final static int MAX_KMS = 99999;
    /**
     * Matches MAX_KMS converted to miles: 99999 × 0.6213712 ≈ 62136.5, cut down to 62136.
     */
    public final static int MAX_MILES = 62136;
    public final static int MAX_HOURS = 999;

    public final static int ONE_KB = 1000;
    /**
     * Decimal units, not binary: 1000 × 1000 gives 1,000,000, not 1,048,576.
     */
    public final static int ONE_MB = ONE_KB * ONE_KB;

    public final static int REQUEST_ENABLE_BT = 1;
    public final static int REQUEST_PAIR = 2;
    public final static int REQUEST_CONNECT = 3;
    public final static int REQUEST_SEARCH_CONNECT = 4;
    public final static int REQUEST_UPDATE_CC = 5;
    public final static int REQUEST_CHANGE_SETTINGS = 6;

    /**
     * These result codes start at 600, well clear of the request codes 1 to 6 above.
     */
    public final static int RESULT_SHOULD_NOT_AUTO_CONNECT = 600;
    public final static int RESULT_SHOULD_AUTO_CONNECT = 601;

    public final static int NO_REQUEST = 0;

    public final static int SEND_RECEIVE_TIMEOUT_SECONDS = 10;

    public final static String EXTRA_COMMUNICATE_REQUEST = "communicateRequest";

    public final static String BIKE_INDEX = "bikeIndex";

    public final static String HTML_PAGER_TITLE = "htmlPagerTitle";
    public final static String HTML_PAGE_NAME_ARRAY = "htmlPageNameList";

    public final static int FETCH_SERVICE_EXTRA_SECONDS_AFTER_STOP_SCAN = 15;
    public final static int PAIRING_EXTRA_SECONDS_AFTER_FIRST_DEVICE_FOUND = 5;

    /**
     * Built from APP_NAME, so this resolves to SmartSetup.log.
     */
    public final static String LOG_FILE_NAME = APP_NAME + ".log";

    /**
     * Format pattern whose %s takes the email subject, for example through String.format.
     */
    public final static String SUPPORT_URL = "mailto:support@vendor.example?subject=%s";

    public final static String TYRE_SIZE_GROUP_CUSTOM_CIRCUMFERENCE = "circumference";

    public final static int MAX_NUMBER_OF_POPULAR_WHEEL_SIZES = 5;

    public final static int MINIMUM_TYRE_CIRCUMFERENCE = 950;
    public final static int MAXIMUM_TYRE_CIRCUMFERENCE = 2400;

    public final static String COPYRIGHT_NOTICE = "\u00a9 2014 Sample Ltd";
}
