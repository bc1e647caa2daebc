package com.obvavia.kidschoicesports.fragments;

import android.support.v4.app.ListFragment;

import com.obvavia.kidschoicesports.util.SeedPreferences;

/**
 * Base of the app's list fragments: the layout that wraps the standard list content, the selected
 * skin's settings and the screen's analytics name.
 */
public class BaseListFragment extends ListFragment {

	/**
	 * Zero until a subclass calls setLayoutID.
	 */
	private int mLayoutID;

	public BaseListFragment() {
	}

	public void setLayoutID(int layoutID) {
		mLayoutID = layoutID;
	}

	public int getLayoutID() {
		return mLayoutID;
	}

	/**
	 * Calls getActivity(), so use this only while the fragment is attached.
	 */
	public SeedPreferences getSettings() {
		return SeedPreferences.getSettings(getActivity());
	}

	public String getSkin() {
		return SeedPreferences.getSelectedSkin(getActivity());
	}

	public void setAnalyticString(String analyticString) {
	}
}
