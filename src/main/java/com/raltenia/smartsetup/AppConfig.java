/*
 * Holds app-wide switches and settings as mutable static fields. DEBUG and the log-redirect flag
 * are each combined with false, so both evaluate to false whatever BuildConfig.DEBUG holds.
 */
package com.raltenia.smartsetup;

import java.util.Arrays;
import java.util.List;

public final class AppConfig {

    public static final boolean DEBUG = BuildConfig.DEBUG & false;
    public static boolean REDIRECT_LOG_MESSAGE_TO_FILE = DEBUG & false;

    public static boolean ENABLE_TRACKING = true;

    public static boolean NEED_PASSWORD_TO_ACTIVATE_SHOPKEEPER_MODE = true;
    public static List<String> ACTIVATION_PASSWORD_LIST = Arrays.asList("123456");

    public static boolean AUTO_DISCONNECT_SHOPKEEPR_MODE_IF_IDLE = true;
    /**
     * Idle limit in seconds: 180 is three minutes.
     */
    public static int AUTO_DISCONNECT_AFTER_IDLE_SECONDS = 180;

    public static boolean HIDE_ON_OFF_SWITCH_AFTER_ENABLE_SHOPKEEPER_MODE = true;

    public static String EMAIL_TO = "support@vendor.example";
}
