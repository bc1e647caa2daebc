package com.obvavia.kidschoicesports.activities.interfaces;

/**
 * Told when a tab of a tab bar is selected.
 */
public interface OnTabBarSelectedListener {
	/**
	 * index is the position of the selected tab in the bar.
	 */
	public void onTabBarSelected(int index);
}
