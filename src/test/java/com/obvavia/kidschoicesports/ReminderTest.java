/*
 * Tests the calendar prompt that an opened push shows for one event, under Robolectric. setUp
 * loads the sample data, registers FakeCalendar for the calendar authority, and reads event 3's
 * start time. Each test then launches SlackerRadioDialogActivity with that event id and start
 * time, presses a button on the alert dialog, and checks the rows that FakeCalendar recorded. The
 * reminders-off case also checks that no dialog appears at all.
 */
package com.obvavia.kidschoicesports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.CalendarContract;

import com.obvavia.kidschoicesports.fragments.SlackerRadioDialogActivity;
import com.obvavia.kidschoicesports.util.SeedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
	/** The device calendar: one calendar; keeps what is inserted. */
	public static class FakeCalendar extends ContentProvider {
		/**
		 * Rows inserted at Events.CONTENT_URI, kept in insert order so the test can read back the
		 * values the activity wrote.
		 */
		final List<ContentValues> events = new ArrayList<ContentValues>();
		/**
		 * Rows inserted at any other URI, which in these tests means the reminder rows.
		 */
		final List<ContentValues> reminders = new ArrayList<ContentValues>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Every query ignores its arguments and returns one row with calendar id 7, which is
			// why the yes test expects CALENDAR_ID 7.
			MatrixCursor c = new MatrixCursor(new String[] { CalendarContract.Calendars._ID });
			c.addRow(new Object[] { 7 });
			return c;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Only an exact match on Events.CONTENT_URI counts as an event; every other URI goes
			// to reminders.
			List<ContentValues> table = uri.equals(CalendarContract.Events.CONTENT_URI) ? events : reminders;
			table.add(values);
			// The new row's id is 40 plus the list size after adding, so the first event gets id
			// 41. The reminder's EVENT_ID of 41 therefore shows that it was linked to the id this
			// insert returned.
			return ContentUris.withAppendedId(uri, 40 + table.size());
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			// Update and delete change nothing and report zero rows affected.
			return 0;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}
	}

	private Context mCtx;
	private FakeCalendar mCalendar;
	private long mStart;

	@Before
	public void setUp() {
		mCtx = RuntimeEnvironment.getApplication();
		SampleData.load(mCtx); // no instance chosen: a push opened before the first pick
		// Registered under CalendarContract.AUTHORITY so the activity's calendar queries and
		// inserts reach this fake rather than a system provider.
		mCalendar = Robolectric.setupContentProvider(FakeCalendar.class, CalendarContract.AUTHORITY);
		// The selection carries raw SQL for the app provider's sql path, so the start time comes
		// from the same data the activity reads; StartDate is in seconds.
		Cursor c = mCtx.getContentResolver().query(Uri.parse("content://" + mCtx.getPackageName() + "/" + mCtx.getString(R.string.sql_path)),
				null, "SELECT StartDate FROM Times WHERE _id = 3", null, null);
		c.moveToFirst();
		mStart = c.getLong(0);
		c.close();
	}

	/** Starts the prompt for event 3 (Basketball Final at North Gym) as an opened push does. */
	private SlackerRadioDialogActivity startPrompt() {
		// The extras match what a push carries: the event id and its start time in epoch seconds.
		Intent intent = new Intent(mCtx, SlackerRadioDialogActivity.class).putExtra("EventID", 3L).putExtra("StartDate", mStart);
		SlackerRadioDialogActivity activity = Robolectric.buildActivity(SlackerRadioDialogActivity.class, intent).setup().get();
		// Idling the main looper runs posted work, such as showing the dialog, before the test
		// inspects it.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static void click(int button) {
		// Acts on the most recently shown alert dialog, then idles so the button's handler and any
		// work it posts finish first.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void yesPutsTheEventWithAReminderInTheCalendar() {
		SlackerRadioDialogActivity activity = startPrompt();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(mCtx.getString(R.string.remind_me_dialog_message), shadowOf(dialog).getMessage().toString());

		click(AlertDialog.BUTTON_POSITIVE);

		assertEquals(1, mCalendar.events.size());
		ContentValues event = mCalendar.events.get(0);
		assertEquals("Basketball Final", event.getAsString(CalendarContract.Events.TITLE));
		assertEquals("North Gym", event.getAsString(CalendarContract.Events.EVENT_LOCATION));
		// DTSTART and DTEND are in milliseconds and the event lasts 7200 s. For a start of 1000 s
		// this gives 1,000,000 ms and 8,200,000 ms.
		assertEquals(mStart * 1000, (long) event.getAsLong(CalendarContract.Events.DTSTART));
		assertEquals((mStart + 7200) * 1000, (long) event.getAsLong(CalendarContract.Events.DTEND));
		assertEquals(7, (long) event.getAsLong(CalendarContract.Events.CALENDAR_ID));
		assertEquals(1, mCalendar.reminders.size());
		assertEquals(41, (long) mCalendar.reminders.get(0).getAsLong(CalendarContract.Reminders.EVENT_ID));
		assertEquals(CalendarContract.Reminders.METHOD_ALERT, (int) mCalendar.reminders.get(0).getAsInteger(CalendarContract.Reminders.METHOD));
		// Answering the prompt also ends the activity.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void leftAndReturnedOrRotatedThePromptShowsOnce() {
		Intent intent = new Intent(mCtx, SlackerRadioDialogActivity.class).putExtra("EventID", 3L).putExtra("StartDate", mStart);
		ActivityController<SlackerRadioDialogActivity> prompt = Robolectric.buildActivity(SlackerRadioDialogActivity.class, intent).setup();
		// Leaving and returning runs the full pause, stop, restart, start, resume cycle on the
		// same instance, and the prompt must not be shown a second time.
		prompt.pause().stop().restart().start().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, showing());
		// recreate destroys and rebuilds the activity as a rotation does, and only one dialog may
		// still be showing afterwards.
		prompt.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, showing());
		click(AlertDialog.BUTTON_POSITIVE);
		// One positive click on the surviving dialog adds exactly one event.
		assertEquals(1, mCalendar.events.size());
	}

	private static int showing() {
		int count = 0;
		// The HashSet drops a dialog recorded more than once in the shown list, and only dialogs
		// still showing are counted.
		for (Dialog dialog : new HashSet<Dialog>(ShadowDialog.getShownDialogs())) {
			count += dialog.isShowing() ? 1 : 0;
		}
		return count;
	}

	@Test
	public void noAddsNothingAndRemindersOffAskNothing() {
		SlackerRadioDialogActivity activity = startPrompt();
		click(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(mCalendar.events.isEmpty());
		assertTrue(activity.isFinishing());

		// commit writes the setting synchronously, so the next launch already sees reminders
		// turned off.
		SeedPreferences.getSettings(mCtx).edit().putBoolean("alerts_reminders", false).commit();
		// Clearing the latest dialog lets the null check see only dialogs from the second launch.
		ShadowAlertDialog.reset();
		activity = startPrompt();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(0, activity.getWindow().getDecorView().getWidth()); // and no empty window
	}
}
