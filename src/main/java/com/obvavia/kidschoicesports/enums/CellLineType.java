package com.obvavia.kidschoicesports.enums;

/**
 * What a text line of a list cell shows.
 */
public enum CellLineType {
	/**
	 * toInt returns these numbers; here they match the ordinals.
	 */
	None(0), Description(1), Location(2);

	private final int mValue;

	CellLineType(int value) {
		mValue = value;
	}

	public int toInt() {
		return mValue;
	}
}
