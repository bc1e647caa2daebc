/*
 * Builds one settings section as a vertical list of text rows from a cursor, with a light grey
 * one-pixel divider between rows. Each tap is dispatched by the section's type, and the row's URL
 * column is the argument. Depending on the type, that value is opened as a link, passed to the
 * feedback screen as its app-version extra, or passed as the sign-in target. The stored settings
 * and skin are used only by the push-topics dialog.
 */
package com.obvavia.kidschoicesports.views;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvavia.kidschoicesports.R;
import com.obvavia.kidschoicesports.activities.BaseFragmentActivity;
import com.obvavia.kidschoicesports.activities.SendFeedbackActivity;
import com.obvavia.kidschoicesports.controllers.PushMessagesDialog;
import com.obvavia.kidschoicesports.enums.DataType;
import com.obvavia.kidschoicesports.fragments.SettingsFragment.SettingsComponentType;
import com.obvavia.kidschoicesports.util.SeedPreferences;
import com.obvavia.kidschoicesports.util.SeedUtils;
import com.obvavia.social.SignInService;

/**
 * One section of the settings screen: a row per cursor row (columns _id, Name, URL). A tap acts
 * by the section's SettingsComponentType, with the row's URL column as its argument.
 */
public class SettingsListsView extends LinearLayout {

	private SeedPreferences mSettings;
	private String mSkin;
	/**
	 * The section's kind; it picks both the title and the tap action.
	 */
	private SettingsComponentType mType;

	public SettingsListsView(Context context, SeedPreferences settings, String skin, SettingsComponentType type) {
		super(context);
		mSettings = settings;
		mSkin = skin;
		mType = type;
		setOrientation(VERTICAL);
	}

	/**
	 * Section title, by type (settings_section_titles is in SettingsComponentType order).
	 */
	public String getTitle() {
		// The ordinal from toInt() indexes the array, so both must stay in the same order.
		return getResources().getStringArray(R.array.settings_section_titles)[mType.toInt()];
	}

	/**
	 * Reads from the cursor's current position onward and closes it at the end, so pass a fresh
	 * cursor and do not reuse it afterwards.
	 */
	public void initializeCells(Cursor cursor) {
		// 12 dp; for example, at density 2.0 this is 12 * 2 + 0.5 = 24.5, truncated to 24 px.
		int padding = SeedUtils.getScaledPixels(12, getContext());
		while (cursor.moveToNext()) {
			// Dividers go only before rows after the first, so n rows get n - 1 dividers.
			if (cursor.getPosition() > 0) {
				View divider = new View(getContext());
				divider.setBackgroundColor(Color.LTGRAY);
				addView(divider, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
			}
			// Captured per row, so each listener keeps its own row's URL.
			final String url = cursor.getString(cursor.getColumnIndex("URL"));
			TextView row = new TextView(getContext());
			row.setText(cursor.getString(cursor.getColumnIndex("Name")));
			row.setPadding(padding, padding, padding, padding);
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					rowClicked(url);
				}
			});
			addView(row);
		}
		cursor.close();
	}

	private void rowClicked(String url) {
		Context context = getContext();
		// Types without a case here ignore taps.
		switch (mType) {
		case PrivatePolicyTandC:
			// As in URIRouter, an empty URL opens nothing
			if (!TextUtils.isEmpty(url)) {
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
			break;
		case ChangeEmail:
		case SendFeedback:
			Intent intent = new Intent(context, SendFeedbackActivity.class);
			// For both ChangeEmail and SendFeedback, the row's URL column travels as the
			// app-version extra.
			intent.putExtra(SendFeedbackActivity.EXTRA_APP_VERSION, url);
			context.startActivity(intent);
			break;
		case PushTopics:
			// The cast needs the view's context to be a BaseFragmentActivity, or a
			// ClassCastException is thrown on tap.
			new PushMessagesDialog((BaseFragmentActivity) context, DataType.Event, mSettings, mSkin).show();
			break;
		case ContactCapture:
			// Opens sign-in with the type's name rather than the row's URL.
			SignInService.open(context, mType.toString());
			break;
		case SocialLogin:
			// Here the row's URL column names the sign-in target.
			SignInService.open(context, url);
			break;
		}
	}
}
