package com.obvavia.kidschoicesports.util;

import android.graphics.Color;

/**
 * Color helpers for the colour settings.
 */
public class ColorUtils {
	/**
	 * Parses a colour setting: "#AARRGGBB" or "#RRGGBB", with or without the leading '#'.
	 */
	public static int parseColorSetting(String color) {
		// For example, "FF40FF00" becomes "#FF40FF00". Unknown colour text makes Color.parseColor
		// throw IllegalArgumentException.
		return Color.parseColor(color.startsWith("#") ? color : "#" + color);
	}
}
