package com.obvavia.kidschoicesports.activities.interfaces;

/**
 * A tab that takes the search string of the action bar's search field.
 */
public interface ISearchableTab {
	/**
	 * An empty string ends the search, as sent when the search field is emptied.
	 */
	public void setSearchString(String str);
}
