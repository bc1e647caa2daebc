/*
 * Values are distinct powers of two, so flags OR together into one setting int.
 */
package com.obvavia.kidschoicesports.enums;

/**
 * Bits of the "<prefix>DetailSettings" setting.
 */
public enum DetailSettingsFlags {
	UseNotes(1), UseFourSquare(2);

	private final int mValue;

	DetailSettingsFlags(int value) {
		mValue = value;
	}

	public int toInt() {
		return mValue;
	}
}
