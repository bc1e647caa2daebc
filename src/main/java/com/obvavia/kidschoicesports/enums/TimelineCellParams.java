package com.obvavia.kidschoicesports.enums;

/**
 * The parts a timeline cell is built with. Each is a bit of the cell's view type.
 */
public enum TimelineCellParams {
	/**
	 * The bits add up to one view type; for example, ShowImage plus ShowGutter gives 33.
	 */
	ShowImage(1), ShowDescription(2), ShowLocation(4), ShowLargeImage(8), ShowPlayButton(16), ShowGutter(32), IsFirstOnTimeline(64);

	private final int mValue;

	TimelineCellParams(int value) {
		mValue = value;
	}

	public int toInt() {
		return mValue;
	}
}
