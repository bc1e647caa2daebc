package com.obvavia.kidschoicesports;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obvavia.kidschoicesports.activities.TimelineActivity;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start command (README): loads the sample event data, starts the launcher as Android would,
 * picks an instance, then starts the timeline on the sample feed, and prints what the screen shows at each step.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		SampleData.load(ctx);
		// Starts whatever activity the manifest declares as launcher, as Android would.
		Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
		Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
				.setup().get();
		print("Launcher", activity);

		// The first instance that asks no access code
		ListView instances = (ListView) activity.findViewById(R.id.instance_list);
		int pick = 0;
		// Column 3 holds the access code and empty means none; at least one instance must need no
		// code, since the loop has no other stop.
		while (((Cursor) instances.getItemAtPosition(pick)).getString(3).length() > 0) {
			pick++;
		}
		// The child at the picked position must already be laid out for the click to reach the
		// list's handler.
		instances.performItemClick(instances.getChildAt(pick), pick, instances.getItemIdAtPosition(pick));
		ShadowLooper.idleMainLooper();
		print("After picking an instance", activity);

		// The sample feed where the download lands, then the timeline as Android starts it, on a screen tall enough for all posts
		RuntimeEnvironment.setQualifiers("+h1000dp");
		// Replaces any existing feed file, so the timeline reads the sample rather than an earlier
		// download.
		Files.copy(Paths.get("stubs/sample-timeline.json"), TimelineActivity.getFeedFile(ctx).toPath(), StandardCopyOption.REPLACE_EXISTING);
		Activity timeline = Robolectric.buildActivity(TimelineActivity.class, new Intent(ctx, TimelineActivity.class)).setup().get();
		ShadowLooper.idleMainLooper();
		print("Timeline", timeline);
	}

	private static void print(String step, Activity activity) {
		System.out.println("== " + step + ": " + activity.getTitle() + " ==");
		printTexts(activity.getWindow().getDecorView());
	}

	private static void printTexts(View view) {
		// A hidden view hides its whole subtree; empty texts are not printed.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
