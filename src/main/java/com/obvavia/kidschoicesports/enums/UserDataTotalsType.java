package com.obvavia.kidschoicesports.enums;

/**
 * The user-data total a list can be sorted by. The int form (as in the "com.seedlabs.customSort"
 * extra) is the position in this list: 0 none, 1 favorites, 2 average rating, 3 votes.
 */
public enum UserDataTotalsType {
	/**
	 * The int form is the ordinal, so this order must stay as documented.
	 */
	NONE, FAVORITES, AVERAGERATING, VOTES;

	/**
	 * Unknown values give NONE.
	 */
	public static UserDataTotalsType fromInt(int value) {
		// Negative or too large values give NONE, never null.
		if (value < 0 || value >= values().length) {
			return NONE;
		}
		return values()[value];
	}
}
