package com.obvavia.kidschoicesports;

import android.os.Build;

/**
 * Constants shared across the app.
 */
public class AppConstants {
	/**
	 * True on Jelly Bean (API 16) and later; fixed once, when the class is loaded.
	 */
	public static final boolean SUPPORTS_JELLY_BEAN = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
}
