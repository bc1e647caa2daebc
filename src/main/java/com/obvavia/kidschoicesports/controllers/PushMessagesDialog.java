/*
 * Queries the push topics from the app's content provider, sorted by name, each time they are
 * needed: pushTopicsExist runs one query just to count them, and show runs another to build the
 * dialog. In show, the checked array is shared by the multi-choice listener, which keeps it in
 * step with the ticks, and by the OK handler, which passes the set of ticked topic ids to
 * UrbanAirshipUtils.registerTopics.
 */
package com.obvavia.kidschoicesports.controllers;

import static com.obvavia.kidschoicesports.util.LogUtils.LOGW;
import static com.obvavia.kidschoicesports.util.LogUtils.makeLogTag;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;

import com.obvavia.kidschoicesports.R;
import com.obvavia.kidschoicesports.activities.BaseFragmentActivity;
import com.obvavia.kidschoicesports.enums.DataType;
import com.obvavia.kidschoicesports.util.SeedPreferences;
import com.obvavia.kidschoicesports.util.UrbanAirshipUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * Lists the push message topics as checkboxes, ticked where registered; OK registers the ticked ones.
 */
public class PushMessagesDialog {
	private static final String TAG = makeLogTag(PushMessagesDialog.class);

	private BaseFragmentActivity mActivity;
	private SeedPreferences mSettings;

	public PushMessagesDialog(BaseFragmentActivity activity, DataType dataType, SeedPreferences settings, String skin) {
		mActivity = activity;
		mSettings = settings;
	}

	private Cursor getTopicsCursor() {
		Uri uri = Uri.parse("content://" + mActivity.getPackageName() + "/" + mActivity.getString(R.string.push_topic_path));
		return mActivity.getContentResolver().query(uri, new String[] { "_id", "Name" }, null, null, "Name");
	}

	public boolean pushTopicsExist() {
		Cursor topics = getTopicsCursor();
		boolean exist = topics.getCount() > 0;
		topics.close();
		return exist;
	}

	public void show() {
		Cursor topics = getTopicsCursor();
		// All three arrays are sized by the row count and filled by cursor position, so index i
		// names, identifies and ticks the same topic.
		final int[] ids = new int[topics.getCount()];
		final boolean[] checked = new boolean[ids.length];
		String[] names = new String[ids.length];
		while (topics.moveToNext()) {
			int i = topics.getPosition();
			ids[i] = topics.getInt(0);
			names[i] = topics.getString(1);
			// A topic starts ticked when the saved settings record it as registered.
			checked[i] = UrbanAirshipUtils.isTopicRegistered(mSettings, ids[i]);
		}
		topics.close();

		new AlertDialog.Builder(mActivity)
				.setTitle(R.string.push_topics_title)
				.setMultiChoiceItems(names, checked, new DialogInterface.OnMultiChoiceClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which, boolean isChecked) {
						checked[which] = isChecked;
					}
				})
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Set<Integer> topicIds = new HashSet<Integer>();
						// Cancel, or dismissing the dialog, skips this handler, so ticks made
						// before then are not registered.
						for (int i = 0; i < ids.length; i++) {
							if (checked[i]) {
								topicIds.add(ids[i]);
							}
						}
						try {
							UrbanAirshipUtils.registerTopics(mSettings, topicIds);
						} catch (Exception e) {
							LOGW(TAG, e.getMessage());
						}
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}
}
