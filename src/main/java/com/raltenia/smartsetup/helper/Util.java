package com.raltenia.smartsetup.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;

import com.raltenia.smartsetup.Constants;
import com.raltenia.smartsetuplibrary.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Util {

	private static final String TAG = Util.class.getSimpleName();

	private static SimpleDateFormat dateTimeFormatter = new SimpleDateFormat("EEE d/M/yyyy h:mm aa");
	public static final String HEX_DIGITS = "0123456789abcdef";

	
	public static String byteArray2HexString(byte[] byteArray) {
		return byteArray2HexString(byteArray, byteArray.length);
	}
	
	/**
	 * Lowercase hex between '<' and '>' with a space every 4 bytes, e.g. 01 02 03 04 FF gives
	 * "<01020304 ff>". byteCount must not exceed the array length.
	 */
	public static String byteArray2HexString(byte[] byteArray, int byteCount) {
		StringBuffer sb = new StringBuffer();
        sb.append('<');
        
		for (int i = 0; i < byteCount; i++) {
			int byteData = byteArray[i];
			// Maps negative bytes to 128..255 so both nibbles index HEX_DIGITS, e.g. -1 becomes
			// 255, giving "ff".
			if (byteData < 0) byteData += 256;
            byte highNibble = (byte) (byteData / 16);
            byte lowNibble = (byte) (byteData % 16);
            if (i != 0 && i % 4 == 0)
            	sb.append(' ');
            sb.append(HEX_DIGITS.charAt(highNibble));
            sb.append(HEX_DIGITS.charAt(lowNibble));
		}

        sb.append('>');
        return sb.toString();
	}

	
	/**
	 * Converts a string in hexdump format to the byte array it represents.
	 * The string should not start or end with the "<" and ">" delimiters
	 * that hexdump puts around its hex output.
	 * 
	 * @param byteArray The string to convert.
	 * @param length The length of the string.
	 * @return A byte array containing the data that s represents, or null if it contains a non-hex character.
	 */
	public static byte[] hexString2ByteArray(byte[] byteArray, int length) {
		// Decoded with the platform default charset; spaces are then removed and letters
		// lowercased, so "AB CD" and "abcd" decode alike.
		String s = new String(byteArray, 0, length);
		s = s.replace(" ", "");
		// An odd trailing digit is dropped, e.g. "abc" decodes only "ab".
		length = (s.length() / 2) * 2;
		s = s.substring(0, length);
		s = s.toLowerCase();
		byte[] b = new byte[length / 2];
		for (int i = 0; i < length; i += 2) {
			char c = s.charAt(i);
			int high = HEX_DIGITS.indexOf(c);
			c = s.charAt(i + 1);
			int low = HEX_DIGITS.indexOf(c);
			// Any non-hex character, including '<' or '>', makes the whole result null.
			if (high < 0 || low < 0) {
				b = null;
				break;
			}
			b[i / 2] = (byte) (high * 16 + low);
		}
		return b;
	}

	/**
	 * Formats a byte count as whole KB below 1000 KB, otherwise as MB
	 * with one decimal place.
	 */
	public static String formatFileSize(long bytes) {
		// KB is rounded up: 1500 bytes gives "2 KB", 0 gives "0 KB". 999,001 bytes rounds up to
		// 1000 KB and so shows "1.0 MB"; 2,345,678 shows "2.3 MB".
		double fileSizeKB = Math.ceil(bytes / 1000.0);
		
		String sizeText;
		
		if (fileSizeKB < 1000) {
			sizeText = String.format("%.0f KB", fileSizeKB);
		} else {
		    double fileSizeMB = Math.round(10 * bytes / 1000000.0) / 10.0;
		    sizeText = String.format("%.1f MB", fileSizeMB);
		}
		
		return sizeText;
	}
	
	public static String formatDateTime(Date dateTime) {
		return dateTimeFormatter.format(dateTime);
	}
	
	public static void popupAlertWithCancel(Context ctx, String string) {
		popupAlert(ctx, string, R.string.CANCEL, 0);
	}
	
	public static void popupAlertWithCancel(Context ctx, int messageResId) {
		popupAlert(ctx, messageResId, R.string.CANCEL, 0);
	}
	
	public static void popupAlert(Context ctx, int messageResId, int buttonTextResId, int titleTextId) {
		String messageText = ctx.getResources().getString(messageResId);
		
		// These message strings must hold two integer placeholders for the values passed below.
		if (messageResId == R.string.MSG_INVALID_TYRE_CIRCUMFERENCE) {
			// embed the values of the min/max tyre circumference in the message text
			messageText = String.format(messageText, Constants.MINIMUM_TYRE_CIRCUMFERENCE, Constants.MAXIMUM_TYRE_CIRCUMFERENCE);
			
		} else if (messageResId == R.string.MSG_ODOMETER_TOO_HIGH) {
			// embed the maximum odometer values in kilometres and miles in the message text
			messageText = String.format(messageText, Constants.MAX_KMS, Constants.MAX_MILES);
		}
		
		popupAlert(ctx, messageText, buttonTextResId, titleTextId);	
	}

	public static void popupAlert(Context ctx, String messageText, int buttonTextResId, int titleTextId) {
		AlertDialog.Builder alert = new AlertDialog.Builder(ctx);
		// A titleTextId of 0 means an empty title.
		alert.setTitle(titleTextId == 0 ? "" : ctx.getResources().getString(titleTextId));
		alert.setMessage(messageText);
		// A null listener means the button only dismisses the dialog.
		alert.setNegativeButton(ctx.getResources().getString(buttonTextResId), null);
		alert.show();
	}
	
	public static void showInvalidCircumferenceMessage(Context ctx) {
		popupAlertWithCancel(ctx, R.string.MSG_INVALID_TYRE_CIRCUMFERENCE);
	}
	
	public static void setAndLogAlert(String tag, Context ctx, AlertDialog.Builder alert, int messageId) {
		String message = ctx.getResources().getString(messageId);
		alert.setMessage(message);
	}

	public static String getAppVersion(Context ctx) {
		// "?" is returned when this package's info cannot be found.
		String appVersion = "?";
		
		try {
			appVersion = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// don't even log this
		}
		return appVersion;
	}
}
