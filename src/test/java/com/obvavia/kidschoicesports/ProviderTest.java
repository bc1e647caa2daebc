/*
 * Checks the app's content provider directly through a ContentResolver, over the sample database
 * loaded in setUp. Event lists are addressed by URIs filled from string-resource formats with the
 * package, instance and data type, queried with EVENT_COLUMNS and ordered by Times.StartDate;
 * names() joins column 1 of every row and closes the cursor. The tests cover reads of lists,
 * details, locations and intervals, favourites and notes written per parent, batches applied all
 * or nothing, a query on each matched path, settings that change results, and the database file
 * chosen by DatabaseVersion.
 */
package com.obvavia.kidschoicesports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.obvavia.kidschoicesports.enums.DataType;
import com.obvavia.kidschoicesports.models.Instance;
import com.obvavia.kidschoicesports.util.SeedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ProviderTest {
	/**
	 * Column 1 is the event name, the one names() reads; Header, TimeAssociationID and Favorite
	 * come from the list query's joins.
	 */
	private static final String[] EVENT_COLUMNS = { "Events._id AS _id", "Events.Name AS Name", "Header", "TimeAssociations._id AS TimeAssociationID", "Favorite" };

	private Context mCtx;
	private ContentResolver mResolver;

	@Before
	public void setUp() {
		mCtx = RuntimeEnvironment.getApplication();
		mResolver = mCtx.getContentResolver();
		SampleData.load(mCtx);
	}

	private Uri uri(String path) {
		return Uri.parse("content://" + mCtx.getPackageName() + "/" + path);
	}

	private Uri eventList(long instanceId) {
		// Fills the list URI format with the package, the instance, the Event type and index 0.
		return Uri.parse(String.format(mCtx.getString(R.string.data_type_list_uri), mCtx.getPackageName(), instanceId, DataType.Event, 0));
	}

	/** Column 1 of every row, joined by "|". */
	private static String names(Cursor c) {
		StringBuilder sb = new StringBuilder();
		while (c.moveToNext()) {
			// The bar goes only before the second and later rows, so there is no trailing bar and
			// an empty cursor gives "".
			sb.append(sb.length() > 0 ? "|" : "").append(c.getString(1));
		}
		// The cursor is closed here, so every caller passes a fresh query.
		c.close();
		return sb.toString();
	}

	private String events(Uri uri, String selection) {
		return names(mResolver.query(uri, EVENT_COLUMNS, selection, null, "Times.StartDate"));
	}

	@Test
	public void sampleEventReadThroughProvider() {
		// Instances come back ordered by name.
		assertEquals("Coaches Clinic|Spring Tournament", names(Instance.getInstanceCursor(mCtx)));
		SampleData.selectInstance(mCtx, 2);
		// Selecting instance 2 makes the settings point at the clinic, whose access code is then
		// read.
		Instance clinic = Instance.getSelectedInstance(mCtx, SeedPreferences.getSettings(mCtx));
		assertEquals("COACH", clinic.getAccessCode());

		// the opening kickoff is three days past: hidden (HidePastEvents)
		assertEquals("Soccer Semifinal|Basketball Final|Awards Ceremony", events(eventList(1), null));
		assertEquals("Coaching Basics", events(eventList(2), null));
		Uri ofTigers = Uri.parse(String.format(mCtx.getString(R.string.data_type_list_for_parent_uri), mCtx.getPackageName(), 1L, DataType.Event, 0, DataType.Item, 1L));
		// The list for a parent keeps only events of that item: the ceremony drops out.
		assertEquals("Soccer Semifinal|Basketball Final", events(ofTigers, null));
		// Items under parent 2 of parent type 1, sorted by name.
		Uri teamsOfSemifinal = uri("instance/1/datatype/2/index/0/parenttype/1/parentid/2");
		assertEquals("Hawks|Tigers", names(mResolver.query(teamsOfSemifinal, new String[] { "Items._id", "Items.Name" }, null, null, "Items.Name")));
		// a list of a parent has the Locations of the location filter too
		assertEquals("", names(mResolver.query(teamsOfSemifinal, new String[] { "Items._id", "Items.Name" }, "Locations._id = 1", null, "Items.Name")));

		// The detail of event 3 at time association 13, joined to its location for the name.
		Cursor detail = mResolver.query(uri("event/3/time/13"), new String[] { "Events.Name", "Locations.Name", "TimeAssociations._id AS TimeAssociationID" }, null, null, null);
		assertTrue(detail.moveToFirst());
		assertEquals("Basketball Final", detail.getString(0));
		assertEquals("North Gym", detail.getString(1));
		detail.close();
		assertEquals("Main Field|North Gym", names(mResolver.query(uri("locations/1"), new String[] { "Locations._id", "Locations.Name" }, null, null, "Locations._id")));
		// Intervals of instance 1 ordered by start date.
		assertEquals("Today|Tomorrow", names(mResolver.query(uri("timeintervals/1"), new String[] { "_id", "Name" }, null, null, "StartDate")));
		// Loading the sample data also copies its settings, such as EventName, into
		// SeedPreferences.
		assertEquals("Kids Choice Sports Weekend", SeedPreferences.getSettings(mCtx).getString("EventName", ""));
	}

	@Test
	public void favouritesAndNotesAreWrittenByParent() {
		// an event's favourite belongs to its time association (13 = Basketball Final)
		Uri favourite = uri("userdata/parentid/13/parenttype/1");
		ContentValues values = new ContentValues();
		// The parent id and type go in the values as well as in the URI.
		values.put("ParentId", 13);
		values.put("ParentType", DataType.Event.toInt());
		values.put("Favorite", 1);
		mResolver.insert(favourite, values);
		assertEquals("Basketball Final", events(eventList(1), "Favorite = 1"));

		values = new ContentValues();
		values.put("Favorite", 0);
		// No row exists for time association 14, so update reports 0 rows changed.
		assertEquals(0, mResolver.update(uri("userdata/parentid/14/parenttype/1"), values, null, null));
		assertEquals(1, mResolver.update(favourite, values, null, null));
		assertEquals("", events(eventList(1), "Favorite = 1"));
		// Delete reports the one row removed; the query after it finds nothing.
		assertEquals(1, mResolver.delete(favourite, null, null));
		assertEquals("", names(mResolver.query(favourite, null, null, null, null)));

		Uri note = uri("note/1/parent/3");
		values = new ContentValues();
		values.put("ParentID", 3);
		values.put("ParentType", DataType.Event.toInt());
		values.put("Note", "Bring water");
		mResolver.insert(note, values);
		values.put("Note", "Bring snacks");
		// The selection args bind parent 3 and parent type 1, so only this note is changed.
		assertEquals(1, mResolver.update(note, values, "ParentID = ? AND ParentType = ?", new String[] { "3", "1" }));
		assertEquals("Bring snacks", names(mResolver.query(note, new String[] { "_id", "Note" }, null, null, null)));
		// A literal selection works the same as bound args.
		assertEquals(1, mResolver.delete(note, "ParentID = 3", null));
		assertEquals("", names(mResolver.query(note, null, null, null, null)));
	}

	@Test
	public void batchAppliesEveryOperation() throws Exception {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		// Favourites time associations 12 to 14, one for each event shown in instance 1's list.
		for (int ta = 12; ta <= 14; ta++) {
			ops.add(ContentProviderOperation.newInsert(uri("userdata/parentid/" + ta + "/parenttype/1")).withValue("ParentId", ta).withValue("ParentType", 1).withValue("Favorite", 1).build());
		}
		// applyBatch returns one result per operation.
		assertEquals(3, mResolver.applyBatch(mCtx.getPackageName(), ops).length);
		assertEquals("Soccer Semifinal|Basketball Final|Awards Ceremony", events(eventList(1), "Favorite = 1"));

		// one failed operation fails the whole batch: nothing of it is written
		ops.clear();
		ops.add(ContentProviderOperation.newDelete(uri("userdata/parentid/12/parenttype/1")).build());
		// The unknown column makes this insert fail.
		ops.add(ContentProviderOperation.newInsert(uri("userdata/parentid/13/parenttype/1")).withValue("NoSuchColumn", 1).build());
		try {
			mResolver.applyBatch(mCtx.getPackageName(), ops);
			fail("a failed insert reported as applied");
		} catch (OperationApplicationException e) {
			// The delete of 12 that came first is undone with the failed insert, so all three
			// favourites remain.
			assertEquals("Soccer Semifinal|Basketball Final|Awards Ceremony", events(eventList(1), "Favorite = 1"));
		}
	}

	@Test
	public void everyMatchedQueryRunsOnTheSchema() {
		// Each path must match a provider route and run on the schema without error; the rows
		// themselves are not checked.
		String[] paths = { "ads/1", "assets", "beacon/5", "beacon/5/times", "beaconlogs/1/since/0/type/1", "beacongrouplogs/1/since/0/type/1", "cellbuttonformat",
				"celllineformat", "instance/1/datatype/7/index/1", "instance/1/datatype/2/index/0", "embedded/1/datatype/1/index/0/parenttype/2/parentid/1",
				"detailcontrols/1/index/0", "eventinfo/1/parent/0", "eventinfo/1/parent/2", "featured/1", "feedinator", "feeds/1/type/2",
				"feedtype/2", "gametypes/1", "listitem/1/id/1", "instance/1", "item/1", "subitem/1", "sponsor/1", "vendor/1", "vendoritem/1", "links/2/type/1",
				"menuitems/1", "menuitems/1/sliding", "menuitems/1/parent/3", "pushtopics", "scavengerhunts/1", "scavengerhunt/1", "scavengerlist/1",
				"scavengeritem/1", "settings", "stories", "story/1", "ticker", "tiledmap/map.png", "mapannotations/1", "mapflags/1", "maplayers/1",
				"mapsearch/1/text/Gym", "times/1/parentid/3/parenttype/1", "timeassociations/1/parentid/3/parenttype/1", "weather/1" };
		for (String path : paths) {
			// Each cursor is closed at once; only the query running matters here.
			mResolver.query(uri(path), null, null, null, null).close();
		}
		// This route is queried with a projection, since the test gives it the TimeAssociationID
		// alias.
		mResolver.query(uri("eventiteminfo/2/time/12"), new String[] { "TimeAssociations._id AS TimeAssociationID" }, null, null, null).close();
		// events of interval 2 (tomorrow) of instance 1: the basketball final
		Cursor c = mResolver.query(uri("instance/1/timespan/index/0/interval/2"), new String[] { "E._id", "E.Name" }, null, null, null);
		assertEquals("Basketball Final", names(c));
	}

	@Test
	public void pastEventsShowWhenNotHidden() {
		// Settings are stored as strings; "0" turns the hiding off.
		SeedPreferences.getSettings(mCtx).edit().putString("HidePastEvents", "0").commit();
		assertEquals("Opening Kickoff|Soccer Semifinal|Basketball Final|Awards Ceremony", events(eventList(1), null));
		// the interval reaches back further than the kickoff
		SeedPreferences.getSettings(mCtx).edit().putString("HidePastEvents", "1").putString("HidePastEventsInterval", "300000").commit();
		assertEquals("Opening Kickoff|Soccer Semifinal|Basketball Final|Awards Ceremony", events(eventList(1), null));
	}

	@Test
	public void flagsAreBitsOfTheCopiedSettings() {
		// UseItemInfo (1 added to EventOptionSettings, 30 in the sample): an event list shows only
		// events with participants (their item info)
		SeedPreferences.getSettings(mCtx).edit().putString("EventOptionSettings", "31").commit();
		// The semifinal shows once for each of its two items, Hawks and Tigers; the ceremony, with
		// no item, is left out.
		assertEquals("Soccer Semifinal|Soccer Semifinal|Basketball Final", events(eventList(1), null));
	}

	@Test
	public void categoryHeadersComeFromTags() {
		Cursor c = mResolver.query(eventList(1), EVENT_COLUMNS, null, null, "Times.StartDate");
		StringBuilder headers = new StringBuilder();
		while (c.moveToNext()) {
			// getColumnIndexOrThrow fails the test if the query stops returning a Header column.
			headers.append(c.getString(c.getColumnIndexOrThrow("Header"))).append('|');
		}
		c.close();
		assertEquals("Soccer|Basketball|Ceremonies|", headers.toString());
		// the category filter of the filter dialog matches on the header
		assertEquals("Basketball Final", events(eventList(1), "Header = 'Basketball'"));
	}

	@Test
	public void versionedDatabaseIsOpenedByItsFileName() {
		// With no DatabaseVersion set, the sample data lives in the file named after the client
		// event id alone.
		assertTrue(mCtx.getDatabasePath("1001.sqlite").exists());
		// DatabaseVersion is read from the default shared preferences, not from SeedPreferences.
		PreferenceManager.getDefaultSharedPreferences(mCtx).edit().putInt("DatabaseVersion", 7).commit();
		// a new download (version 7) starts empty, in its own file
		assertEquals("", names(Instance.getInstanceCursor(mCtx)));
		// The versioned file carries the version after an underscore.
		assertTrue(mCtx.getDatabasePath("1001_7.sqlite").exists());
	}
}
