package com.obvavia.kidschoicesports.enums;

/**
 * Tests the TimelineCellParams bits of a timeline cell's view type.
 */
public class EnumUtil {
	public static boolean hasFlag(int value, TimelineCellParams flag) {
		// Example: a value of 6 has ShowDescription (2) set but not ShowImage (1).
		return (value & flag.toInt()) == flag.toInt();
	}
}
