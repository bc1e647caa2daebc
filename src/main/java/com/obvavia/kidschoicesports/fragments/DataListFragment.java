/*
 * Shows the records of one data type in a list fed by a CursorLoader, with section headers, a
 * filter info bar and a content header above the rows. setType must run before onActivityCreated,
 * because it fills the settings prefix and term tokens that onActivityCreated uses to build
 * empty-state texts, the content URI and the header style. The query is rebuilt on every loader
 * restart: getWhere joins the time-slider clause with the host's FilterSettingsObject, and
 * getCurrentSort picks a user-data sort or falls back to mSort. Results arrive in onLoadFinished,
 * which decides whether section headers apply, colours the tab and hands the cursor to the
 * adapter. Row clicks become a URI chosen by the prefix's ActionType setting and go to URIRouter,
 * or in dual-pane mode replace the detail fragment in place. The host activity must implement
 * IDataListCallbacks and is also cast to DataListActivity and BaseFragmentActivity.
 */
package com.obvavia.kidschoicesports.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvavia.kidschoicesports.R;
import com.obvavia.kidschoicesports.activities.BaseFragmentActivity;
import com.obvavia.kidschoicesports.activities.DataListActivity;
import com.obvavia.kidschoicesports.activities.interfaces.IDataListCallbacks;
import com.obvavia.kidschoicesports.activities.interfaces.IRefreshList;
import com.obvavia.kidschoicesports.activities.interfaces.ISearchable;
import com.obvavia.kidschoicesports.activities.interfaces.ISearchableTab;
import com.obvavia.kidschoicesports.activities.interfaces.ITabContainer;
import com.obvavia.kidschoicesports.activities.interfaces.OnTabBarSelectedListener;
import com.obvavia.kidschoicesports.adapters.DataListCursorAdapter;
import com.obvavia.kidschoicesports.controllers.ListViewHeaderControl;
import com.obvavia.kidschoicesports.dispatch.URIBuilder;
import com.obvavia.kidschoicesports.dispatch.URIRouter;
import com.obvavia.kidschoicesports.enums.DataType;
import com.obvavia.kidschoicesports.enums.ListActionType;
import com.obvavia.kidschoicesports.enums.ListHeaderType;
import com.obvavia.kidschoicesports.enums.UserDataFlags;
import com.obvavia.kidschoicesports.enums.UserDataTotalsType;
import com.obvavia.kidschoicesports.models.FilterSettingsObject;
import com.obvavia.kidschoicesports.util.ColorUtils;
import com.obvavia.kidschoicesports.util.SeedPreferences;
import com.obvavia.kidschoicesports.util.SeedUtils;
import com.obvavia.kidschoicesports.util.StringUtils;
import com.obvavia.kidschoicesports.views.DetailVotingControlView;
import com.obvavia.kidschoicesports.views.FilterBarView;

import java.util.Date;
import java.util.HashMap;

/**
 * Acts as the loader callback, the scroll listener, the filter-bar listener and a tab container at
 * once, so the host and the adapter reach it through those interfaces.
 */
public class DataListFragment extends BaseListFragment implements LoaderManager.LoaderCallbacks<Cursor>, AbsListView.OnScrollListener, OnTabBarSelectedListener, ISearchable, ISearchableTab, FilterBarView.OnFilterBarListener,
		ITabContainer, DetailVotingControlView.IDialogFragment {

	/**
	 * Column names are looked up by name in the cursor; getColumnIndex gives -1 for an absent
	 * column, and the click handler checks for that before reading.
	 */
	private static final String DB_COL_ID = "_id";
	private static final String DB_COL_URL = "URL";
	private static final String DB_COL_DIRECTIONS_URL = "DirectionsURL";
	private static final String DB_COL_TICKET_URL = "TicketURL";
	private static final String DB_COL_TIMEASSOCIATION_ID = "TimeAssociationID";

	/**
	 * Host activity captured in onAttach; it supplies the current FilterSettingsObject to
	 * getWhere, getCurrentSort, setEmptyText, refreshList and onLoadFinished.
	 */
	private IDataListCallbacks mCallBack;

	/**
	 * Decided in onActivityCreated: true only when the activity has a visible detail_fragment
	 * view, which makes clicks replace a detail fragment instead of building a URI.
	 */
	private boolean mDualPane;

	/**
	 * Last selected row id and list position, saved in onSaveInstanceState and restored in
	 * onActivityCreated; -1 means no selection, and each load overwrites mCurID with the top row's
	 * _id.
	 */
	private long mCurID = -1;
	/**
	 * Read from the clicked row when the cursor has a TimeAssociationID column, then passed into
	 * the detail URI.
	 */
	private long mCurTimeAssociationId = -1;
	private int mCurCheckPosition = 0;

	private DataType mDataType;
	private DataType mParentDataType;
	private int mDataTypeIndex;
	private long mParentId;
	private int mTimeIntervalID = -1;

	/**
	 * Result of DataType.getSettingsPrefix; every per-type setting key is built from it, e.g.
	 * "Term" + prefix, "NoRecords" + prefix + "Search" and prefix + "ActionType".
	 */
	private String mSettingsPrefix;

	/**
	 * SQL fragment from setupSliderBarWhereClause, empty when no time window applies; getWhere
	 * puts it first.
	 */
	private String mWhereSliderBar;
	private String mSort;
	/**
	 * Placeholders in the NoRecords texts that onActivityCreated replaces with the configured
	 * singular and plural terms.
	 */
	private String mSingleTermToken;
	private String mPluralTermToken;
	/**
	 * Seconds taken off and added to the current time for the coming-soon window; read from
	 * settings in onActivityCreated (default 0) and changeable through the setters below.
	 */
	private int mComingUpPreDuration;
	private int mComingUpPostDuration;

	/**
	 * Empty-list messages, one per mode; each falls back to "No results." when its setting is
	 * absent, and setEmptyText picks one.
	 */
	private String mEmptyFav;
	private String mEmptyDefault;
	private String mEmptySoon;
	private String mEmptySearch;

	/**
	 * Built in onActivityCreated and parsed in onCreateLoader, so no loader may be created before
	 * it is set.
	 */
	private String mDataURI;

	private String[] mProjection;
	private long mInstanceID;
	/**
	 * Flags that only steer which empty text setEmptyText shows.
	 */
	private boolean mIsFavoritesShowing;
	private boolean mIsComingSoonShowing;

	// Cursor Adapter
	private DataListCursorAdapter mAdapter;

	// Search
	private String mSearchString;

	/**
	 * Height of the blank footer before scaling by SeedUtils.getScaledPixels.
	 */
	private int mBottomFooter = 20;
	/**
	 * Inflated into header_container and shared with the adapter; handleFilterSettings toggles its
	 * top container.
	 */
	ListViewHeaderControl mContentHeader;

	/**
	 * Held only through getCursor and setCursor; the rows on screen come from the cursor inside
	 * mAdapter.
	 */
	private Cursor mCursor;
	private int mTabTextColor;
	private String mTabTitle;
	/**
	 * False when the header type from settings is None, which skips the Header-column scan after
	 * each load.
	 */
	private boolean mShowHeader;
	/**
	 * Pinned header TextView above the list, retitled as the first visible row changes section.
	 */
	private TextView mHeader;

	/**
	 * Frame that hosts the filter bar; onCreateView places the list below it.
	 */
	private FrameLayout mFilterContainer;
	private FilterBarView mFilterBar;

	/**
	 * The layout id set here is read back through getLayoutID in onCreateView.
	 */
	public DataListFragment() {
		this.setLayoutID(R.layout.data_list_fragment);
	}

	/**
	 * Sets the base default type, index and sort order. Also sets the
	 * AnalyticString and a few other properties based on the DataType.
	 */
	public String setType(DataType type, int index, String sortOrder, String[] projection, DataType parentType, long parentId) {
		mSort = sortOrder;
		mProjection = projection;
		setDataType(type);
		setDataTypeIndex(index);
		setParentDataType(parentType);
		setParentId(parentId);

		// The prefix is returned as well as stored, so a caller can build matching setting keys.
		mSettingsPrefix = DataType.getSettingsPrefix(type, index);

		switch (type) {
			case Event:
				this.setAnalyticString("Event List");
				mSingleTermToken = "EVENTTERM";
				mPluralTermToken = "EVENTSTERM";
				break;
			case Item:
				this.setAnalyticString("Item List");
				mSingleTermToken = "ITEMTERM";
				mPluralTermToken = "ITEMSTERM";
				break;
			case Vendor:
				this.setAnalyticString("Vendor List");
				mSingleTermToken = "VENDORTERM";
				mPluralTermToken = "VENDORSTERM";
				break;
			case Sponsor:
				this.setAnalyticString("Sponsor List");
				mSingleTermToken = "SPONSORTERM";
				mPluralTermToken = "SPONSORSTERM";
				break;
			case VendorItem:
				this.setAnalyticString("VendorItem List");
				mSingleTermToken = "VENDORITEMTERM";
				mPluralTermToken = "VENDORITEMSTERM";
				break;
			case SubItem:
				this.setAnalyticString("SubItem List");
				mSingleTermToken = "SUBITEMTERM";
				mPluralTermToken = "SUBITEMSTERM";
				break;
			// List types are numbered, so the index goes into the tokens, e.g. index 3 gives
			// "LIST3TERM", "LIST3STERM" and the analytic string "List 3".
			case List:
				this.setAnalyticString(String.format("List %1$s", index));
				mSingleTermToken = String.format("LIST%1$sTERM", index);
				mPluralTermToken = String.format("LIST%1$sSTERM", index);
				break;

			default:
				break;
		}

		return mSettingsPrefix;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast is done once here, so a host without the interface fails at attach time with a
		// message naming the activity.
		try {
			mCallBack = (IDataListCallbacks) activity;
		}
		catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement IDataListCallbacks");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A null container means there is nowhere to show the list, so no view is made.
		if (container == null) {
			return null;
		}
		else {
			// The list view from the base class is inserted at child index 1 of the inflated
			// layout and anchored below list_filter_info_container, which keeps the filter bar
			// above the rows.
			View insideContainer = super.onCreateView(inflater, container, savedInstanceState);
			RelativeLayout layout = (RelativeLayout) inflater.inflate(this.getLayoutID(), container, false);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			params.addRule(RelativeLayout.BELOW, R.id.list_filter_info_container);
			layout.addView(insideContainer, 1, params);
			return layout;
		}

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Resources res = this.getResources();

		// Build term replacement strings
		String term = this.getSettings().getString(String.format("Term%1$s", mSettingsPrefix), "");
		String plural = this.getSettings().getString(String.format("Term%1$sPlural", mSettingsPrefix), "");

		String searchSettingGeneral = String.format("NoRecords%1$sGeneral", mSettingsPrefix);
		String searchSettingFavorite = String.format("NoRecords%1$sFavorite", mSettingsPrefix);
		String searchSettingComingUp = String.format("NoRecords%1$sComingUp", mSettingsPrefix);
		String searchSettingSearch = String.format("NoRecords%1$sSearch", mSettingsPrefix);

		// One call fetches the four long strings; the map is keyed by the setting names built just
		// above.
		HashMap<String, String> results = SeedPreferences.getLongStrings(searchSettingGeneral, searchSettingFavorite, searchSettingComingUp, searchSettingSearch);

		// Singular then plural tokens are replaced; with plural term "Games", a stored "No
		// EVENTSTERM yet" becomes "No Games yet".
		if (results.get(searchSettingGeneral) != null)
			mEmptyDefault = results.get(searchSettingGeneral).replace(mSingleTermToken, term).replace(mPluralTermToken, plural);
		else
			mEmptyDefault = "No results.";

		if (results.get(searchSettingFavorite) != null)
			mEmptyFav = results.get(searchSettingFavorite).replace(mSingleTermToken, term).replace(mPluralTermToken, plural);
		else
			mEmptyFav = "No results.";

		if (results.get(searchSettingComingUp) != null)
			mEmptySoon = results.get(searchSettingComingUp).replace(mSingleTermToken, term).replace(mPluralTermToken, plural);
		else
			mEmptySoon = "No results.";

		if (results.get(searchSettingSearch) != null)
			mEmptySearch = results.get(searchSettingSearch).replace(mSingleTermToken, term).replace(mPluralTermToken, plural);

		else
			mEmptySearch = "No results.";

		// Adjust ListView settings
		ListView list = this.getListView();
		// The divider colour comes from "DividerColor" (default "00000000") and its height from a
		// dimension resource.
		list.setDivider(new ColorDrawable(ColorUtils.parseColorSetting(getSettings().getString("DividerColor", "00000000"))));
		list.setDividerHeight(res.getDimensionPixelSize(R.dimen.data_list_divider));
		// A transparent selector and cache hint let the cell backgrounds show; setItemsCanFocus
		// lets controls inside rows take focus.
		list.setSelector(android.R.color.transparent);
		list.setCacheColorHint(res.getColor(android.R.color.transparent));
		list.setClickable(true);
		list.setFocusable(true);
		list.setItemsCanFocus(true);
		list.setFastScrollEnabled(true);
		// Scroll events drive onScroll, which keeps the pinned header in step with the first
		// visible row.
		list.setOnScrollListener(this);

		// Removing Overscroll footer
		list.setOverscrollFooter(null);

		// Add Bottom Padding
		View footerView = new View(this.getActivity());
		// The blank footer pads the end of the list; it is added before setListAdapter below, as
		// older ListView versions require footers before an adapter is set.
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, SeedUtils.getScaledPixels(mBottomFooter, this.getActivity()));
		footerView.setLayoutParams(lp);
		list.addFooterView(footerView);

		// Getting Skin Wide Background Color
		int color = ColorUtils.parseColorSetting(this.getSettings().getString("CellBodyBackColor", "#ff000000"));

		// Customize and add empty text
		this.setEmptyText("");
		// The empty view is cast to TextView, so it must be one; its text is chosen later by the
		// private setEmptyText.
		TextView emptyView = (TextView) list.getEmptyView();
		emptyView.setTextAppearance(this.getActivity(), R.style.data_list_empty_text);
		emptyView.setTextSize(16);
		emptyView.setTextColor(ColorUtils.parseColorSetting(this.getSettings().getString("CellBodyTextColor", "#ffffffff")));
		emptyView.setBackgroundColor(color);
		emptyView.setPadding(SeedUtils.getScaledPixels(10, this.getActivity()), SeedUtils.getScaledPixels(10, this.getActivity()), SeedUtils.getScaledPixels(10, this.getActivity()),
				SeedUtils.getScaledPixels(10, this.getActivity()));
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		params.leftMargin = SeedUtils.getScaledPixels(20, this.getActivity());
		params.rightMargin = SeedUtils.getScaledPixels(20, this.getActivity());
		params.gravity = Gravity.CENTER;
		emptyView.setLayoutParams(params);
		emptyView.setGravity(Gravity.CENTER);

		// Get the Instance ID from the parent Activity
		mInstanceID = ((DataListActivity) this.getActivity()).getInstanceID();

		// Use the passed in string resource to format
		// in the parameters to the URI
		// Initialize the Data URI. Used for the frameworks
		// content loader.
		final String authority = this.getActivity().getPackageName();
		// The parent form of the URI is used only when a parent type is set and the parent id is
		// positive; parent id 0 falls back to the plain list URI.
		if (this.getParentDataType() != DataType.None && this.getParentId() > 0) {
			this.mDataURI = String.format(this.getResources().getString(R.string.data_type_list_for_parent_uri), authority, this.mInstanceID, this.getDataType(), this.getDataTypeIndex(),
					this.getParentDataType(), this.getParentId());
		}
		else {
			this.mDataURI = String.format(this.getResources().getString(R.string.data_type_list_uri), authority, this.mInstanceID, this.getDataType(), this.getDataTypeIndex());
		}

		mHeader = (TextView) this.getView().findViewById(R.id.list_header);
		// The header type comes from settings for this type and index; None turns off section
		// scanning and leaves mHeader unstyled.
		final ListHeaderType listHeaderType = ListHeaderType.getHeaderTypeFromSettings(getSettings(), mDataType, mDataTypeIndex);
		if (listHeaderType == ListHeaderType.None) {
			mShowHeader = false;
		}
		else {
			mShowHeader = true;
			mHeader.setBackgroundColor(ColorUtils.parseColorSetting(getSettings().getString("CellHeaderColor", "000000")));
			mHeader.setTextColor(ColorUtils.parseColorSetting(getSettings().getString("HeaderTextColor", "FF40FF00")));
			mHeader.setTextSize(18);
			mHeader.setPadding(10, 10, 10, 10);
		}

		// Filter stuff
		mFilterContainer = (FrameLayout) this.getView().findViewById(R.id.list_filter_info_container);
		mFilterBar = (FilterBarView) View.inflate(getActivity(), R.layout.filter_bar, null);
		mFilterContainer.addView(mFilterBar);

		// The filter bar starts in the custom-filtered state only when the activity already holds
		// a filter object that reports it; with no object it starts as false.
		final boolean isCustomFiltered = ((DataListActivity) getActivity()).getCurrentFilterSettingObject() != null ? ((DataListActivity) getActivity()).getCurrentFilterSettingObject().isCustomFiltered()
				: false;
		mFilterBar.initialize(this, getSettings(), mSettingsPrefix, getSkin(), isCustomFiltered);

		// FrameLayout
		FrameLayout header = (FrameLayout) this.getView().findViewById(R.id.header_container);
		mContentHeader = (ListViewHeaderControl) View.inflate(this.getActivity(), R.layout.listview_header_controller, null);
		header.addView(mContentHeader);

		mComingUpPreDuration = this.getSettings().getInt("EventComingPreDuration", 0);
		mComingUpPostDuration = this.getSettings().getInt("EventComingPostDuration", 0);

		// Bind the Adapter
		mAdapter = getAdapter();
		// The adapter needs the content header, so it is bound after mContentHeader is inflated;
		// setListShown(false) shows progress until the first load finishes.
		mAdapter.setContentHeader(mContentHeader);
		this.setListAdapter(mAdapter);
		this.setListShown(false);

		View detailsFrame = getActivity().findViewById(R.id.detail_fragment);
		// Checked on each creation, since the activity's layout decides whether a detail pane
		// exists.
		mDualPane = detailsFrame != null && detailsFrame.getVisibility() == View.VISIBLE;

		if (savedInstanceState != null) {
			// Restore last state for checked position.
			mCurCheckPosition = savedInstanceState.getInt("curChoice", 0);
			mCurID = savedInstanceState.getLong("curID", -1);
		}

		// If we are in Split View, then
		// determine the details content intent
		if (mDualPane) {
			// In dual-pane mode, the list view highlights the selected item.
			getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			// Make sure our UI is in the correct state.
			if (mCurID != -1)
				this.getDetailUri(mCurID, mCurCheckPosition);
		}

		// Runs before initLoader: a custom sort in the intent makes setSort call restartLoader,
		// and initLoader then reuses loader 0, which already exists.
		checkForCustomSort();

		// Loader id 0 is the only loader this fragment uses; reloadList restarts the same id.
		this.getLoaderManager().initLoader(0, null, this);
		this.getView().invalidate();

	}

	@Override
	public void onResume() {
		super.onResume();
		// The private setEmptyText does nothing until the fragment is resumed, so the text is
		// picked here.
		setEmptyText();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Selection is saved so onActivityCreated can restore it and, in dual pane, re-show the
		// detail.
		outState.putInt("curChoice", mCurCheckPosition);
		outState.putLong("curID", mCurID);

	}

	@Override
	public void onListItemClick(ListView l, View v, int pos, long id) {
		String uri = null;
		String linkUrl = "";
		String ticketUrl = "";
		String directionsUrl = "";

		// The adapter cursor is moved to the clicked position; each link column is read only if
		// present, otherwise its "" default stays.
		if (mAdapter.getCursor().moveToPosition(pos)) {
			int colIndex = mAdapter.getCursor().getColumnIndex(DB_COL_URL);
			if (colIndex != -1) {
				linkUrl = mAdapter.getCursor().getString(colIndex);
			}

			colIndex = mAdapter.getCursor().getColumnIndex(DB_COL_DIRECTIONS_URL);
			if (colIndex != -1) {
				directionsUrl = mAdapter.getCursor().getString(colIndex);
			}

			colIndex = mAdapter.getCursor().getColumnIndex(DB_COL_TICKET_URL);
			if (colIndex != -1) {
				ticketUrl = mAdapter.getCursor().getString(colIndex);
			}

			colIndex = mAdapter.getCursor().getColumnIndex(DB_COL_TIMEASSOCIATION_ID);
			if (colIndex != -1) {
				mCurTimeAssociationId = mAdapter.getCursor().getLong(colIndex);
			}

			// The action comes from the prefix + "ActionType" setting, with 0 passed to fromInt
			// when unset.
			ListActionType actionType = ListActionType.fromInt(this.getSettings()
					.getInt(mSettingsPrefix + "ActionType", 0));

			switch (actionType) {
				case Detail:
					uri = this.getDetailUri(id, pos);
					break;
				case WebsiteUrl:
					uri = URIBuilder.buildOpenUrlUri(this.getActivity().getPackageName(), linkUrl);
					break;
				case TicketUrl:
					uri = URIBuilder.buildOpenUrlUri(this.getActivity().getPackageName(), ticketUrl);
					break;
				case DirectionsUrl:
					uri = URIBuilder.buildOpenUrlUri(this.getActivity().getPackageName(), directionsUrl);
					break;
				// Other actions fall back to the "Open<prefix>UrlFromList" setting: 1 opens the
				// website URL, anything else leaves uri null so nothing launches.
				default:
					// Handle Legacy URL Retrieval: open the website URL
					// if the legacy setting is enabled
					String key = String.format("Open%1$sUrlFromList", mSettingsPrefix);
					if (this
							.getSettings()
								.getInt(key, 0) == 1) {
						uri = URIBuilder.buildOpenUrlUri(this.getActivity().getPackageName(), linkUrl);
					}
					break;
			}

			// An empty URI, including the "" from dual-pane getDetailUri, means the click was
			// handled in place or has no target.
			if (!TextUtils.isEmpty(uri)) {
				URIRouter.launchClassByUri(getActivity(), getActivity(), getSettings(), getFragmentManager(), "", uri);
			}
		}

	}

	/**
	 * Records the selection, then either shows the detail fragment in place (dual pane, returns
	 * "") or builds a detail URI carrying the ids of all rows so the detail screen can page
	 * through them.
	 */
	private String getDetailUri(long id, int pos) {
		mCurCheckPosition = pos;
		mCurID = id;

		String uri = "";
		if (mDualPane) {
			// We can display everything in-place with fragments.
			// Have the list highlight this item and show the data.
			getListView().setItemChecked(pos, true);

			// Check what fragment is currently shown, replace if needed.
			DataDetailFragment details = (DataDetailFragment) getFragmentManager().findFragmentById(R.id.detail_fragment);
			// The fragment is replaced only when none is shown or it shows a different id, so
			// clicking the current row again does nothing.
			if (details == null || details.getShownID() != id) {
				// Make new fragment to show this selection.
				details = DataDetailFragment.newInstance(id);
				// Execute a transaction, replacing any existing
				// fragment with this one inside the frame.
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				ft.replace(R.id.detail_fragment, details);
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				ft.commit();
			}
		}
		else {

			// Create a list of id's so the user can
			// scroll the results in the detail activity
			// Use the time association id if we are a event
			Cursor c = mAdapter.getCursor();
			int columnIndex;
			// Events page by TimeAssociationID and other types by _id, matching the id the detail
			// screen expects for each type.
			if (this.getDataType() == DataType.Event) {
				columnIndex = c.getColumnIndex(DB_COL_TIMEASSOCIATION_ID);
			}
			else {
				columnIndex = c.getColumnIndex(DB_COL_ID);
			}
			// Slots follow cursor positions; rows with ids 7, 9, 12 give [7, 9, 12]. The loop
			// leaves the cursor past its last row.
			int[] scrollList = new int[c.getCount()];
			if (c.moveToFirst()) {
				do {
					scrollList[c.getPosition()] = c.getInt(columnIndex);
				} while (c.moveToNext());
			}

			// mCurTimeAssociationId is the value read in onListItemClick for the clicked row. It
			// keeps its earlier value when the cursor has no TimeAssociationID column.
			uri = URIBuilder.buildDataDetailUri(this.getActivity().getPackageName(), (int) id, mDataType, mDataTypeIndex, mCurTimeAssociationId, scrollList);
		}
		return uri;
	}

	/**
	 * restartLoader drops the current load and calls onCreateLoader again, so the where clause and
	 * sort are rebuilt from current state; the list shows progress meanwhile.
	 */
	public void reloadList() {
		setEmptyText();
		this.setListShown(false);
		this.getLoaderManager().restartLoader(0, null, this);

	}

	/**
	 * Builds the selection from the slider clause, then lets the filter settings append search,
	 * location, tag and favourites conditions in that order.
	 */
	private String getWhere() {
		// Get the current filter settings
		FilterSettingsObject settings = mCallBack.getCurrentFilterSettingObject();

		StringBuilder where = new StringBuilder();

		// Initial where clause for ComingUp Slider Bar.
		if (!StringUtils.isNullOrEmpty(mWhereSliderBar)) {
			// If we have a previous where
			if (where.length() > 0) {
				// Add the "And"
				where.append(" AND ");
			}
			// Now append the where
			where.append(mWhereSliderBar);
		}

		// If we have a search string
		if (!StringUtils.isNullOrEmpty(mSearchString) && settings != null) {
			// Set the object's value
			settings.setSearchString(mSearchString);
		}

		// Now apply the settings
		if (settings != null) {
			where = settings.appendSearchQuery(where, this.getDataType(), this.getDataTypeIndex());
			where = settings.appendLocationQuery(where);
			where = settings.appendTagQuery(where, this.getDataType(), this.getDataTypeIndex());
			where = settings.appendFavoritesShowingQuery(where);
		}

		// Return the result
		return where.toString();
	}

	/**
	 * id -2 selects a coming-soon window around the current time, id -1 selects no time
	 * restriction (empty clause), and any other id uses the half-open range [startDate, endDate).
	 */
	protected void setupSliderBarWhereClause(long id, long startDate, long endDate) {
		StringBuilder where = new StringBuilder();

		// We are specifying event times
		mIsComingSoonShowing = false;
		// Check if coming soon is selected
		if (id == -2) {
			// With now at 1,000,000 seconds, pre 3600 and post 7200, the clause is StartDate >=
			// 996400 AND StartDate <= 1007200; both ends are inclusive.
			mIsComingSoonShowing = true;
			Date date = new Date();
			where = new StringBuilder();
			where.append("Times.StartDate >= ");
			where.append(((date.getTime() / 1000) - mComingUpPreDuration));
			where.append(" AND ");
			where.append("Times.StartDate <= ");
			where.append(((date.getTime() / 1000) + mComingUpPostDuration));
		}
		// If not "ALL"
		else if (id != -1) {
			where = new StringBuilder();
			where.append("Times.StartDate >= ");
			where.append(startDate);
			where.append(" AND ");
			where.append("Times.StartDate < ");
			where.append(endDate);
		}

		// Not applied until the next reload, since getWhere reads this field.
		mWhereSliderBar = where.toString();
	}

	@Override
	public void onTabBarSelected(int index) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Runs only when the adapter shows headers and rows are visible; the Header value of the
		// first visible row retitles the pinned header when it differs from what is shown.
		if (mAdapter != null && mAdapter.isShowingHeaders() && visibleItemCount > 0) {
			try {
				Cursor cursor = (Cursor) mAdapter.getItem(firstVisibleItem);
				String header = cursor.getString(cursor.getColumnIndex("Header"));
				if (!mHeader.getText().toString().equals(header)) {
					// Update The header
					updateListHeader(header);
				}
			}
			catch (Exception e) {
				// Any failure reading the row, such as a missing Header column, is printed and
				// leaves the header as it was.
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * Reloads only when the favourites filter is checked or the favourites count setting for this
	 * data type is 1; other types, List included, reload only through the checked filter. The
	 * adapter calls this through IRefreshList.
	 */
	public void refreshList() {
		// If the item showing favorites or the total favs should influence the
		// list
		if (mCallBack.getCurrentFilterSettingObject().showFavoritesChecked ||
				(getDataType() == DataType.Event && getSettings().getInt("FavoritesCountEventsEnabled", 0) == 1) ||
				(getDataType() == DataType.Item && getSettings().getInt("FavoritesCountItemsEnabled", 0) == 1) ||
				(getDataType() == DataType.Vendor && getSettings().getInt("FavoritesCountVendorsEnabled", 0) == 1) ||
				(getDataType() == DataType.Sponsor && getSettings().getInt("FavoritesCountSponsorsEnabled", 0) == 1)) {
			this.reloadList();
		}
	}

	/**
	 * Null or empty text hides the header; any other text shows it.
	 */
	public void updateListHeader(String header) {
		mHeader.setVisibility(View.GONE);
		if (!TextUtils.isEmpty(header)) {
			mHeader.setText(header);
			mHeader.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Applies a cursor as onLoadFinished does for section headers, and also registers a one-shot
	 * layout listener that refreshes the content header once the list lays out.
	 */
	public void loadCursor(Cursor c) {
		if (c.moveToFirst()) {
			int colIDIndex = c.getColumnIndex(DB_COL_ID);
			mCurID = c.getLong(colIDIndex);

			// If we are sectioning the list by headers
			if (mShowHeader) {
				// Scans forward for the first non-empty Header; rows with "", "", "Monday" turn
				// headers on, yet the pinned text is the first row's "", which hides it.
				int headerColIndex = c.getColumnIndex("Header");
				String ClickedOnHeaderText = c.getString(headerColIndex);
				boolean showHeaders = false;

				do {
					String headerText = c.getString(headerColIndex);
					if (!TextUtils.isEmpty(headerText)) {
						showHeaders = true;
						break;
					}
				} while (c.moveToNext());

				if (!showHeaders) {
					mAdapter.removeHeaders();
				}
				else {
					// Set the data source's header
					// column name
					mAdapter.setHeaders("Header");

					// Show the headers with the
					// clicked on item's header
					// text
					updateListHeader(ClickedOnHeaderText);
				}

				// Rewinds after the scan so the adapter receives the cursor at its first row.
				c.moveToFirst();
			}
		}

		// Update the content header
		ViewTreeObserver vto = getListView().getViewTreeObserver();
		if (vto.isAlive()) {
			// The listener removes itself on its first call, using the pre-16 method name on older
			// platforms, then re-lays out the content header's parent and rebinds the rows.
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@SuppressLint("NewApi")
				@Override
				public void onGlobalLayout() {

					if (Build.VERSION.SDK_INT < 16) {
						getListView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
					}
					else {
						getListView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}
					
					((View)mContentHeader.getParent()).requestLayout();
					mAdapter.notifyDataSetChanged();
				}
			});
		}

		mAdapter.swapCursor(c);

		// The list should now be shown.
		if (isResumed()) {
			// Progress gives way to the list with animation only when resumed; otherwise it
			// switches without animation.
			setListShown(true);
		}
		else {
			setListShownNoAnimation(true);
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// This is called when a new Loader needs to be created. This
		// fragment only has one Loader, so we don't care about the ID.
		Uri baseUri = Uri.parse(mDataURI);

		// Now create and return a CursorLoader that will take care of
		// creating a Cursor for the data being displayed.
		return new CursorLoader(getActivity(), baseUri, mProjection, getWhere(), null, getCurrentSort());
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// Swap the new cursor in. (The framework will take care of closing the
		// old cursor once we return.)

		// Save current "ID" of top item
		// and its position to reference later
		if (cursor.moveToFirst()) {
			int colIDIndex = cursor.getColumnIndex(DB_COL_ID);
			// The top row's _id replaces mCurID on every load, which also changes what
			// onSaveInstanceState stores.
			mCurID = cursor.getLong(colIDIndex);

			// If we are sectioning the list by headers
			if (mShowHeader) {
				int headerColIndex = cursor.getColumnIndex("Header");
				String ClickedOnHeaderText = cursor.getString(headerColIndex);
				boolean showHeaders = false;

				do {
					String headerText = cursor.getString(headerColIndex);
					if (!TextUtils.isEmpty(headerText)) {
						showHeaders = true;
						break;
					}
				} while (cursor.moveToNext());

				if (!showHeaders) {
					mAdapter.removeHeaders();
				}
				else {
					// Set the data source's header
					// column name
					mAdapter.setHeaders("Header");

					// Show the headers with the
					// clicked on item's header
					// text
					updateListHeader(ClickedOnHeaderText);
				}

				cursor.moveToFirst();
			}
		}

		// Highlight the tab text when a custom filter has results
		FilterSettingsObject filterSettings = mCallBack.getCurrentFilterSettingObject();
		// The tab uses the selected colour only when a custom filter is active and returned rows;
		// a custom filter with 0 rows gets the normal colour.
		if (filterSettings.isCustomFiltered() && cursor.getCount() > 0) {
			setTabTextColor(ColorUtils.parseColorSetting(this.getSettings().getString("ToolbarTextSelectedColor", "#ff00ff00")));
		}
		else {
			setTabTextColor(ColorUtils.parseColorSetting(this.getSettings().getString("ToolbarTextColor", "#ffffffff")));
		}

		mAdapter.swapCursor(cursor);

		// The list should now be shown.
		if (isResumed()) {
			setListShown(true);
		}
		else {
			setListShownNoAnimation(true);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// This is called when the last Cursor provided to onLoadFinished()
		// above is about to be closed. We need to make sure we are no
		// longer using it.
		mAdapter.swapCursor(null);
	}

	@Override
	public void searchList() {
		this.reloadList();
	}

	/**
	 * The empty text is updated first, so it is right whether or not a reload follows.
	 */
	public void setFavorites(boolean checked, boolean reload) {
		mIsFavoritesShowing = checked;
		setEmptyText();
		if (reload)
			this.reloadList();
	}

	// VIEW BINDER

	protected DataListCursorAdapter getAdapter() {
		// The adapter gets the skin path and instance id from the host plus a callback set that
		// routes its header, redraw and refresh requests back to this fragment.
		final DataListCursorAdapter adapter = new DataListCursorAdapter(this.getActivity(), getSettings(), ((BaseFragmentActivity) this.getActivity()).getSkinPath(), this.getDataType(),
				this.getDataTypeIndex(), ((DataListActivity) this.getActivity()).getInstanceID(), this);

		adapter.setListRefresher(new IRefreshList() {
			@Override
			public void updateListHeader(String header) {
				DataListFragment.this.updateListHeader(header);
			}

			@Override
			public void redrawListCells() {
				// Rebinds only the visible cells by passing each existing child view to getView,
				// e.g. positions 4 to 9 map to children 0 to 5; positions with no cursor row, such
				// as the footer, are skipped.
				int firstPosition = getListView().getFirstVisiblePosition();
				int lastPosition = getListView().getLastVisiblePosition();

				Cursor c = adapter.getCursor();

				// UPDATE THE CONTENT LIST
				for (int i = firstPosition; i <= lastPosition; i++) {
					if (c.moveToPosition(i)) {
						View child = getListView().getChildAt(i - firstPosition);

						// Update the view. The below should cause the
						// getView(...) method to be called for this cell.
						getListView().getAdapter().getView(i, child, getListView());
					}
				}
			}

			@Override
			public void refreshList() {
				DataListFragment.this.refreshList();
			}

		});

		return adapter;
	}

	protected String getSettingsPrefix() {
		return mSettingsPrefix;
	}

	/**
	 * Search beats coming-soon, which beats favourites, which beats the default text; nothing
	 * happens while the fragment is not resumed.
	 */
	private void setEmptyText() {
		if (this.isResumed()) {

			FilterSettingsObject settings = mCallBack.getCurrentFilterSettingObject();

			// If we are doing a search
			if (!StringUtils.isNullOrEmpty(settings.getSearchString())) {
				this.setEmptyText(mEmptySearch);
			}
			else if (mIsComingSoonShowing) {
				this.setEmptyText(mEmptySoon);
			}
			else if (mIsFavoritesShowing) {
				this.setEmptyText(mEmptyFav);
			}
			else {
				this.setEmptyText(mEmptyDefault);
			}
		}
	}

	/**
	 * mSort changes only when the matching user-data flag is enabled for this type; the list
	 * reloads in every case.
	 */
	public void setSort(UserDataTotalsType type) {
		// Get Resources
		Resources res = this.getResources();

		// Set the Sort String
		switch (type) {
			case FAVORITES:
				if (SeedPreferences.hasFlag(this.getDataType(), this.getDataTypeIndex(), UserDataFlags.TotalFavoritesEnabled)) {
					mSort = res.getString(R.string.total_favorites_desc_sort);
				}
				break;
			case AVERAGERATING:
				if (SeedPreferences.hasFlag(this.getDataType(), this.getDataTypeIndex(), UserDataFlags.AvgRatingEnabled))
					mSort = res.getString(R.string.avg_rating_desc_sort);
				break;

			case VOTES:
				if (SeedPreferences.hasFlag(this.getDataType(), this.getDataTypeIndex(), UserDataFlags.TotalVotesEnabled))
					mSort = res.getString(R.string.total_votes_desc_sort);
				break;
		}

		this.reloadList();
	}

	/**
	 * A user-data sort set in the filter settings wins when its flag is enabled, and Event types
	 * use their own sort resources; otherwise mSort is returned, e.g. VOTES with votes disabled
	 * gives mSort.
	 */
	public String getCurrentSort() {
		FilterSettingsObject settings = mCallBack.getCurrentFilterSettingObject();
		if (settings != null) {
			Resources res = this.getResources();
			switch (settings.getUserDataSort()) {
				case FAVORITES:
					if (SeedPreferences.hasFlag(this.getDataType(), this.getDataTypeIndex(), UserDataFlags.TotalFavoritesEnabled)) {
						return this.getDataType() == DataType.Event ? res.getString(R.string.events_total_favorites_sort) : res.getString(R.string.total_favorites_desc_sort);
					}
					break;
				case AVERAGERATING:
					if (SeedPreferences.hasFlag(this.getDataType(), this.getDataTypeIndex(), UserDataFlags.AvgRatingEnabled))
						return this.getDataType() == DataType.Event ? res.getString(R.string.events_rating_desc_sort) : res.getString(R.string.avg_rating_desc_sort);
					break;
				case VOTES:
					if (SeedPreferences.hasFlag(this.getDataType(), this.getDataTypeIndex(), UserDataFlags.TotalVotesEnabled))
						return this.getDataType() == DataType.Event ? res.getString(R.string.events_total_votes_desc_sort) : res.getString(R.string.total_votes_desc_sort);
					break;
				case NONE:
					return mSort;
			}
		}
		return mSort;
	}

	protected void checkForCustomSort() {
		if (this.getActivity().getIntent().getExtras() != null) {
			// -1 means the intent carries no custom sort; any other value is turned into a
			// UserDataTotalsType and applied through setSort.
			int iUserDataTotalsType = this.getActivity().getIntent().getExtras().getInt("com.seedlabs.customSort", -1);
			if (iUserDataTotalsType != -1) {
				UserDataTotalsType sortType = UserDataTotalsType.fromInt(iUserDataTotalsType);
				setSort(sortType);
			}
		}
	}

	public void handleFilterSettings(FilterSettingsObject filterSettings) {
		// If we don't have a special "filtered-look" or the user is showing his
		// schedule, hide the bar
		if (!filterSettings.isFiltering() || filterSettings.isShowingMySchedule() || filterSettings.isCustomFiltered()) {
			mFilterBar.hideInfoBar();

			// If the user is showing their schedule, then we will
			// want to hide the sort controls, because the user would not
			// know what is making the list smaller and setting the "favs" will
			// probably
			// prove confusing
			if (filterSettings.isShowingMySchedule()) {
				mContentHeader.setTopContainerVisibility(View.GONE);
			}
			else {
				mContentHeader.setTopContainerVisibility(View.VISIBLE);
			}

		}
		else {
			// The bar shows the settings' own text; the top container stays visible only when the
			// filter merely sorts.
			mFilterBar.showInfoBar(filterSettings.toString());
			// Show the list control Top Container if we are only sorting. If not
			// then hide.
			if (filterSettings.isOnlySorting()) {
				mContentHeader.setTopContainerVisibility(View.VISIBLE);
			}
			else {
				mContentHeader.setTopContainerVisibility(View.GONE);
			}
		}

		// The adapter's favourites flag is set before the reload so the new rows bind with it.
		mAdapter.setOnlyShowingFavorites(filterSettings.showFavoritesChecked);
		this.reloadList();
	}

	@Override
	public void filterInfoBarClear() {
		((DataListActivity) getActivity()).filterReset();
	}

	@Override
	public void filterInfoBarOpenFilterControl() {
		((DataListActivity) getActivity()).filterOpen();
	}

	/**
	 * Only stored and returned in this class.
	 */
	public void setTimeIntervalID(int id) {
		mTimeIntervalID = id;
	}

	public int getTimeIntervalID() {
		return mTimeIntervalID;
	}

	public DataType getDataType() {
		return mDataType;
	}

	protected void setDataType(DataType mDataType) {
		this.mDataType = mDataType;
	}

	public int getDataTypeIndex() {
		return mDataTypeIndex;
	}

	protected void setDataTypeIndex(int mDataTypeIndex) {
		this.mDataTypeIndex = mDataTypeIndex;
	}

	public DataType getParentDataType() {
		return mParentDataType;
	}

	protected void setParentDataType(DataType mParentDataType) {
		this.mParentDataType = mParentDataType;
	}

	public long getParentId() {
		return mParentId;
	}

	protected void setParentId(long mParentId) {
		this.mParentId = mParentId;
	}

	public Cursor getCursor() {
		return mCursor;
	}

	public void setCursor(Cursor cursor) {
		mCursor = cursor;
	}

	@Override
	public int getTabTextColor() {
		return mTabTextColor;
	}

	@Override
	public void setTabTextColor(int tabTextColor) {
		mTabTextColor = tabTextColor;
	}

	/**
	 * Parses a colour setting string, unlike the int override above.
	 */
	public void setTabTextColor(String tabTextColor) {
		mTabTextColor = ColorUtils.parseColorSetting(tabTextColor);
	}

	@Override
	public String getTabTitle() {
		return mTabTitle;
	}

	@Override
	public void setTabTitle(String title) {
		mTabTitle = title;

	}

	@Override
	public View getTabView() {
		return null;
	}

	/**
	 * Takes effect at the next reload, when getWhere pushes it into the filter settings.
	 */
	public void setSearchString(String str) {
		mSearchString = str;
	}

	/**
	 * The int id widens to long, so -1 and -2 keep their meaning; no reload is started here.
	 */
	public void setTimeIntervalInfo(int id, long startDate, long endDate) {
		setupSliderBarWhereClause(id, startDate, endDate);
	}

	/**
	 * Read when the next coming-soon clause is built; onActivityCreated overwrites both durations
	 * from settings.
	 */
	public void setComingUpPreDuration(int pre) {
		mComingUpPreDuration = pre;
	}

	public void setComingUpPostDuration(int post) {
		mComingUpPostDuration = post;
	}

	@Override
	public void showDialogFragment(DialogFragment df, String tag) {
		df.show(getFragmentManager(), tag);
	}

}
