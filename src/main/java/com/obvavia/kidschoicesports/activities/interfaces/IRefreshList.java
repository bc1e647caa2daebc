package com.obvavia.kidschoicesports.activities.interfaces;

/**
 * Lets a list adapter update the list that shows it.
 */
public interface IRefreshList {
	public void updateListHeader(String header);

	public void redrawListCells();

	/**
	 * Called after the user's data changes, e.g. a favourite toggled in a cell.
	 */
	public void refreshList();
}
