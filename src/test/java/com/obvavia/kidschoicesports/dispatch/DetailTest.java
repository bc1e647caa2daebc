/*
 * Robolectric tests that start the list activity for a data type over the sample data of instance
 * 1, tap a row by its name, and check where that row's detail appears. On a normal screen a tap
 * starts DataDetailActivity, whose pager shows the tapped row and pages on in list order. With the
 * large qualifier, the detail fragment is shown beside the list instead. Another test checks that
 * the configured action type decides which URL a tap opens. The helpers run in the order start,
 * waitForRows, tap, idle, because the loader delivers rows on a background thread and clicks post
 * work to the main looper.
 */
package com.obvavia.kidschoicesports.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obvavia.kidschoicesports.R;
import com.obvavia.kidschoicesports.SampleData;
import com.obvavia.kidschoicesports.activities.DataDetailActivity;
import com.obvavia.kidschoicesports.activities.DataListActivity;
import com.obvavia.kidschoicesports.enums.DataType;
import com.obvavia.kidschoicesports.fragments.DataDetailFragment;
import com.obvavia.kidschoicesports.fragments.DataListFragment;
import com.obvavia.kidschoicesports.util.SeedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.text.DateFormat;
import java.util.Date;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class DetailTest {
	/**
	 * Application context, set again before each test and used for intents, settings and sample
	 * data.
	 */
	private Context mCtx;

	@Before
	public void setUp() {
		// Every test starts from freshly loaded sample data with instance 1 selected, so the row
		// names and ids asserted below come from that instance.
		mCtx = RuntimeEnvironment.getApplication();
		SampleData.load(mCtx);
		SampleData.selectInstance(mCtx, 1);
	}

	/** The launcher listing the given type, its list loaded. */
	private FragmentActivity startList(DataType type) throws InterruptedException {
		// The data type travels as its int value under EXTRA_DATA_TYPE.
		Intent intent = new Intent(mCtx, DataListActivity.class).putExtra(DataListActivity.EXTRA_DATA_TYPE, type.toInt());
		// setup() drives the activity to resumed and visible() attaches its window so list clicks
		// reach views; the cursor is still null here until the loader finishes, hence waitForRows.
		FragmentActivity activity = Robolectric.buildActivity(DataListActivity.class, intent).setup().visible().get();
		waitForRows(activity);
		return activity;
	}

	private static void idle() {
		// Runs only the tasks already queued on the main looper; anything a background thread
		// posts later needs another call.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the list's loader (a background thread) has delivered its rows. */
	private static void waitForRows(FragmentActivity activity) throws InterruptedException {
		// At most 500 rounds of a 10 ms sleep, so about 5 seconds; if no rows arrive it returns
		// anyway, and a later c.moveToFirst() on the null cursor fails the test.
		for (int i = 0; i < 500 && rows(activity) == null; i++) {
			Thread.sleep(10);
			idle();
		}
	}

	private static DataListFragment listFragment(FragmentActivity activity) {
		// The list fragment is found by its "list" tag; the helpers below need it present.
		return (DataListFragment) activity.getSupportFragmentManager().findFragmentByTag("list");
	}

	private static Cursor rows(FragmentActivity activity) {
		// The adapter's cursor stays null until the loader has delivered, which is what
		// waitForRows polls.
		return ((CursorAdapter) listFragment(activity).getListAdapter()).getCursor();
	}

	/** Taps the row with this name; returns its position. */
	private static int tap(FragmentActivity activity, String name) {
		ListView list = listFragment(activity).getListView();
		Cursor c = rows(activity);
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
			if (name.equals(c.getString(c.getColumnIndex("Name")))) {
				int pos = c.getPosition();
				long id = c.getLong(c.getColumnIndex("_id"));
				// Clicks with the row's own position and _id, so the item-click listener gets the
				// same arguments a real tap would.
				list.performItemClick(list, pos, id);
				idle();
				return pos;
			}
		}
		// A name missing from the cursor fails the test with the name in the message.
		throw new AssertionError("no row " + name);
	}

	private static String text(DataDetailFragment fragment, int id) {
		return ((TextView) fragment.getView().findViewById(id)).getText().toString();
	}

	@Test
	public void tapEventShowsItsDetailAndPagesThroughTheList() throws Exception {
		FragmentActivity list = startList(DataType.Event);
		int pos = tap(list, "Basketball Final");
		// Pops the next intent the list started; it is null when the tap started nothing.
		Intent started = shadowOf(list).getNextStartedActivity();
		assertEquals(DataDetailActivity.class.getName(), started.getComponent().getClassName());

		// Builds the detail from the very intent the list sent, so it sees the same extras.
		FragmentActivity detail = Robolectric.buildActivity(DataDetailActivity.class, started).setup().visible().get();
		idle();
		ViewPager pager = (ViewPager) detail.findViewById(R.id.detail_pager);
		// instantiateItem returns the fragment the adapter already holds for the current position,
		// giving the page that is on screen.
		DataDetailFragment page = (DataDetailFragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
		assertEquals("Basketball Final", text(page, R.id.detail_name_textview));
		assertEquals("North Gym", text(page, R.id.detail_location_textview));
		assertEquals("The final of the junior league.", text(page, R.id.detail_description_textview));
		// The shown id is the tapped sample row's _id.
		assertEquals(3, page.getShownID());
		DateFormat format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
		format.setTimeZone(TimeZone.getTimeZone("America/New_York"));
		Cursor rows = rows(list);
		rows.moveToPosition(pos);
		// StartDate is stored in seconds, so it is multiplied by 1000 for Date's milliseconds:
		// 1000 becomes 1000000 ms. It is formatted as a medium date and short time in a fixed zone
		// and must equal the detail's text.
		assertEquals(format.format(new Date(rows.getLong(rows.getColumnIndex("StartDate")) * 1000)), text(page, R.id.detail_time_textview));

		// The next pager page must be the next list row, so pager order follows cursor order; this
		// needs the tapped row not to be the last one.
		rows.moveToPosition(pos + 1);
		pager.setCurrentItem(pager.getCurrentItem() + 1);
		idle();
		page = (DataDetailFragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
		assertEquals(rows.getString(rows.getColumnIndex("Name")), text(page, R.id.detail_name_textview));
		assertEquals(rows.getLong(rows.getColumnIndex("_id")), page.getShownID());
	}

	@Test
	public void actionTypeChoosesTheUrlAndAnEmptyUrlOpensNothing() throws Exception {
		// ListActionType 1 = WebsiteUrl, 2 = TicketUrl
		SeedPreferences.getSettings(mCtx).edit().putInt("ItemActionType", 1).putInt("EventActionType", 2).commit();
		FragmentActivity items = startList(DataType.Item);
		tap(items, "Tigers");
		Intent started = shadowOf(items).getNextStartedActivity();
		// The tap opens a view intent for the item's URL instead of the detail activity.
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("https://example.com/tigers", started.getDataString());

		// Awards Ceremony has no ticket URL
		FragmentActivity events = startList(DataType.Event);
		tap(events, "Awards Ceremony");
		// With the event action set to open the ticket URL and that URL empty, nothing is started.
		assertNull(shadowOf(events).getNextStartedActivity());

		// An unknown action type falls back to the legacy website setting
		SeedPreferences.getSettings(mCtx).edit().putInt("EventActionType", 9).putInt("OpenEventUrlFromList", 1).commit();
		// A fresh list activity is started after the settings change.
		events = startList(DataType.Event);
		tap(events, "Awards Ceremony");
		assertEquals("https://example.com/awards", shadowOf(events).getNextStartedActivity().getDataString());
	}

	@Test
	@Config(qualifiers = "large")
	public void largeScreenShowsTheDetailBesideTheList() throws Exception {
		// The large qualifier selects large-screen resources, whose layout holds
		// R.id.detail_fragment next to the list.
		FragmentActivity list = startList(DataType.Event);
		tap(list, "Basketball Final");
		// On a large screen a tap starts no activity and fills the fragment beside the list.
		assertNull(shadowOf(list).getNextStartedActivity());
		DataDetailFragment detail = (DataDetailFragment) list.getSupportFragmentManager().findFragmentById(R.id.detail_fragment);
		assertEquals("Basketball Final", text(detail, R.id.detail_name_textview));
		assertEquals("North Gym", text(detail, R.id.detail_location_textview));

		// The same row again keeps the shown detail, another row replaces it
		tap(list, "Basketball Final");
		// assertSame checks identity: a repeat tap on the shown row keeps the existing fragment
		// and does not build a new one.
		assertSame(detail, list.getSupportFragmentManager().findFragmentById(R.id.detail_fragment));
		tap(list, "Soccer Semifinal");
		detail = (DataDetailFragment) list.getSupportFragmentManager().findFragmentById(R.id.detail_fragment);
		assertEquals("Soccer Semifinal", text(detail, R.id.detail_name_textview));
		// The replacing fragment shows the other row's _id.
		assertEquals(2, detail.getShownID());
	}
}
