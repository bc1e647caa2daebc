package com.obvavia.kidschoicesports.enums;

/**
 * What a tap on a list row opens: the setting "<prefix>ActionType". Legacy stands for any value
 * this app does not know; the list then falls back to the older Open<prefix>UrlFromList setting.
 */
public enum ListActionType {
	/**
	 * No stored value is -1; Legacy stands for unknown values, and fromInt(-1) returns it too.
	 */
	Legacy(-1), Detail(0), WebsiteUrl(1), TicketUrl(2), DirectionsUrl(3);

	private final int mValue;

	ListActionType(int value) {
		mValue = value;
	}

	/**
	 * The action with this value, Legacy for an unknown value (never null).
	 */
	public static ListActionType fromInt(int value) {
		for (ListActionType type : values()) {
			if (type.mValue == value) {
				return type;
			}
		}
		return Legacy;
	}
}
