package com.obvavia.kidschoicesports.activities.interfaces;

import android.view.View;

/**
 * Content shown as a tab: its title, its text colour and its view.
 */
public interface ITabContainer {
	public int getTabTextColor();

	public void setTabTextColor(int tabTextColor);

	public String getTabTitle();

	public void setTabTitle(String title);

	/**
	 * The tab's content view; the title and colour are for its tab button.
	 */
	public View getTabView();
}
