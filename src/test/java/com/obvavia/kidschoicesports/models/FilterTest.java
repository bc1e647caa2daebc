/*
 * Tests the saved list filter for events. FilterSettingsObject builds SQL where-clause pieces from
 * the search, locations, tags and favourites, saves itself in SeedPreferences per data type and
 * instance, and describes itself in the filter bar; DataListActivity applies it and the filter
 * dialog edits it. UI tests drive the dialog by clicking views found by their labels and read the
 * list back as names joined by "|". Lower-level tests call the where builders directly and run the
 * result through the content provider. User data rows are inserted through the content resolver
 * before an activity starts, so the list sees the favourites and totals.
 */
package com.obvavia.kidschoicesports.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;
import android.widget.TextView;

import com.obvavia.kidschoicesports.R;
import com.obvavia.kidschoicesports.SampleData;
import com.obvavia.kidschoicesports.activities.DataListActivity;
import com.obvavia.kidschoicesports.ctcontrols.components.CTSelectInput;
import com.obvavia.kidschoicesports.ctcontrols.containers.CTContainerStyled;
import com.obvavia.kidschoicesports.enums.DataType;
import com.obvavia.kidschoicesports.enums.UserDataTotalsType;
import com.obvavia.kidschoicesports.fragments.DataListFragment;
import com.obvavia.kidschoicesports.util.ColorUtils;
import com.obvavia.kidschoicesports.util.SeedPreferences;
import com.obvavia.kidschoicesports.views.CheckBoxListItemView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FilterTest {
	private Context mCtx;
	/**
	 * Settings shared with every FilterSettingsObject in these tests; the saved filters and type
	 * options are read from here.
	 */
	private SeedPreferences mSettings;

	@Before
	public void setUp() {
		mCtx = RuntimeEnvironment.getApplication();
		SampleData.load(mCtx);
		SampleData.selectInstance(mCtx, 1);
		mSettings = SeedPreferences.getSettings(mCtx);
	}

	/**
	 * Inserts one user data row for an event, whose parent id is timeAssociation; UserData rows go
	 * to a path that names that parent, and totals go to the userdatatotals path.
	 */
	private void userData(String table, int timeAssociation, String column, int value) {
		ContentValues values = new ContentValues();
		values.put("ParentId", timeAssociation);
		values.put("ParentType", DataType.Event.toInt());
		values.put(column, value);
		String path = table.equals("UserData") ? "userdata/parentid/" + timeAssociation + "/parenttype/1" : "userdatatotals";
		mCtx.getContentResolver().insert(Uri.parse("content://" + mCtx.getPackageName() + "/" + path), values);
	}

	private DataListActivity start(Intent intent) {
		// The activity is only set up, not made visible; idle() then lets the loader deliver the
		// list.
		DataListActivity activity = Robolectric.buildActivity(DataListActivity.class, intent).setup().get();
		idle();
		return activity;
	}

	private static void idle() {
		// Five rounds of idling and sleeping 50 ms, then one more idle, give background loads
		// about 250 ms to post their results; an interrupted sleep is ignored.
		for (int i = 0; i < 5; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The names the list shows, in order, "|"-joined. */
	private static String rows(DataListActivity activity) {
		Cursor c = ((CursorAdapter) ((DataListFragment) activity.getSupportFragmentManager().findFragmentByTag("list")).getListAdapter()).getCursor();
		StringBuilder sb = new StringBuilder();
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
			// The separator goes only between names, so an empty list reads as "".
			sb.append(sb.length() > 0 ? "|" : "").append(c.getString(c.getColumnIndex("Name")));
		}
		return sb.toString();
	}

	private static String barText(DataListActivity activity) {
		TextView text = (TextView) activity.findViewById(R.id.filter_bar_text);
		// A hidden bar text reads as "", the same as an empty one.
		return text.getVisibility() == View.VISIBLE ? text.getText().toString() : "";
	}

	/** Opens the filter dialog from the bar, taps the rows and sort item with these labels, then Done. */
	private static void filter(DataListActivity activity, String... labels) {
		activity.findViewById(R.id.filter_bar_open).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		for (String label : labels) {
			// Each label is searched for in the whole dialog window, depth first, and tapped in
			// the order given.
			tap((ViewGroup) dialog.getWindow().getDecorView(), label);
		}
		// The positive button applies the choices; idle() then lets the list reload.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/**
	 * Matches check-box rows by their label and select-input items by their title, going depth
	 * first into child groups; it returns false when no view matches.
	 */
	private static boolean tap(ViewGroup group, String label) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View v = group.getChildAt(i);
			if (v instanceof CheckBoxListItemView && ((CheckBoxListItemView) v).getLabel().equals(label)) {
				// performClick returns true only when a click listener ran.
				return v.performClick();
			}
			if (v instanceof CTContainerStyled && CTSelectInput.getTitleFromItem((CTContainerStyled) v).equals(label)) {
				return v.performClick();
			}
			if (v instanceof ViewGroup && tap((ViewGroup) v, label)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void filterDialogNarrowsTheListAndIsKept() {
		mSettings.edit().putString("EventUserDataSettings", "9").commit(); // favourites and their totals
		// Event 13 is marked a favourite; events 14 and 12 get favourite totals of 5 and 2.
		userData("UserData", 13, "Favorite", 1);
		userData("UserDataTotals", 14, "TotalFavorites", 5);
		userData("UserDataTotals", 12, "TotalFavorites", 2);
		DataListActivity activity = start(new Intent());
		// With no filter the list keeps its default order.
		assertEquals("Basketball Final|Awards Ceremony|Soccer Semifinal", rows(activity));
		assertEquals("", barText(activity));

		filter(activity, "Main Field");
		assertEquals("Awards Ceremony|Soccer Semifinal", rows(activity));
		// Choosing a location filters the list and the bar names the locations filter.
		assertEquals("Filtering by Locations", barText(activity));

		// Tapping "All" and then favourites only leaves the single favourite event.
		filter(activity, "All", "Show favorites only");
		assertEquals("Basketball Final", rows(activity));
		assertEquals("Filtering by Favorites", barText(activity));

		// Turning favourites only off again and choosing the Favorites sort keeps every event but
		// orders them differently; the bar text for a sort ends with ". ".
		filter(activity, "Show favorites only", "Favorites");
		assertEquals("Awards Ceremony|Soccer Semifinal|Basketball Final", rows(activity));
		assertEquals("Sorting by Favorites. ", barText(activity));

		// A new activity restores the saved filter, with the same rows and bar text.
		activity = start(new Intent());
		assertEquals("Awards Ceremony|Soccer Semifinal|Basketball Final", rows(activity));
		assertEquals("Sorting by Favorites. ", barText(activity));

		// My Schedule and a search in it leave the saved filter as it was
		shadowOf(activity).clickMenuItem(R.id.menu_my_schedule);
		idle();
		assertEquals("Basketball Final", rows(activity));
		assertEquals("", barText(activity));
		SearchView search = (SearchView) shadowOf(activity).getOptionsMenu().findItem(R.id.menu_search).getActionView();
		search.setQuery("Final", true);
		idle();
		shadowOf(activity).clickMenuItem(R.id.menu_my_schedule);
		idle();
		// Leaving My Schedule brings the saved filter's bar back; the search in it did not change
		// it.
		assertEquals("Sorting by Favorites. ", barText(activity));
		search.setQuery("", false);
		idle();
		assertEquals("Awards Ceremony|Soccer Semifinal|Basketball Final", rows(activity));

		// Clear removes the filter and restores the default order.
		activity.findViewById(R.id.filter_bar_clear).performClick();
		idle();
		assertEquals("Basketball Final|Awards Ceremony|Soccer Semifinal", rows(activity));
		assertEquals("", barText(activity));

		// My Schedule is the favourites: none where events keep none
		mSettings.edit().putString("EventUserDataSettings", "0").commit();
		// With that setting at "0" the menu has no My Schedule item.
		assertNull(shadowOf(start(new Intent())).getOptionsMenu().findItem(R.id.menu_my_schedule));
	}

	@Test
	public void openingTheFilterLeavesNoFileOpen() {
		DataListActivity activity = start(new Intent());
		// Counts the process's open file descriptors through /proc/self/fd, which exists only on
		// Linux.
		int before = new File("/proc/self/fd").list().length;
		for (int i = 0; i < 20; i++) {
			activity.findViewById(R.id.filter_bar_open).performClick();
			ShadowAlertDialog.getLatestAlertDialog().dismiss();
		}
		// Twenty open and dismiss cycles must add fewer than 10 descriptors; anything left open on
		// each opening would pass that margin.
		assertTrue(new File("/proc/self/fd").list().length < before + 10);
	}

	@Test
	public void customFilterFromTheIntentIsShownButNeverSaved() {
		// The custom locations extra filters the list to the events at location 2.
		DataListActivity activity = start(new Intent().putExtra(DataListActivity.EXTRA_CUSTOM_LOCATIONS, new int[] { 2 }));
		assertEquals("Basketball Final", rows(activity));
		// The filter bar's container is hidden for a custom filter, so it cannot be opened.
		assertEquals(View.GONE, ((View) activity.findViewById(R.id.filter_bar_open).getParent()).getVisibility());
		DataListFragment list = (DataListFragment) activity.getSupportFragmentManager().findFragmentByTag("list");
		assertEquals(ColorUtils.parseColorSetting("#ffffd700"), list.getTabTextColor());
		// The saved filter key is the type name, "SavedFilter" and the instance, and it stays
		// unset.
		assertNull(mSettings.getString("EventSavedFilter1", null));
	}

	private static FilterObject object(int id, String name) {
		FilterObject o = new FilterObject();
		o._id = id;
		o.name = name;
		return o;
	}

	private FilterSettingsObject custom() {
		// The constructor with the type and the true flag makes the custom filter, which these
		// tests show saves nothing.
		return new FilterSettingsObject(mSettings, DataType.Event, "Event", true);
	}

	private static String where(FilterSettingsObject filter) {
		StringBuilder where = new StringBuilder();
		// The four pieces are appended in this order; each adds to the same builder, and the last
		// returns it for toString().
		filter.appendSearchQuery(where, DataType.Event, 0);
		filter.appendLocationQuery(where);
		filter.appendTagQuery(where, DataType.Event, 0);
		return filter.appendFavoritesShowingQuery(where).toString();
	}

	/** The instance 1 events the where clause selects, by start. */
	private String events(String where, boolean header) {
		// Formats the list URI with the package, instance 1, the Event type and 0.
		Uri uri = Uri.parse(String.format(mCtx.getString(R.string.data_type_list_uri), mCtx.getPackageName(), 1L, DataType.Event, 0));
		// The Header column is requested only for the category test, whose where clause refers to
		// it.
		String[] projection = header ? new String[] { "Events._id", "Events.Name", "Header" } : new String[] { "Events._id", "Events.Name" };
		// Rows are ordered by start date so the joined names are comparable.
		Cursor c = mCtx.getContentResolver().query(uri, projection, where, null, "Times.StartDate");
		StringBuilder sb = new StringBuilder();
		while (c.moveToNext()) {
			// Column 1 is the event name in both projections.
			sb.append(sb.length() > 0 ? "|" : "").append(c.getString(1));
		}
		c.close();
		return sb.toString();
	}

	@Test
	public void whereClauseForSearchLocationsAndFavourites() {
		FilterSettingsObject filter = custom();
		// The apostrophe and backslash are dropped from the search, so "Kid's \Final" becomes
		// '%Kids Final%' in the LIKE patterns.
		filter.setSearchString("Kid's \\Final");
		// EventOptionSettings 30: title and description are searched
		assertEquals("((Events.Name LIKE '%Kids Final%') OR (Events.Description LIKE '%Kids Final%'))", where(filter));
		mSettings.edit().putString("EventOptionSettings", "2").commit();
		assertEquals("(Events.Name LIKE '%Kids Final%')", where(filter));
		mSettings.edit().putString("EventOptionSettings", "0").commit();
		// With "0" no field is searched, so the search adds no clause.
		assertEquals("", where(filter));
		filter.setSearchString(null);

		filter.setLocationsByIntegerArray(new int[] { 1, 2 });
		filter.setFavoritesOnly(true);
		// While all locations are shown, the chosen ids add no clause; only favourites do.
		assertEquals("Favorite = 1", where(filter));
		filter.setShowAllLocations(false);
		// With all locations off, the ids are ORed in parentheses and ANDed with the favourites
		// clause.
		assertEquals("(Locations._id = 1 OR Locations._id = 2) AND Favorite = 1", where(filter));
	}

	@Test
	public void tagsMatchTheHeaderForCategoriesElseTheTagAssociations() {
		FilterSettingsObject filter = custom();
		filter.selectedTags.add(object(2, "Basketball"));
		filter.selectedTags.add(object(3, "Kid's"));
		// Chosen tags add nothing while all tags are shown.
		assertEquals("", where(filter));
		filter.setShowAllTags(false);
		// EventHeaderType 1: categories
		assertEquals("(Header = 'Basketball' OR Header = 'Kid''s')", where(filter));
		assertEquals("Basketball Final", events(where(filter), true));

		mSettings.edit().putString("EventHeaderType", "0").commit();
		// Any other header type matches event ids through a TagAssociations subquery on the tag
		// ids.
		assertEquals("(Events._id IN (SELECT ParentID FROM TagAssociations WHERE ParentType = '1' AND ( TagID = 2 OR  TagID = 3)))", where(filter));
		// Without the Header column both tagged events match, in start order.
		assertEquals("Basketball Final|Awards Ceremony", events(where(filter), false));
		// events that use item info are tagged as items
		mSettings.edit().putString("EventOptionSettings", "1").commit();
		assertTrue(where(filter).startsWith("(Items._id IN (SELECT ParentID FROM TagAssociations WHERE ParentType = '" + DataType.Item.toInt() + "' AND"));
	}

	@Test
	public void savedPerTypeAndInstanceWithoutTheSearch() {
		// A filter for the Event type and instance 1 is saved as its setters run; restored below
		// sees the changes with no explicit save.
		FilterSettingsObject filter = new FilterSettingsObject(mSettings, "Event", 1);
		filter.selectedLocations.add(object(2, "North Gym"));
		filter.setShowAllLocations(false);
		filter.setSortTypeByInt(3);
		filter.setSearchString("Final");

		FilterSettingsObject restored = new FilterSettingsObject(mSettings, "Event", 1);
		assertEquals("North Gym", restored.selectedLocations.get(0).name);
		assertFalse(restored.selectAllLocations);
		assertEquals(UserDataTotalsType.VOTES, restored.getUserDataSort());
		// The search string is not kept, so the restored filter has an empty search.
		assertEquals("", restored.getSearchString());
		// Another instance or another type has its own saved filter, which here is unset.
		assertFalse(new FilterSettingsObject(mSettings, "Event", 2).isFiltering());
		assertFalse(new FilterSettingsObject(mSettings, "Item", 1).isFiltering());

		FilterSettingsObject custom = custom();
		custom.setFavoritesOnly(true);
		// Saving a custom filter writes no key and leaves the instance's saved filter untouched.
		custom.saveCurrentSettingObject();
		assertNull(mSettings.getString("EventSavedFilter", null));
		assertFalse(new FilterSettingsObject(mSettings, "Event", 1).showFavoritesChecked);

		// Reset clears the saved filter for the type and instance.
		restored.resetSettingObject();
		assertFalse(new FilterSettingsObject(mSettings, "Event", 1).isFiltering());

		// an unreadable saved filter is dropped
		mSettings.edit().putString("EventSavedFilter1", "{\"unknown\":1}").commit();
		assertFalse(new FilterSettingsObject(mSettings, "Event", 1).isFiltering());
		// Loading removes the unreadable entry from settings.
		assertNull(mSettings.getString("EventSavedFilter1", null));
	}

	@Test
	public void toStringTellsWhatFilters() {
		FilterSettingsObject filter = custom();
		// A filter that changes nothing describes itself as "".
		assertEquals("", filter.toString());
		filter.setFavoritesOnly(true);
		filter.setShowAllLocations(false);
		filter.setShowAllTags(false);
		// The custom filter calls favourites Bookmarks and tags Categories, joined by ", " after
		// "Filtering by ".
		assertEquals("Filtering by Bookmarks, Locations, Categories", filter.toString());
		filter.setSortTypeByInt(3);
		filter.setSearchString("Final");
		// The parts are joined with no separator, and sort type 3 is Votes, as the earlier
		// assertion on getUserDataSort shows.
		assertEquals("Filtering by Bookmarks, Locations, CategoriesSorting by Votes.   and Searching for Final.", filter.toString());
		filter.selectedFeeds.add(object(1, "News"));
		filter.setShowAllFeeds(false);
		// Once feeds are filtered, the chosen feed names take the place of the "Filtering by"
		// part.
		assertEquals("NewsSorting by Votes.   and Searching for Final.", filter.toString());

		// built for an instance the filter has no data type: favourites, never bookmarks
		FilterSettingsObject saved = new FilterSettingsObject(mSettings, "Event", 1);
		saved.setIsShowingMySchedule(true);
		assertEquals("Filtering by Favorites", saved.toString());
	}
}
