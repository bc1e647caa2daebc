/*
 * Builds one padded switch, checked from the given state, whose changes write both reminder
 * settings in one edit. Through this view, push reminders and calendar entries therefore always
 * hold the same value.
 */
package com.obvavia.kidschoicesports.views;

import android.content.Context;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.obvavia.kidschoicesports.R;
import com.obvavia.kidschoicesports.util.SeedPreferences;
import com.obvavia.kidschoicesports.util.SeedUtils;

/**
 * Reminder section of the settings screen: one switch for event reminders, stored in the settings
 * alerts_reminders (push reminders) and alerts_calendar (calendar entries).
 */
public class SettingsReminderView extends LinearLayout {

	public SettingsReminderView(Context context, final SeedPreferences settings, String skin, boolean enabled) {
		super(context);
		int padding = SeedUtils.getScaledPixels(12, context);
		Switch reminderSwitch = new Switch(context);
		reminderSwitch.setText(R.string.settings_reminders);
		reminderSwitch.setPadding(padding, padding, padding, padding);
		// The initial state is set before the listener is attached, so it triggers no write.
		reminderSwitch.setChecked(enabled);
		reminderSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Both keys are stored as booleans in a single synchronous commit; getBoolean
				// reads them back as "true" or "false".
				settings.edit().putBoolean("alerts_reminders", isChecked).putBoolean("alerts_calendar", isChecked).commit();
			}
		});
		addView(reminderSwitch, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}
}
