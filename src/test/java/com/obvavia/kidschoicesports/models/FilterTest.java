package com.obvavia.kidschoicesports.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvavia.kidschoicesports.R;
import com.obvavia.kidschoicesports.SampleData;
import com.obvavia.kidschoicesports.activities.DataListActivity;
import com.obvavia.kidschoicesports.ctcontrols.components.CTSelectInput;
import com.obvavia.kidschoicesports.ctcontrols.containers.CTContainerStyled;
import com.obvavia.kidschoicesports.enums.DataType;
import com.obvavia.kidschoicesports.enums.UserDataTotalsType;
import com.obvavia.kidschoicesports.fragments.DataListFragment;
import com.obvavia.kidschoicesports.util.SeedPreferences;
import com.obvavia.kidschoicesports.views.CheckBoxListItemView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FilterTest {
	private Context mCtx;
	private SeedPreferences mSettings;

	@Before
	public void setUp() {
		mCtx = RuntimeEnvironment.getApplication();
		SampleData.load(mCtx);
		SampleData.selectInstance(mCtx, 1);
		mSettings = SeedPreferences.getSettings(mCtx);
	}

	private void userData(String table, int timeAssociation, String column, int value) {
		ContentValues values = new ContentValues();
		values.put("ParentId", timeAssociation);
		values.put("ParentType", DataType.Event.toInt());
		values.put(column, value);
		String path = table.equals("UserData") ? "userdata/parentid/" + timeAssociation + "/parenttype/1" : "userdatatotals";
		mCtx.getContentResolver().insert(Uri.parse("content://" + mCtx.getPackageName() + "/" + path), values);
	}

	private DataListActivity start(Intent intent) {
		DataListActivity activity = Robolectric.buildActivity(DataListActivity.class, intent).setup().get();
		idle();
		return activity;
	}

	private static void idle() {
		for (int i = 0; i < 5; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The names the list shows, in order, "|"-joined. */
	private static String rows(DataListActivity activity) {
		Cursor c = ((CursorAdapter) ((DataListFragment) activity.getSupportFragmentManager().findFragmentByTag("list")).getListAdapter()).getCursor();
		StringBuilder sb = new StringBuilder();
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
			sb.append(sb.length() > 0 ? "|" : "").append(c.getString(c.getColumnIndex("Name")));
		}
		return sb.toString();
	}

	private static String barText(DataListActivity activity) {
		TextView text = (TextView) activity.findViewById(R.id.filter_bar_text);
		return text.getVisibility() == View.VISIBLE ? text.getText().toString() : "";
	}

	/** Opens the filter dialog from the bar, taps the rows and sort item with these labels, then Done. */
	private static void filter(DataListActivity activity, String... labels) {
		activity.findViewById(R.id.filter_bar_open).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		for (String label : labels) {
			tap((ViewGroup) dialog.getWindow().getDecorView(), label);
		}
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static boolean tap(ViewGroup group, String label) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View v = group.getChildAt(i);
			if (v instanceof CheckBoxListItemView && ((CheckBoxListItemView) v).getLabel().equals(label)) {
				return v.performClick();
			}
			if (v instanceof CTContainerStyled && CTSelectInput.getTitleFromItem((CTContainerStyled) v).equals(label)) {
				return v.performClick();
			}
			if (v instanceof ViewGroup && tap((ViewGroup) v, label)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void filterDialogNarrowsTheListAndIsKept() {
		mSettings.edit().putString("EventUserDataSettings", "9").commit(); // favourites and their totals
		userData("UserData", 13, "Favorite", 1);
		userData("UserDataTotals", 14, "TotalFavorites", 5);
		userData("UserDataTotals", 12, "TotalFavorites", 2);
		long t = System.currentTimeMillis();
		DataListActivity activity = start(new Intent());
		System.out.println("START " + (System.currentTimeMillis() - t));
		assertEquals("Basketball Final|Awards Ceremony|Soccer Semifinal", rows(activity));
		assertEquals("", barText(activity));

		filter(activity, "Main Field");
		assertEquals("Awards Ceremony|Soccer Semifinal", rows(activity));
		assertEquals("Filtering by Locations", barText(activity));

		filter(activity, "All", "Show favorites only");
		assertEquals("Basketball Final", rows(activity));
		assertEquals("Filtering by Favorites", barText(activity));

		filter(activity, "Show favorites only", "Favorites");
		assertEquals("Awards Ceremony|Soccer Semifinal|Basketball Final", rows(activity));
		assertEquals("Sorting by Favorites. ", barText(activity));

		activity = start(new Intent());
		assertEquals("Awards Ceremony|Soccer Semifinal|Basketball Final", rows(activity));
		assertEquals("Sorting by Favorites. ", barText(activity));

		activity.findViewById(R.id.filter_bar_clear).performClick();
		idle();
		assertEquals("Basketball Final|Awards Ceremony|Soccer Semifinal", rows(activity));
		assertEquals("", barText(activity));
	}
}
