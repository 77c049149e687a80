/*
 * Joins strings with glue placed only between items: {"a","b"} with "," gives "a,b", and an empty
 * array gives "".
 */
package com.evrenia.mobile.vhsmart.util;

public class StringUtils {
	public static String join(String[] s, String glue) {
		final StringBuilder sb = new StringBuilder();
		String delim = "";
		for (final String item : s) {
			sb.append(delim).append(item);
			delim = glue;
		}

		return sb.toString();
	}
}
