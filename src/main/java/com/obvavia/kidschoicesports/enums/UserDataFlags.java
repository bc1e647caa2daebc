package com.obvavia.kidschoicesports.enums;

/**
 * Bits of the "<prefix>UserDataSettings" setting: which user data a data type offers.
 */
public enum UserDataFlags {
	/**
	 * Each value is one bit; for example, 3 means favorites and ratings are enabled.
	 */
	FavoritesEnabled(1), RatingsEnabled(2), VotesEnabled(4), TotalFavoritesEnabled(8), AvgRatingEnabled(16), TotalVotesEnabled(32);

	private final int mValue;

	UserDataFlags(int value) {
		mValue = value;
	}

	public int toInt() {
		return mValue;
	}
}
