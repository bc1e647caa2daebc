/*
 * Tests whether a string is null or has no characters.
 */
package com.obvavia.kidschoicesports.util;

/**
 * String helpers.
 */
public class StringUtils {
	public static boolean isNullOrEmpty(String value) {
		return value == null || value.length() == 0;
	}
}
