/*
 * Adds one event to the visible calendar with the lowest _id, then one alert reminder tied to that
 * event's new row id. The two inserts must run in this order, because the reminder is keyed by the
 * id that the event insert returns. When no visible calendar exists, the method returns and
 * nothing is written.
 */
package com.obvavia.kidschoicesports.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;

import com.obvavia.kidschoicesports.util.base.BaseSeedCalendarWrapper;

import java.util.TimeZone;

/**
 * Adds events, each with an alert reminder, to the device's first visible calendar through
 * CalendarContract.
 */
public class SeedCalendarWrapper extends BaseSeedCalendarWrapper {
	/**
	 * Minutes before the event's start that the alert fires; for example, a 10:00 start alerts at
	 * 9:45.
	 */
	public static final int REMINDER_MINUTES = 15;

	public SeedCalendarWrapper(Context context) {
		super(context);
	}

	@Override
	public void addEvent(long timeInMilli, long endTimeInMilli, String strTitle, String strLocation, String strDescription) {
		ContentResolver resolver = mContext.getContentResolver();
		// Sorting by _id puts the lowest-numbered visible calendar first, so the same calendar is
		// picked on each call while the set of calendars stays the same.
		Cursor calendars = resolver.query(Calendars.CONTENT_URI, new String[] { Calendars._ID }, Calendars.VISIBLE + " = 1",
				null, Calendars._ID);
		// Without a calendar on the device there is nowhere to add the event
		if (!calendars.moveToFirst()) {
			calendars.close();
			return;
		}
		long calendarId = calendars.getLong(0);
		calendars.close();

		ContentValues values = new ContentValues();
		values.put(Events.CALENDAR_ID, calendarId);
		values.put(Events.DTSTART, timeInMilli);
		values.put(Events.DTEND, endTimeInMilli);
		values.put(Events.TITLE, strTitle);
		values.put(Events.EVENT_LOCATION, strLocation);
		values.put(Events.DESCRIPTION, strDescription);
		// Events need a time zone; the device's default zone is stored, while DTSTART and DTEND
		// stay as epoch milliseconds.
		values.put(Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
		values.put(Events.HAS_ALARM, 1);
		// The returned URI ends with the new event's row id, which parseId reads below to link the
		// reminder.
		Uri event = resolver.insert(Events.CONTENT_URI, values);

		values = new ContentValues();
		values.put(Reminders.EVENT_ID, ContentUris.parseId(event));
		values.put(Reminders.MINUTES, REMINDER_MINUTES);
		// METHOD_ALERT makes the reminder an alert on the device, and HAS_ALARM above marks the
		// event as having one.
		values.put(Reminders.METHOD, Reminders.METHOD_ALERT);
		resolver.insert(Reminders.CONTENT_URI, values);
	}
}
