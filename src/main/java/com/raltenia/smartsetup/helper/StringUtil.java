/*
 * Null and zero-length strings count as empty; whitespace does not.
 */
package com.raltenia.smartsetup.helper;

public class StringUtil {
	
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
