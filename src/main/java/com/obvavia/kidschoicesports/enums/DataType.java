package com.obvavia.kidschoicesports.enums;

/**
 * The kinds of records in the event database. toInt is the number stored in the ParentType
 * columns; toString gives the same number, because the provider appends types raw into SQL and
 * URIs.
 */
public enum DataType {
	/**
	 * These numbers are the stored ParentType values. Renumbering one makes existing rows read as
	 * another type.
	 */
	None(0), Event(1), Item(2), SubItem(3), Vendor(4), VendorItem(5), Sponsor(6), List(7), Location(8), FeaturedContent(9), ScavengerHunt(10), Beacon(11), Timeline(12);

	private final int mValue;

	DataType(int value) {
		mValue = value;
	}

	public int toInt() {
		return mValue;
	}

	@Override
	public String toString() {
		return String.valueOf(mValue);
	}

	/**
	 * The type with this number, None for an unknown number.
	 */
	public static DataType fromInt(int value) {
		for (DataType type : values()) {
			if (type.mValue == value) {
				return type;
			}
		}
		return None;
	}

	/**
	 * The prefix of the type's settings keys, e.g. "Event" or "List2" (lists are numbered by index).
	 */
	public static String getSettingsPrefix(DataType type, int index) {
		// Only List takes the index: List with 2 gives "List2", while Event with 2 still gives
		// "Event".
		if (type == List) {
			return type.name() + index;
		}
		return type.name();
	}
}
