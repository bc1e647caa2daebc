package com.obvavia.kidschoicesports.fragments;

import android.content.res.Resources;
import android.os.Bundle;

import com.obvavia.kidschoicesports.R;
import com.obvavia.kidschoicesports.activities.BaseFragmentActivity;
import com.obvavia.kidschoicesports.fragments.dialogs.ScheduleAlarmDialogFragment;
import com.obvavia.kidschoicesports.listeners.SlackerRadioReminderDialogListener;
import com.obvavia.kidschoicesports.util.SeedPreferences;

/**
 * Activity that asks the user whether to set a reminder for an event, if reminders are enabled.
 * It shows no action bar.
 */
public class SlackerRadioDialogActivity extends BaseFragmentActivity {

	@Override
	public void onStart() {
		super.onStart();

		// A return to the activity keeps the dialog it already has
		if (getSupportFragmentManager().findFragmentByTag("dialog") != null)
			return;

		// Create an instance of the alarm dialog fragment, initialize it, and show it 
		Bundle args = this.getIntent().getExtras();
		// Bundle.getLong gives 0 for a missing key, so absent extras become event 0 and time 0.
		long eventID = args.getLong("EventID");
		long startTime = args.getLong("StartDate");
		
		SeedPreferences pref = SeedPreferences.getSettings(this.getApplicationContext());
		
		// Reminders count as on unless the user turned them off. When they are off, no dialog is
		// shown and the activity closes.
		if (pref.getBoolean("alerts_reminders", true)) 
		{
			Resources res = this.getResources();
			ScheduleAlarmDialogFragment newFragment = ScheduleAlarmDialogFragment.newInstance(
					res.getString(R.string.remind_me_dialog_title), 
					res.getString(R.string.remind_me_dialog_message), 
					res.getString(R.string.remind_me_dialog_positive), 
					res.getString(R.string.remind_me_dialog_negative));
			// The listener gets the preferences so it can act on the user's choice. The event data
			// must be set before show so the dialog has it.
			newFragment.setOnDialogSelectedListener(new SlackerRadioReminderDialogListener(this, pref));
			newFragment.setAlertData(eventID, startTime);
			newFragment.show(getSupportFragmentManager(), "dialog");
		}
		else
			finish();
	}

	@Override
	protected boolean containsActionBar() {
		return false;
	}

	@Override
	protected boolean showMySchedButtonInActionBar() {
		return false;
	}

	
	
}
