package com.obvavia.kidschoicesports.activities.interfaces;

import com.obvavia.kidschoicesports.models.FilterSettingsObject;

/**
 * Implemented by the activity that hosts a DataListFragment.
 */
public interface IDataListCallbacks {
	/**
	 * The filter the hosted list applies. The host may build it on first call and keep it.
	 */
	public FilterSettingsObject getCurrentFilterSettingObject();
}
