package com.obvavia.kidschoicesports.activities;

import android.os.Bundle;

import com.obvavia.kidschoicesports.fragments.SettingsFragment;

/**
 * Hosts the settings screen.
 */
public class SettingsActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, new SettingsFragment()).commit();
		}
	}
}
