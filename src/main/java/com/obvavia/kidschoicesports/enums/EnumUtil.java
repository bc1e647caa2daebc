package com.obvavia.kidschoicesports.enums;

public class EnumUtil {
	public static boolean hasFlag(int value, TimelineCellParams flag) {
		return (value & flag.toInt()) == flag.toInt();
	}
}
