package com.obvavia.kidschoicesports.activities;

import android.content.Context;
import android.os.Bundle;
import android.widget.ExpandableListView;

import com.obvavia.kidschoicesports.adapters.TimelineAdapter;
import com.obvavia.kidschoicesports.ctcontrols.cells.CTCellTimeline;
import com.obvavia.kidschoicesports.dispatch.URIRouter;
import com.obvavia.kidschoicesports.util.FileUtils;
import com.obvavia.kidschoicesports.util.SeedPreferences;

import java.io.File;

import org.json.JSONObject;

/**
 * Shows the Feedinator timeline feed, downloaded into the cache dir, with TimelineAdapter. A touched
 * cell opens its dispatch URI.
 */
public class TimelineActivity extends BaseFragmentActivity implements CTCellTimeline.OnTimelineTouchedListener {
	public static final String FEED_DIRECTORY = "feedinator";
	public static final String FEED_FILE_NAME = "timeline.json";

	/**
	 * The feed file's path: timeline.json in the feedinator cache folder.
	 */
	public static File getFeedFile(Context ctx) {
		return new File(FileUtils.getCacheDirectory(ctx, FEED_DIRECTORY, false, true), FEED_FILE_NAME);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A save prompt rebuilt from saved state is dropped (its adapter is gone); the screen is built anew.
		super.onCreate(savedInstanceState);
		ExpandableListView listView = new ExpandableListView(this);
		// null removes the list's default group indicator.
		listView.setGroupIndicator(null);
		TimelineAdapter adapter = new TimelineAdapter(this, SeedPreferences.getSettings(this), SeedPreferences.getSelectedSkin(this), this);
		adapter.setJsonFile(getFeedFile(this));
		listView.setAdapter(adapter);
		setContentView(listView);
	}

	@Override
	public void onTimelineTouched(String uri, JSONObject node) {
		// Only the touched cell's URI is routed; the JSON node isn't used.
		URIRouter.launchClassByUri(this, this, SeedPreferences.getSettings(this), getSupportFragmentManager(), "", uri);
	}
}
