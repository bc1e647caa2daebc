/*
 * Builds its whole screen in code from one Switch, with no layout. The switch starts from the
 * stored flag (false when never set) and writes every toggle back at once, so any later read of
 * the flag sees the new state.
 */
package com.obvavia.kidschoicesports.activities;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.obvavia.kidschoicesports.R;

/**
 * The secret screen behind the settings pull-down: a "Test mode" switch on the default
 * SharedPreferences key test_mode.
 */
public class SecretPreferencesActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		Switch testMode = new Switch(this);
		testMode.setText(R.string.settings_test_mode);
		testMode.setChecked(preferences.getBoolean("test_mode", false));
		testMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// commit writes synchronously, so the value is stored before the listener returns.
				preferences.edit().putBoolean("test_mode", isChecked).commit();
			}
		});
		setContentView(testMode);
	}
}
