/*
 * Five single-bit masks; toInt gives the mask, so a setting of 9 holds UseItemInfo and
 * RemindersEnabled.
 */
package com.obvavia.kidschoicesports.enums;

/**
 * Bits of the "<prefix>OptionSettings" setting.
 */
public enum OptionSettingsFlags {
	UseItemInfo(1), SearchTitle(2), SearchDescription(4), RemindersEnabled(8), CalendarItemsEnabled(16);

	private final int mValue;

	OptionSettingsFlags(int value) {
		mValue = value;
	}

	public int toInt() {
		return mValue;
	}
}
