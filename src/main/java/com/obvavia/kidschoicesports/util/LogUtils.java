package com.obvavia.kidschoicesports.util;

import android.util.Log;

/**
 * Logging helpers with tags made from class names.
 */
public class LogUtils {
	private static final String LOG_PREFIX = "kcs_";
	/**
	 * Leaves 19 characters for the class name after the 4-character prefix.
	 */
	private static final int MAX_LOG_TAG_LENGTH = 23;

	public static String makeLogTag(Class<?> cls) {
		// For example, "kcs_SettingsReminderView" has 24 characters and is cut to
		// "kcs_SettingsReminderVie".
		String tag = LOG_PREFIX + cls.getSimpleName();
		// Android refuses tags longer than 23 characters
		return tag.length() > MAX_LOG_TAG_LENGTH ? tag.substring(0, MAX_LOG_TAG_LENGTH) : tag;
	}

	public static void LOGV(String tag, String message) {
		Log.v(tag, message);
	}

	public static void LOGW(String tag, String message) {
		Log.w(tag, message);
	}
}
