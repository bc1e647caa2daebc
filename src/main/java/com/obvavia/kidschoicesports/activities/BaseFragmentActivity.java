package com.obvavia.kidschoicesports.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import com.obvavia.kidschoicesports.R;
import com.obvavia.kidschoicesports.util.FileUtils;

/**
 * Base of the app's activities. With an action bar it shows the title, "My Schedule" (where the
 * activity asks for it) and "Settings"; without one the window has no title bar.
 */
public class BaseFragmentActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature has to be requested before any content is set, so it is requested
		// ahead of super.onCreate and any subclass's setContentView.
		if (!containsActionBar()) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		super.onCreate(savedInstanceState);
	}

	/**
	 * Subclasses return false for a window with no title bar and no menu items.
	 */
	protected boolean containsActionBar() {
		return true;
	}

	/**
	 * Subclasses return true to add My Schedule, and override showMySchedule to handle it.
	 */
	protected boolean showMySchedButtonInActionBar() {
		return false;
	}

	/**
	 * A format template with one %1$s for a skin file name: <cache>/skins/<skin>/%1$s
	 */
	public String getSkinPath() {
		return FileUtils.getSkinPath(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (containsActionBar()) {
			if (showMySchedButtonInActionBar()) {
				// Order 1 puts My Schedule before Settings (2). Items of order 0, such as the
				// list's search, come first.
				menu.add(Menu.NONE, R.id.menu_my_schedule, 1, R.string.action_my_schedule).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			}
			menu.add(Menu.NONE, R.id.menu_settings, 2, R.string.action_settings).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_my_schedule) {
			showMySchedule();
			return true;
		}
		else if (item.getItemId() == R.id.menu_settings) {
			startActivity(new Intent(this, SettingsActivity.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Shows only the user's favourites; the activities that offer My Schedule override it.
	 */
	protected void showMySchedule() {
	}
}
