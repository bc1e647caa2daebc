package com.obvavia.kidschoicesports.fragments;

import android.support.v4.app.Fragment;
import android.view.View;

import com.obvavia.kidschoicesports.util.FileUtils;
import com.obvavia.kidschoicesports.util.SeedPreferences;

/**
 * Base of the app's fragments: the layout to inflate, the inflated root view and the selected
 * skin's settings.
 */
public class BaseFragment extends Fragment {

	/**
	 * Zero until setLayoutID is called. Subclasses set it in their constructor, before
	 * onCreateView inflates it.
	 */
	private int mLayoutID;
	/**
	 * Null until a subclass stores the view it inflated.
	 */
	private View mRootView;

	public BaseFragment() {
	}

	public void setLayoutID(int layoutID) {
		mLayoutID = layoutID;
	}

	public int getLayoutID() {
		return mLayoutID;
	}

	public void setRootView(View rootView) {
		mRootView = rootView;
	}

	public View getRootView() {
		return mRootView;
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

	/**
	 * A format template with one %1$s for a skin file name: <cache>/skins/<skin>/%1$s
	 */
	public String getSkinPath() {
		return FileUtils.getSkinPath(getActivity());
	}
}
