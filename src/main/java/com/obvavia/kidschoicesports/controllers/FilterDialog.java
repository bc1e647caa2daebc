/*
 * Builds an AlertDialog from the activity's current filter settings and the list's data type, with
 * every control stacked in an edge-to-edge CTContainerClear inside a ScrollView. Checked states
 * live in the row views: checkboxClicked keeps the All row in step with mLocationRows while the
 * dialog is open, and done reads the rows and the sort input back into mFilter. done runs only
 * from the Done button, after show has built the rows.
 */
package com.obvavia.kidschoicesports.controllers;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obvavia.kidschoicesports.R;
import com.obvavia.kidschoicesports.activities.DataListActivity;
import com.obvavia.kidschoicesports.ctcontrols.components.CTSelectInput;
import com.obvavia.kidschoicesports.ctcontrols.containers.CTContainerClear;
import com.obvavia.kidschoicesports.ctcontrols.containers.CTContainerStyled;
import com.obvavia.kidschoicesports.enums.DataType;
import com.obvavia.kidschoicesports.enums.UserDataFlags;
import com.obvavia.kidschoicesports.enums.UserDataTotalsType;
import com.obvavia.kidschoicesports.enums.XLayoutAttribute;
import com.obvavia.kidschoicesports.fragments.DataListFragment;
import com.obvavia.kidschoicesports.models.FilterObject;
import com.obvavia.kidschoicesports.models.FilterSettingsObject;
import com.obvavia.kidschoicesports.util.SeedPreferences;
import com.obvavia.kidschoicesports.views.CheckBoxListItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * The filter control of a list: favourites only, the instance's locations (an "All" row and a
 * checkbox per location) and the sort by a user-data total. Done saves the filter and applies it
 * to the list; cancel changes nothing.
 */
public class FilterDialog implements CheckBoxListItemView.OnCheckboxListener {

	/**
	 * Id given to the All row, so checkboxClicked can tell it from the location rows, which carry
	 * their database _id.
	 */
	private static final int ALL_LOCATIONS_ID = -1;

	private DataListActivity mActivity;
	private DataListFragment mList;
	private FilterSettingsObject mFilter;
	private DataType mDataType;
	private int mDataTypeIndex;

	private CheckBoxListItemView mFavoritesRow;
	private CheckBoxListItemView mAllLocationsRow;
	private List<CheckBoxListItemView> mLocationRows = new ArrayList<CheckBoxListItemView>();
	private CTSelectInput mSortInput;

	public FilterDialog(DataListActivity activity, DataListFragment list) {
		mActivity = activity;
		mList = list;
		mFilter = activity.getCurrentFilterSettingObject();
		mDataType = list.getDataType();
		mDataTypeIndex = list.getDataTypeIndex();
	}

	public void show() {
		CTContainerClear content = new CTContainerClear(mActivity, null, XLayoutAttribute.Edge);

		// Favourites only, where the type keeps favourites
		if (SeedPreferences.hasFlag(mDataType, mDataTypeIndex, UserDataFlags.FavoritesEnabled)) {
			// Stays null when favourites are off, which done checks; with a null listener, clicks
			// on this row never reach checkboxClicked.
			mFavoritesRow = addRow(content);
			mFavoritesRow.initialize(null, 0, mActivity.getSkinPath(), mFilter.showFavoritesChecked, mActivity.getString(R.string.filter_favorites_only), true);
		}

		// Locations: "All" is on when none is chosen, "in between" when some are
		Cursor locations = mActivity.getContentResolver().query(
				Uri.parse("content://" + mActivity.getPackageName() + "/" + mActivity.getString(R.string.locations_path).replace("#", String.valueOf(mActivity.getInstanceID()))),
				new String[] { "Locations._id", "Locations.Name" }, null, null, "Locations.Name");
		if (locations.getCount() > 0) {
			addHeader(content, R.string.filter_locations);
			// The All row is added first so it sits above the locations, but it is initialised
			// only after the loop, since its state comes from the location rows' checked states.
			mAllLocationsRow = addRow(content);
			while (locations.moveToNext()) {
				FilterObject location = new FilterObject();
				location._id = locations.getInt(0);
				location.name = locations.getString(1);
				CheckBoxListItemView row = addRow(content);
				// A row starts ticked only when the filter is not set to all locations and its id
				// is among the saved ones; with selectAllLocations true, every row starts unticked
				// and All starts on.
				row.initialize(this, location._id, mActivity.getSkinPath(), !mFilter.selectAllLocations && isSelectedLocation(location._id), location.name, true);
				row.setFilterObject(location);
				mLocationRows.add(row);
			}
			mAllLocationsRow.initialize(this, ALL_LOCATIONS_ID, mActivity.getSkinPath(), getAllLocationsState(), mActivity.getString(R.string.filter_all_locations), true);
		}
		locations.close();

		// Sort: none, then each total the type keeps
		String[] sortNames = mActivity.getResources().getStringArray(R.array.filter_sort_names);
		// Indexed by each type's ordinal, as sortNames is, so both must follow the order of
		// UserDataTotalsType; the NONE test comes first, so hasFlag is never asked about NONE.
		UserDataFlags[] sortFlags = { null, UserDataFlags.TotalFavoritesEnabled, UserDataFlags.AvgRatingEnabled, UserDataFlags.TotalVotesEnabled };
		mSortInput = new CTSelectInput(mActivity, content, CTSelectInput.SINGLE_SELECT_MODE, mActivity.getString(R.string.filter_sort));
		for (UserDataTotalsType type : UserDataTotalsType.values()) {
			if (type == UserDataTotalsType.NONE || SeedPreferences.hasFlag(mDataType, mDataTypeIndex, sortFlags[type.ordinal()])) {
				// The current sort starts selected, and the enum rides along as the item's tag for
				// done to read back.
				mSortInput.addItem(sortNames[type.ordinal()], type == mFilter.getUserDataSort(), type);
			}
		}
		// With only None to choose, the input is left out of the dialog, though done still reads
		// its selection.
		if (mSortInput.getItemCount() > 1) {
			content.addView(mSortInput);
		}

		ScrollView scroll = new ScrollView(mActivity);
		scroll.addView(content);
		new AlertDialog.Builder(mActivity)
				.setTitle(R.string.filter_title)
				.setView(scroll)
				.setPositiveButton(R.string.filter_done, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						done();
					}
				})
				.setNegativeButton(R.string.filter_cancel, null)
				.show();
	}

	@Override
	public void checkboxClicked(CheckBoxListItemView v, Integer id) {
		if (id == ALL_LOCATIONS_ID) {
			// "All" stays on and clears the chosen locations
			for (CheckBoxListItemView row : mLocationRows) {
				row.setCheckedState(false);
				row.toggleCheckMark();
			}
		}
		// Recomputed after every click: ticking the first location turns All to in between, and
		// unticking the last one turns it back on.
		mAllLocationsRow.setRadioState(getAllLocationsState());
		mAllLocationsRow.toggleFeedRadioButton(mAllLocationsRow.getRadioState());
	}

	private void done() {
		if (mFavoritesRow != null) {
			mFilter.setFavoritesOnly(mFavoritesRow.isChecked());
		}
		// Rebuilt from the rows, not merged: with rows A and C ticked the list becomes [A, C] and
		// all-locations is false; with none ticked it is empty and all-locations is true.
		mFilter.selectedLocations.clear();
		for (CheckBoxListItemView row : mLocationRows) {
			if (row.isChecked()) {
				mFilter.selectedLocations.add(row.getFilterObject());
			}
		}
		mFilter.setShowAllLocations(mFilter.selectedLocations.isEmpty());
		for (CTContainerStyled item : mSortInput.getAllItems()) {
			// getSelectedItem is compared with each item's title, and the tag of the matching item
			// gives the sort; if no title matches, the previous sort is kept.
			if (CTSelectInput.getTitleFromItem(item).equals(mSortInput.getSelectedItem())) {
				mFilter.userDataToSortBy = (UserDataTotalsType) item.getTag();
			}
		}
		// The chosen filter replaces My Schedule
		mFilter.setIsShowingMySchedule(false);
		mFilter.saveCurrentSettingObject();
		mList.handleFilterSettings(mFilter);
	}

	/**
	 * In between as soon as any location row is ticked, otherwise on, including when there are no
	 * location rows.
	 */
	private int getAllLocationsState() {
		for (CheckBoxListItemView row : mLocationRows) {
			if (row.isChecked()) {
				return CheckBoxListItemView.RADIO_STATE_INT;
			}
		}
		return CheckBoxListItemView.RADIO_STATE_ON;
	}

	private boolean isSelectedLocation(int id) {
		for (FilterObject location : mFilter.selectedLocations) {
			if (location._id == id) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Inflated without a parent and added at once; the caller must still call initialize on it.
	 */
	private CheckBoxListItemView addRow(CTContainerClear content) {
		CheckBoxListItemView row = (CheckBoxListItemView) View.inflate(mActivity, R.layout.filter_list_item, null);
		content.addView(row);
		return row;
	}

	private void addHeader(CTContainerClear content, int textId) {
		TextView header = new TextView(mActivity);
		header.setText(textId);
		header.setPadding(10, 20, 10, 10);
		content.addView(header);
	}
}
