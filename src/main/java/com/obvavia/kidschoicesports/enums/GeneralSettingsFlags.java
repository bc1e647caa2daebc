/*
 * Four single-bit values: a setting of 6, for example, has SyncEnabled and ContactCaptureEnabled
 * both on.
 */
package com.obvavia.kidschoicesports.enums;

/**
 * Bits of the "GeneralSettings" setting.
 */
public enum GeneralSettingsFlags {
	HideSettingsBanner(1), SyncEnabled(2), ContactCaptureEnabled(4), HideSettingsFeedback(8);

	private final int mValue;

	GeneralSettingsFlags(int value) {
		mValue = value;
	}

	public int toInt() {
		return mValue;
	}
}
