package com.obvavia.kidschoicesports.activities.interfaces;

/**
 * A list that can be searched: searchList reruns it with the search string set before.
 */
public interface ISearchable {
	/**
	 * Call after the search string is set; DataListActivity calls setSearchString first.
	 */
	public void searchList();
}
