package com.obvavia.kidschoicesports.enums;

import com.obvavia.kidschoicesports.util.SeedPreferences;

/**
 * What the section headers of a list show (the list query's "Header" column).
 */
public enum ListHeaderType {
	None(0), Categories(1);

	private final int mValue;

	ListHeaderType(int value) {
		mValue = value;
	}

	/**
	 * Unknown numbers give None, never null.
	 */
	public static ListHeaderType fromInt(int value) {
		for (ListHeaderType type : values()) {
			if (type.mValue == value) {
				return type;
			}
		}
		return None;
	}

	/**
	 * The header type of a list, from the "<prefix>HeaderType" setting (default None).
	 */
	public static ListHeaderType getHeaderTypeFromSettings(SeedPreferences settings, DataType dataType, int index) {
		// Example: List at index 2 reads "List2HeaderType". A missing setting gives 0, which is
		// None.
		return fromInt(settings.getInt(DataType.getSettingsPrefix(dataType, index) + "HeaderType", 0));
	}
}
