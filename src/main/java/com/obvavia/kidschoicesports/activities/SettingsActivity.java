/*
 * Puts a SettingsFragment into the window's content area, under the base activity's action bar,
 * and trims the menu that the base class builds.
 */
package com.obvavia.kidschoicesports.activities;

import android.os.Bundle;
import android.view.Menu;

import com.obvavia.kidschoicesports.R;
import com.obvavia.kidschoicesports.fragments.SettingsFragment;

/**
 * Hosts the settings screen.
 */
public class SettingsActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This runs only on a fresh start: after recreation the fragment manager restores the
		// fragment itself, and adding it again would stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, new SettingsFragment()).commit();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean show = super.onCreateOptionsMenu(menu);
		// The settings screen doesn't offer itself
		menu.removeItem(R.id.menu_settings);
		return show;
	}
}
