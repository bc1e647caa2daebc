/*
 * Drives the list activity over the sample data loaded in setUp, with instance 1 already chosen,
 * and checks what its list fragment shows. Helpers start the activity, fetch the fragment tagged
 * "list" once the main looper is drained, and render each adapter row as "[header] name|". Loads
 * finish asynchronously, so each check saves the current cursor before an action and passes it to
 * cells, which waits until the adapter holds a different one. The tests cover narrowing by tab and
 * search, favourites written through the content provider, the tab bar's adapter, the where clause
 * built from the time interval, the sort order and the empty-list text.
 */
package com.obvavia.kidschoicesports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.CursorLoader;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SearchView;
import android.widget.TextView;

import com.obvavia.kidschoicesports.activities.DataListActivity;
import com.obvavia.kidschoicesports.adapters.DataListCursorAdapter;
import com.obvavia.kidschoicesports.adapters.TabBarCursorAdapter;
import com.obvavia.kidschoicesports.enums.DataType;
import com.obvavia.kidschoicesports.enums.UserDataTotalsType;
import com.obvavia.kidschoicesports.fragments.DataListFragment;
import com.obvavia.kidschoicesports.util.SeedPreferences;
import com.obvavia.kidschoicesports.views.ButtonListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataListTest {
	/**
	 * The rows expected when nothing narrows the list, in adapter order; the bracketed part is the
	 * header text of a cell that shows one.
	 */
	private static final String ALL_EVENTS = "[Basketball] Basketball Final|[Ceremonies] Awards Ceremony|[Soccer] Soccer Semifinal|";

	private Context mCtx;

	@Before
	public void setUp() {
		// Every test uses the same application context for the provider and preferences, so rows
		// written in one step are seen by the next activity started.
		mCtx = RuntimeEnvironment.getApplication();
		SampleData.load(mCtx);
		// With an instance already selected, the activity opens on the event list instead of the
		// instance chooser.
		SampleData.selectInstance(mCtx, 1);
	}

	private static DataListActivity start(Intent intent) {
		// setup() takes the activity through create, start, resume and visible, so its options
		// menu and fragments exist when this returns.
		return Robolectric.buildActivity(DataListActivity.class, intent).setup().get();
	}

	private static DataListFragment list(DataListActivity activity) {
		// Draining the main looper lets pending fragment transactions commit; without it the
		// "list" tag may not be found yet.
		shadowOf(Looper.getMainLooper()).idle();
		return (DataListFragment) activity.getSupportFragmentManager().findFragmentByTag("list");
	}

	private static Cursor cursor(DataListFragment list) {
		// Null until the first load has delivered a cursor; cells relies on that to tell when the
		// list is ready.
		return ((DataListCursorAdapter) list.getListAdapter()).getCursor();
	}

	/** Waits for the load after the one that gave `before`; returns the cells as "[header] name|". */
	private static String cells(DataListFragment list, Cursor before) throws InterruptedException {
		// Polls until the adapter holds a cursor that is neither null nor before, so null waits
		// for the first load. It stops after 250 rounds of 20 ms, about five seconds, and then
		// reads whatever the adapter holds, so a load that never comes shows up as a wrong string
		// instead of a hang.
		for (int i = 0; i < 250 && (cursor(list) == null || cursor(list) == before); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		DataListCursorAdapter adapter = (DataListCursorAdapter) list.getListAdapter();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row is inflated afresh, with no recycled view, so no state from another
			// position leaks into it.
			View cell = adapter.getView(i, null, list.getListView());
			TextView header = (TextView) cell.findViewById(R.id.cell_header);
			// Only a visible header is written, so the string shows exactly the headers a user
			// would see.
			if (header.getVisibility() == View.VISIBLE) {
				sb.append('[').append(header.getText()).append("] ");
			}
			sb.append(((TextView) cell.findViewById(R.id.cell_name)).getText()).append('|');
		}
		return sb.toString();
	}

	private static String emptyText(DataListFragment list) {
		// The fragment's empty view is read as a TextView; its text is set whether or not rows are
		// showing.
		return ((TextView) list.getListView().getEmptyView()).getText().toString();
	}

	private static String where(DataListFragment list) {
		// Asks the fragment for a new loader and reads only its selection, so the where clause is
		// checked without running a query.
		return ((CursorLoader) list.onCreateLoader(0, null)).getSelection();
	}

	private static ButtonListView tabs(DataListActivity activity) {
		ButtonListView tabs = (ButtonListView) activity.findViewById(R.id.tab_bar);
		// Gives the bar a fixed 480 by 48 size so its children are placed before the tests reach
		// them by index.
		tabs.layout(0, 0, 480, 48);
		return tabs;
	}

	private static SearchView search(DataListActivity activity) {
		// The search field is the action view of the menu_search item in the options menu recorded
		// for the activity.
		return (SearchView) shadowOf(activity).getOptionsMenu().findItem(R.id.menu_search).getActionView();
	}

	@Test
	public void eventListNarrowsByTabAndSearchAndKeepsFavorites() throws Exception {
		DataListActivity activity = start(new Intent());
		DataListFragment list = list(activity);
		assertEquals(ALL_EVENTS, cells(list, null));
		assertEquals("Spring Tournament", activity.getTitle());

		// Tabs: All, Coming Up, then the instance's intervals Today and Tomorrow
		ButtonListView tabs = tabs(activity);
		// Index 3 is the fourth tab, the second of the instance's intervals.
		assertEquals("Tomorrow", ((TextView) tabs.getChildAt(3)).getText());
		// The cursor is saved before the click so cells waits for the reload the tab starts, not
		// the rows already shown.
		Cursor before = cursor(list);
		tabs.getChildAt(3).performClick();
		assertEquals("[Basketball] Basketball Final|", cells(list, before));
		before = cursor(list);
		// Coming Up: from an hour ago to two days on (EventComingPre/PostDuration)
		tabs.getChildAt(1).performClick();
		assertEquals("[Basketball] Basketball Final|[Ceremonies] Awards Ceremony|", cells(list, before));
		before = cursor(list);
		tabs.getChildAt(0).performClick();
		assertEquals(ALL_EVENTS, cells(list, before));

		// The action bar's search field
		SearchView search = search(activity);
		before = cursor(list);
		// Submitting the query starts a filtered load; "semi" matches only the semifinal.
		search.setQuery("semi", true);
		assertEquals("[Soccer] Soccer Semifinal|", cells(list, before));
		before = cursor(list);
		search.setQuery("zzz", true);
		assertEquals("", cells(list, before));
		assertEquals("No Game matches your search.", emptyText(list));
		before = cursor(list);
		// Clearing the text without submitting is enough to bring back every row.
		search.setQuery("", false);
		assertEquals(ALL_EVENTS, cells(list, before));

		// Favourite the final (its time association is 13): written through the provider
		CheckBox favorite = (CheckBox) list.getListAdapter().getView(0, null, list.getListView()).findViewById(R.id.cell_favorite);
		assertEquals(View.VISIBLE, favorite.getVisibility());
		favorite.performClick();
		// The row is read straight from the provider, keyed by time association 13 and parent type
		// 1, to show the click was stored and not only drawn.
		Cursor row = mCtx.getContentResolver().query(Uri.parse("content://" + mCtx.getPackageName() + "/userdata/parentid/13/parenttype/1"),
				new String[] { "Favorite" }, null, null, null);
		assertTrue(row.moveToFirst());
		assertEquals(1, row.getInt(0));
		row.close();

		// A restart goes straight to the list, with the favourite ticked
		list = list(start(new Intent()));
		assertEquals(ALL_EVENTS, cells(list, null));
		// The ticked state comes from the stored userdata row, not from the earlier activity.
		assertTrue(((CheckBox) list.getListAdapter().getView(0, null, list.getListView()).findViewById(R.id.cell_favorite)).isChecked());
	}

	@Test
	public void tabBarShowsTheTabsOfANewAdapterAndNoneOfAnEmptyOne() {
		DataListActivity activity = start(new Intent());
		ButtonListView tabs = tabs(activity);
		String[] columns = { "_id", "Name", "StartDate", "EndDate" };
		MatrixCursor days = new MatrixCursor(columns);
		for (String day : new String[] { "Fri", "Sat", "Sun", "Mon" }) {
			// Four rows whose ids 1 to 4 come from the growing row count; the dates are zero
			// because only the names are checked.
			days.addRow(new Object[] { days.getCount() + 1, day, 0, 0 });
		}
		tabs.setAdapter(new TabBarCursorAdapter(activity, days));
		// Measuring and laying out again after setAdapter makes the bar rebuild its children from
		// the new adapter.
		relayout(tabs);
		assertEquals("Mon", ((TextView) tabs.getChildAt(3)).getText());
		tabs.setAdapter(new TabBarCursorAdapter(activity, new MatrixCursor(columns)));
		relayout(tabs);
		// An adapter over an empty cursor leaves the bar with no children at all.
		assertEquals(0, tabs.getChildCount());
	}

	private static void relayout(View view) {
		// Exact specs force a full measure at 480 by 48 before the layout pass.
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(48, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 48);
	}

	@Test
	public void whereClauseJoinsTheTimeSlider() throws Exception {
		DataListActivity activity = start(new Intent());
		DataListFragment list = list(activity);
		// Waiting for the first load settles the fragment's state before its loader is built.
		cells(list, null);
		// With no interval chosen the selection is an empty string, not null.
		assertEquals("", where(list));

		list.setTimeIntervalInfo(7, 100, 200);
		// A non-negative index uses the given bounds as a half-open range on Times.StartDate: 100
		// is included, 200 is not.
		assertEquals("Times.StartDate >= 100 AND Times.StartDate < 200", where(list));

		// Coming Up: from EventComingPreDuration (an hour) before now to EventComingPostDuration (two days) after it
		list.setTimeIntervalInfo(-2, 0, 0);
		// Index -2 ignores the bounds passed in; stripping all but digits and spaces leaves the
		// two numbers of the clause, lower first.
		String[] bounds = where(list).replaceAll("[^0-9 ]", "").trim().split(" +");
		long now = System.currentTimeMillis() / 1000;
		// The span is 3600 + 172800 = 176400 seconds between the lower and the upper bound.
		assertEquals(3600 + 172800, Long.parseLong(bounds[1]) - Long.parseLong(bounds[0]));
		// The lower bound is an hour before now, within 5 seconds to allow for time passing
		// between building the clause and reading the clock.
		assertTrue(Math.abs(Long.parseLong(bounds[0]) + 3600 - now) < 5);

		list.setTimeIntervalInfo(-1, 100, 200);
		// Index -1 yields no clause even though bounds are passed.
		assertEquals("", where(list));
	}

	@Test
	public void sortIsByHeaderThenTimeUnlessAnEnabledTotalIsChosen() throws Exception {
		DataListActivity activity = start(new Intent());
		DataListFragment list = list(activity);
		cells(list, null);
		// The default order for events: by header, then start time, then name.
		assertEquals("Header ASC, Times.StartDate ASC, Name ASC", list.getCurrentSort());

		// Sorting by total votes counts only when the type shows total votes
		activity.getCurrentFilterSettingObject().userDataToSortBy = UserDataTotalsType.VOTES;
		// Choosing a total alone changes nothing while the type's settings don't enable that
		// total.
		assertEquals("Header ASC, Times.StartDate ASC, Name ASC", list.getCurrentSort());
		SeedPreferences.getSettings(mCtx).edit().putString("EventUserDataSettings", "33").commit();
		// Once EventUserDataSettings is "33" the sort becomes the string resource for descending
		// total votes.
		assertEquals(mCtx.getString(R.string.events_total_votes_desc_sort), list.getCurrentSort());
		// and the provider's query runs with it: the final has the most votes
		mCtx.getContentResolver().update(Uri.parse("content://" + mCtx.getPackageName() + "/sql"), sql("INSERT INTO UserDataTotals (ParentID, ParentType, TotalVotes) VALUES (13, 1, 9)"), null, null);
		Cursor before = cursor(list);
		// reloadList starts a new load with the current sort; the saved cursor makes cells wait
		// for it.
		list.reloadList();
		assertEquals("[Basketball] Basketball Final|[Soccer] Soccer Semifinal|[Ceremonies] Awards Ceremony|", cells(list, before));

		// Other types sort by name; an unknown setting prefix has no header
		list = list(start(new Intent().putExtra(DataListActivity.EXTRA_DATA_TYPE, DataType.Item.toInt())));
		// Items list with no headers, sorted by name.
		assertEquals("Hawks|Tigers|", cells(list, null));
		assertEquals("Name ASC", list.getCurrentSort());
	}

	private static android.content.ContentValues sql(String statement) {
		// The provider's sql path takes its statement from the "sql" key of these values.
		android.content.ContentValues values = new android.content.ContentValues();
		values.put("sql", statement);
		return values;
	}

	@Test
	public void emptyTextPrefersSearchThenComingUpThenFavorites() throws Exception {
		DataListActivity activity = start(new Intent());
		DataListFragment list = list(activity);
		cells(list, null);
		// With no search, tab or favourites filter, the empty view reads the scheduled message
		// even though rows show.
		assertEquals("No Games scheduled.", emptyText(list));
		// My Schedule with no favourites yet
		Cursor before = cursor(list);
		// My Schedule limits the list to favourites, and none are stored yet, so no rows load.
		shadowOf(activity).clickMenuItem(R.id.menu_my_schedule);
		assertEquals("", cells(list, before));
		assertEquals("You have no favourite Games yet.", emptyText(list));
		before = cursor(list);
		tabs(activity).getChildAt(1).performClick();
		cells(list, before);
		// With the Coming Up tab chosen as well, its message wins over the favourites one.
		assertEquals("No Games coming up.", emptyText(list));
		before = cursor(list);
		search(activity).setQuery("x", true);
		cells(list, before);
		// A search wins over both the tab and the favourites filter.
		assertEquals("No Game matches your search.", emptyText(list));

		// Without NoRecords settings for the type: "No results."
		list = list(start(new Intent().putExtra(DataListActivity.EXTRA_DATA_TYPE, DataType.Item.toInt())));
		cells(list, null);
		// The Item type has no NoRecords settings, so the generic message is used.
		assertEquals("No results.", emptyText(list));
	}
}
