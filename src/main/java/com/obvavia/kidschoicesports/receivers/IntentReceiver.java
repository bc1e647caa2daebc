package com.obvavia.kidschoicesports.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obvavia.kidschoicesports.activities.DataListActivity;
import com.obvavia.kidschoicesports.fragments.SlackerRadioDialogActivity;
import com.obvavia.kidschoicesports.util.StringUtils;
import com.urbanairship.push.PushManager;

/**
 * Receives Urban Airship push intents. An opened push about an event (extras EventID and StartDate)
 * offers a reminder for it; any other opened push opens the app.
 */
public class IntentReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Only opened notifications act here. Other push broadcasts, such as one that was only
		// received, do nothing.
		if (PushManager.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			String eventId = intent.getStringExtra("EventID");
			String startDate = intent.getStringExtra("StartDate");
			Intent launch;
			// Both extras must be present to offer the reminder. A push with only one of them
			// opens the list.
			if (!StringUtils.isNullOrEmpty(eventId) && !StringUtils.isNullOrEmpty(startDate)) {
				launch = new Intent(context, SlackerRadioDialogActivity.class);
				// The extras arrive as text. They must be decimal longs, or Long.parseLong throws
				// NumberFormatException out of onReceive.
				launch.putExtra("EventID", Long.parseLong(eventId));
				launch.putExtra("StartDate", Long.parseLong(startDate));
			} else {
				launch = new Intent(context, DataListActivity.class);
			}
			// A receiver's context is not an activity, so starting an activity from it needs a new
			// task.
			launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(launch);
		}
	}
}
