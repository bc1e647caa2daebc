package com.obvavia.kidschoicesports.listeners;

import android.app.Activity;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;

import com.obvavia.kidschoicesports.R;
import com.obvavia.kidschoicesports.enums.DataType;
import com.obvavia.kidschoicesports.fragments.dialogs.ScheduleAlarmDialogFragment;
import com.obvavia.kidschoicesports.util.SeedCalendarWrapper;
import com.obvavia.kidschoicesports.util.SeedPreferences;

/**
 * Yes adds the event, read through the provider from the events of all instances, with a
 * reminder to the device calendar; either answer closes the asking activity.
 */
public class SlackerRadioReminderDialogListener implements ScheduleAlarmDialogFragment.OnDialogSelectedListener {
	/**
	 * Finished after either answer.
	 */
	private Activity mActivity;
	private SeedPreferences mSettings;

	public SlackerRadioReminderDialogListener(Activity activity, SeedPreferences settings) {
		mActivity = activity;
		mSettings = settings;
	}

	@Override
	public void onDialogPositiveClick(long eventId, long startDate) {
		Resources res = mActivity.getResources();
		// The events of no parent: any instance's, so a push opened before an instance is chosen finds its event
		Uri uri = Uri.parse(String.format(res.getString(R.string.data_type_list_for_parent_uri), mActivity.getPackageName(),
				0, DataType.Event, 0, DataType.None, 0));
		// StartDate is in epoch seconds, like Times.StartDate; it picks the event's time
		Cursor event = mActivity.getContentResolver().query(uri,
				new String[] { "Events.Name", "Locations.Name", "Events.Description", "Times.EndDate" },
				"Events._id = ? AND Times.StartDate = ?", new String[] { String.valueOf(eventId), String.valueOf(startDate) },
				null);
		// When no event matches that id and start, nothing is added, but the activity still
		// finishes.
		if (event.moveToFirst()) {
			// Seconds become calendar milliseconds, for example 1500000000 becomes 1500000000000.
			// Columns go by projection position: 0 name, 1 location, 2 description, 3 end.
			new SeedCalendarWrapper(mActivity).addEvent(startDate * 1000, event.getLong(3) * 1000, event.getString(0),
					event.getString(1), event.getString(2));
		}
		event.close();
		// Runs after the cursor is closed; the activity ends whether or not the event was added.
		mActivity.finish();
	}

	@Override
	public void onDialogNegativeClick() {
		mActivity.finish();
	}
}
