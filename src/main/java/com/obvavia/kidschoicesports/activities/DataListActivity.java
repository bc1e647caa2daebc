package com.obvavia.kidschoicesports.activities;

import static com.obvavia.kidschoicesports.util.LogUtils.LOGW;
import static com.obvavia.kidschoicesports.util.LogUtils.makeLogTag;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.SimpleCursorAdapter;

import com.obvavia.kidschoicesports.R;
import com.obvavia.kidschoicesports.activities.interfaces.IDataListCallbacks;
import com.obvavia.kidschoicesports.adapters.TabBarCursorAdapter;
import com.obvavia.kidschoicesports.controllers.FilterDialog;
import com.obvavia.kidschoicesports.enums.DataType;
import com.obvavia.kidschoicesports.enums.ListHeaderType;
import com.obvavia.kidschoicesports.enums.UserDataFlags;
import com.obvavia.kidschoicesports.fragments.DataListFragment;
import com.obvavia.kidschoicesports.models.FilterSettingsObject;
import com.obvavia.kidschoicesports.models.Instance;
import com.obvavia.kidschoicesports.util.ColorUtils;
import com.obvavia.kidschoicesports.util.SeedPreferences;
import com.obvavia.kidschoicesports.util.SeedUtils;
import com.obvavia.kidschoicesports.util.UrbanAirshipUtils;
import com.obvavia.kidschoicesports.views.ButtonListView;

import java.util.ArrayList;

/**
 * The launcher: the list of one data type (events unless the intent says otherwise) of the
 * selected instance. With no instance selected it first offers the instances to choose from.
 * Events get a tab bar of "All", "Coming Up" and the instance's time intervals.
 */
public class DataListActivity extends BaseFragmentActivity implements IDataListCallbacks {
	private static final String TAG = makeLogTag(DataListActivity.class);

	/**
	 * Intent keys. When they are missing, the list shows events, index 0, with no parent (-1).
	 */
	public static final String EXTRA_DATA_TYPE = "com.seedlabs.dataType";
	public static final String EXTRA_DATA_TYPE_INDEX = "com.seedlabs.dataTypeIndex";
	public static final String EXTRA_PARENT_TYPE = "com.seedlabs.parentType";
	public static final String EXTRA_PARENT_ID = "com.seedlabs.parentId";
	// A custom filter: locations and tags (int[] of ids), favourites only, sort (UserDataTotalsType int, as DataListFragment reads it)
	public static final String EXTRA_CUSTOM_LOCATIONS = "com.seedlabs.customLocations";
	public static final String EXTRA_CUSTOM_TAGS = "com.seedlabs.customTags";
	public static final String EXTRA_CUSTOM_FAVORITES = "com.seedlabs.customFavoritesOnly";
	public static final String EXTRA_CUSTOM_SORT = "com.seedlabs.customSort";

	private static final String LIST_FRAGMENT_TAG = "list";
	// Columns of the tab bar rows; "All" is -1 and "Coming Up" -2 (see DataListFragment.setupSliderBarWhereClause)
	private static final String[] TAB_COLUMNS = { "_id", "Name", "StartDate", "EndDate" };

	private DataType mDataType;
	private int mDataTypeIndex;
	private DataType mParentType;
	private long mParentId;
	private String mSettingsPrefix;
	/**
	 * -1 until an instance is shown. The tab bar's intervals and the saved filter are per
	 * instance.
	 */
	private long mInstanceID = -1;

	private DataListFragment mListFragment;
	private FilterSettingsObject mFilterSettings;
	private ListView mInstanceList;
	private ButtonListView mTabBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.data_list_activity);

		mDataType = DataType.fromInt(getIntent().getIntExtra(EXTRA_DATA_TYPE, DataType.Event.toInt()));
		mDataTypeIndex = getIntent().getIntExtra(EXTRA_DATA_TYPE_INDEX, 0);
		mParentType = DataType.fromInt(getIntent().getIntExtra(EXTRA_PARENT_TYPE, DataType.None.toInt()));
		mParentId = getIntent().getLongExtra(EXTRA_PARENT_ID, -1);
		// The prefix picks the saved settings of this data type and index.
		mSettingsPrefix = DataType.getSettingsPrefix(mDataType, mDataTypeIndex);

		mInstanceList = (ListView) findViewById(R.id.instance_list);
		mTabBar = (ButtonListView) findViewById(R.id.tab_bar);

		// Null when no instance has been chosen yet.
		Instance instance = Instance.getSelectedInstance(this, getSettings());
		if (instance == null) {
			showInstanceChooser();
		}
		else {
			showList(instance);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The list is created by now: show its filter on the filter bar
		if (mListFragment != null) {
			mListFragment.handleFilterSettings(getCurrentFilterSettingObject());
		}
		// Asks once whether the user wants push messages
		UrbanAirshipUtils.checkUrbanAirship(getSettings(), false, SeedPreferences.getSelectedSkin(this), this);
	}

	private SeedPreferences getSettings() {
		return SeedPreferences.getSettings(this);
	}

	/**
	 * The instances by name; a pick that passes Instance.verify becomes the current instance and
	 * its list shows. Cancelling the verification leaves the chooser.
	 */
	private void showInstanceChooser() {
		final SimpleCursorAdapter adapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1, Instance.getInstanceCursor(this),
				new String[] { Instance.DB_COL_NAME }, new int[] { android.R.id.text1 }, 0);
		mInstanceList.setAdapter(adapter);
		mInstanceList.setVisibility(View.VISIBLE);
		mInstanceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final Instance instance = Instance.getInstanceFromCursor((Cursor) parent.getItemAtPosition(position));
				instance.verify(DataListActivity.this, getSupportFragmentManager(), getSettings(), new Instance.OnVerificationListener() {
					@Override
					public void onVerification(boolean isVerified) {
						if (isVerified) {
							// Set first, so the push registration below is for the new current
							// instance.
							instance.setAsCurrentInstance(getSettings());
							// A push registration failure is only logged, and the list is still
							// shown.
							try {
								UrbanAirshipUtils.registerCurrentInstance(getSettings());
							}
							catch (Exception e) {
								LOGW(TAG, e.getMessage());
							}
							mInstanceList.setVisibility(View.GONE);
							// changeCursor closes the instance cursor; the hidden chooser no
							// longer needs it.
							adapter.changeCursor(null);
							showList(instance);
							// Started already: the new list's view is made now, and its filter shown on the filter bar
							getSupportFragmentManager().executePendingTransactions();
							mListFragment.handleFilterSettings(getCurrentFilterSettingObject());
						}
					}
				});
			}
		});
	}

	/**
	 * Hosts the list fragment (a restored one is set up again) and, for events, the tab bar.
	 */
	private void showList(Instance instance) {
		mInstanceID = instance.getId();
		setTitle(instance.getName());

		FragmentManager fm = getSupportFragmentManager();
		// A fragment restored with the activity is reused rather than added a second time. setType
		// runs on new and restored fragments alike.
		mListFragment = (DataListFragment) fm.findFragmentByTag(LIST_FRAGMENT_TAG);
		if (mListFragment == null) {
			mListFragment = new DataListFragment();
			fm.beginTransaction().add(R.id.list_container, mListFragment, LIST_FRAGMENT_TAG).commit();
		}
		mListFragment.setType(mDataType, mDataTypeIndex, getSort(), getProjection(), mParentType, mParentId);

		if (mDataType == DataType.Event) {
			showTabBar();
		}
		// The menu depends on mListFragment (search, My Schedule), so it is rebuilt once the list
		// exists.
		invalidateOptionsMenu();
	}

	/**
	 * The list's columns: _id, Name, the image and the URL; Header when the list has section
	 * headers; the time association, start, location and other URLs of events; the user's data
	 * when the type has any.
	 */
	private String[] getProjection() {
		String table = SeedUtils.getTableNameForDataType(mDataType);
		ArrayList<String> projection = new ArrayList<String>();
		// Aliases give the cursor fixed column names whatever the table. The cell adapter reads
		// these names.
		projection.add(table + "._id AS _id");
		projection.add(SeedUtils.getInfoTableNameForDataType(mDataType, mDataTypeIndex) + ".Name AS Name");
		projection.add("Images.ImageURL AS ImageURL");
		projection.add(table + ".URL AS URL");
		if (ListHeaderType.getHeaderTypeFromSettings(getSettings(), mDataType, mDataTypeIndex) != ListHeaderType.None) {
			// Added only when the list has section headers. The sort and the cell headers both
			// rely on it.
			projection.add("Header");
		}
		if (mDataType == DataType.Event) {
			projection.add("TimeAssociations._id AS TimeAssociationID");
			projection.add("Times.StartDate AS StartDate");
			projection.add("Locations.Name AS LocationName");
			projection.add("Events.DirectionsURL AS DirectionsURL");
			projection.add("Events.TicketURL AS TicketURL");
		}
		if (SeedPreferences.hasFlag(mDataType, mDataTypeIndex, UserDataFlags.FavoritesEnabled) || SeedPreferences.hasFlag(mDataType, mDataTypeIndex, UserDataFlags.RatingsEnabled)
				|| SeedPreferences.hasFlag(mDataType, mDataTypeIndex, UserDataFlags.VotesEnabled)) {
			// Favorite and Vote are added together when any of favourites, ratings or votes is on.
			// When they are absent, the cells count both as 0.
			projection.add("UserData.Favorite AS Favorite");
			projection.add("UserData.Vote AS Vote");
		}
		return projection.toArray(new String[projection.size()]);
	}

	/**
	 * Events by start time, the others by name; lists with headers by header first, so each
	 * section is together.
	 */
	private String getSort() {
		String sort = getString(mDataType == DataType.Event ? R.string.events_list_sort : R.string.data_list_sort);
		if (ListHeaderType.getHeaderTypeFromSettings(getSettings(), mDataType, mDataTypeIndex) != ListHeaderType.None) {
			// header_list_sort is a format string that takes the base sort as its argument.
			sort = getString(R.string.header_list_sort, sort);
		}
		return sort;
	}

	/**
	 * "All", "Coming Up" and the instance's time intervals; a tap restricts the list to that time.
	 */
	private void showTabBar() {
		MatrixCursor fixedTabs = new MatrixCursor(TAB_COLUMNS);
		// The fixed tabs have ids -1 and -2 and no dates (0, 0). MergeCursor needs their rows to
		// have the same columns as the interval rows.
		fixedTabs.addRow(new Object[] { -1, getString(R.string.tab_all), 0, 0 });
		fixedTabs.addRow(new Object[] { -2, getString(R.string.tab_coming_up), 0, 0 });
		// Every # in the path is replaced by the instance id.
		Uri uri = Uri.parse("content://" + getPackageName() + "/" + getString(R.string.time_intervals_path).replace("#", String.valueOf(mInstanceID)));
		// Sorted by start, the interval tabs follow the fixed tabs in time order.
		Cursor intervals = getContentResolver().query(uri, TAB_COLUMNS, null, null, "StartDate ASC");

		mTabBar.setAdapter(new TabBarCursorAdapter(this, new MergeCursor(new Cursor[] { fixedTabs, intervals })));
		mTabBar.setTextColor(ColorUtils.parseColorSetting(getSettings().getString("ToolbarTextColor", "#ffffffff")));
		mTabBar.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				Cursor c = (Cursor) parent.getItemAtPosition(position);
				// Columns 2 and 3 are StartDate and EndDate in TAB_COLUMNS. The id is -1, -2 or an
				// interval's _id.
				mListFragment.setTimeIntervalInfo((int) id, c.getLong(2), c.getLong(3));
				mListFragment.reloadList();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		mTabBar.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Search is offered only once a list exists; the instance chooser has none.
		if (mListFragment != null) {
			SearchView searchView = new SearchView(this);
			searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
				@Override
				public boolean onQueryTextSubmit(String query) {
					search(query);
					return true;
				}

				@Override
				public boolean onQueryTextChange(String newText) {
					// Emptying the field ends the search
					if (TextUtils.isEmpty(newText) && !TextUtils.isEmpty(getCurrentFilterSettingObject().getSearchString())) {
						search("");
					}
					// false leaves the rest of the text handling to the SearchView.
					return false;
				}
			});
			// Order 0 puts search ahead of My Schedule (1) and Settings (2).
			menu.add(Menu.NONE, R.id.menu_search, 0, R.string.action_search).setActionView(searchView)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		}
		return super.onCreateOptionsMenu(menu);
	}

	private void search(String query) {
		// DataListFragment.getWhere passes only a non-empty search to the filter, so the filter's is set here
		getCurrentFilterSettingObject().setSearchString(query);
		mListFragment.setSearchString(query);
		mListFragment.searchList();
	}

	@Override
	protected boolean showMySchedButtonInActionBar() {
		// My Schedule is the favourite events: only where events keep favourites
		return mListFragment != null && mDataType == DataType.Event && SeedPreferences.hasFlag(mDataType, mDataTypeIndex, UserDataFlags.FavoritesEnabled);
	}

	/**
	 * My Schedule shows only the favourite events; chosen again, the saved filter is back.
	 */
	@Override
	protected void showMySchedule() {
		if (getCurrentFilterSettingObject().isShowingMySchedule()) {
			// With the filter dropped, the next getCurrentFilterSettingObject rebuilds it from the
			// intent or the saved settings, which ends My Schedule.
			mFilterSettings = null;
		}
		else {
			getCurrentFilterSettingObject().setIsShowingMySchedule(true);
		}
		// In both branches the fragment's favourites follow the filter's My Schedule flag.
		mListFragment.setFavorites(getCurrentFilterSettingObject().isShowingMySchedule(), false);
		mListFragment.handleFilterSettings(getCurrentFilterSettingObject());
	}

	public long getInstanceID() {
		return mInstanceID;
	}

	/**
	 * A custom filter when the intent carries any of the custom filter extras (never saved),
	 * else the saved filter of this list type and instance.
	 */
	@Override
	public FilterSettingsObject getCurrentFilterSettingObject() {
		if (mFilterSettings == null) {
			Bundle extras = getIntent().getExtras();
			if (extras != null && (extras.containsKey(EXTRA_CUSTOM_LOCATIONS) || extras.containsKey(EXTRA_CUSTOM_TAGS) || extras.containsKey(EXTRA_CUSTOM_FAVORITES)
					|| extras.containsKey(EXTRA_CUSTOM_SORT))) {
				mFilterSettings = new FilterSettingsObject(getSettings(), mDataType, mSettingsPrefix, true);
				mFilterSettings.setLocationsByIntegerArray(extras.getIntArray(EXTRA_CUSTOM_LOCATIONS));
				// An empty selection means all locations. Tags below work the same way.
				mFilterSettings.setShowAllLocations(mFilterSettings.selectedLocations.isEmpty());
				mFilterSettings.setTagsByIntegerArray(extras.getIntArray(EXTRA_CUSTOM_TAGS));
				mFilterSettings.setShowAllTags(mFilterSettings.selectedTags.isEmpty());
				mFilterSettings.setFavoritesOnly(extras.getBoolean(EXTRA_CUSTOM_FAVORITES, false));
				// A missing sort gives 0.
				mFilterSettings.setSortTypeByInt(extras.getInt(EXTRA_CUSTOM_SORT, 0));
			}
			else {
				// The saved filter is keyed by list type (prefix) and instance. Before any
				// instance is shown, the id is -1.
				mFilterSettings = new FilterSettingsObject(getSettings(), mSettingsPrefix, mInstanceID);
			}
		}
		return mFilterSettings;
	}

	public void filterOpen() {
		new FilterDialog(this, mListFragment).show();
	}

	public void filterReset() {
		// Resets whichever filter is shown, custom or saved.
		getCurrentFilterSettingObject().resetSettingObject();
		mListFragment.handleFilterSettings(getCurrentFilterSettingObject());
	}
}
