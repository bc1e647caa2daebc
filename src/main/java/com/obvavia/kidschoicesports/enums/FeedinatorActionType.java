package com.obvavia.kidschoicesports.enums;

/**
 * What a Feedinator post opens (its ActionType). Other values are plain posts.
 */
public enum FeedinatorActionType {
	OpenEvent(1), OpenVideo(2), OpenSlideshow(3);

	private final int mValue;

	FeedinatorActionType(int value) {
		mValue = value;
	}

	public int toInt() {
		return mValue;
	}

	/**
	 * The type with this value, or null for a plain post.
	 */
	public static FeedinatorActionType fromInt(int value) {
		// Any value other than 1, 2 or 3, including 0, gives null, so callers must check for null.
		for (FeedinatorActionType type : values()) {
			if (type.mValue == value) {
				return type;
			}
		}
		return null;
	}
}
