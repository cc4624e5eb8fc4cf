/*
 * Sends every message to Android's log under one fixed tag, prefixing the caller's tag so all
 * output filters together yet shows its source; Throwable overloads also log the stack trace.
 */
package com.raltenia.smartsetup.helper;

import android.util.Log;

public class Logger {

	/**
	 * Tag and text are inserted as %s arguments, so percent signs inside them are printed
	 * literally rather than read as format codes.
	 */
	public static void d(String tag, String string) {
        Log.d("SmartSetup", String.format("%s - %s", tag, string));
    }

	public static void i(String tag, String string) {
        Log.i("SmartSetup", String.format("%s - %s", tag, string));
    }

	public static void w(String tag, String string) {
        Log.w("SmartSetup", String.format("%s - %s", tag, string));
    }

	public static void e(String tag, String string) {
        Log.e("SmartSetup", String.format("%s - %s", tag, string));
    }
	
	public static void d(String tag, String string, Throwable tr) {
        Log.d("SmartSetup", String.format("%s - %s", tag, string), tr);
    }

	public static void i(String tag, String string, Throwable tr) {
        Log.i("SmartSetup", String.format("%s - %s", tag, string), tr);
    }

	public static void w(String tag, String string, Throwable tr) {
        Log.w("SmartSetup", String.format("%s - %s", tag, string), tr);
    }

	public static void e(String tag, String string, Throwable tr) {
        Log.e("SmartSetup", String.format("%s - %s", tag, string), tr);
    }

}
