/*
 * Covers the settings screen under Robolectric: opening it from the launcher menu, the hidden
 * screen reached by a long held pull, which sections the stored flags show, and what each row
 * starts. setUp loads the sample data and makes instance 1 current. Tests then change
 * SeedPreferences or default shared preferences and build a fresh activity to see the effect. The
 * helpers touch, texts and find send touches to views and read the text they show.
 */
package com.obvavia.kidschoicesports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.obvavia.kidschoicesports.activities.DataListActivity;
import com.obvavia.kidschoicesports.activities.SecretPreferencesActivity;
import com.obvavia.kidschoicesports.activities.SendFeedbackActivity;
import com.obvavia.kidschoicesports.activities.SettingsActivity;
import com.obvavia.kidschoicesports.util.SeedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private Context mContext;

	@Before
	public void setUp() {
		mContext = RuntimeEnvironment.getApplication();
		SampleData.load(mContext);
		// Makes instance 1 current, so every test starts from its settings, as after a user's
		// pick.
		SampleData.selectInstance(mContext, 1);
	}

	/** Launcher → Settings; a 10 s pull opens the secret screen; test mode on shows its label on return. */
	@Test
	public void settingsFromLauncherAndTestModeAfterLongPull() throws Exception {
		Activity launcher = Robolectric.buildActivity(DataListActivity.class).setup().get();
		// clickMenuItem goes through the activity's options handling, and getNextStartedActivity
		// then returns the intent it started.
		shadowOf(launcher).clickMenuItem(R.id.menu_settings);
		Intent intent = shadowOf(launcher).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
		// Building from the captured intent starts settings exactly as the launcher asked.
		ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
		Activity activity = settings.get();
		// the settings screen doesn't offer itself
		assertNull(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_settings));
		// Only shown TextViews are collected, so text from hidden sections is absent.
		List<String> texts = texts(activity.findViewById(R.id.settings_scroll_layout));
		assertTrue(texts.toString(), texts.contains("View our Terms and Conditions"));
		TextView testModeText = (TextView) activity.findViewById(R.id.test_mode_text);
		// The test mode label starts hidden because test mode is off.
		assertEquals(View.GONE, testModeText.getVisibility());

		// pull the list down far and hold it
		View scrollView = activity.findViewById(R.id.settings_scrollview);
		// Down at y=10, then two moves to y=300: the second move keeps the finger in place and no
		// ACTION_UP is sent, so the pull is still held.
		touch(scrollView, MotionEvent.ACTION_DOWN, 10);
		touch(scrollView, MotionEvent.ACTION_MOVE, 300);
		touch(scrollView, MotionEvent.ACTION_MOVE, 300);
		Intent secret = null;
		// Polls for up to 15 s of real time, every 200 ms, idling the main looper so that delayed
		// work the screen posted can run. If nothing starts in time, secret stays null and the
		// next assertion throws.
		for (long end = System.currentTimeMillis() + 15000; secret == null && System.currentTimeMillis() < end; Thread.sleep(200)) {
			shadowOf(Looper.getMainLooper()).idle();
			secret = shadowOf(activity).getNextStartedActivity();
		}
		assertEquals(SecretPreferencesActivity.class.getName(), secret.getComponent().getClassName());

		// The secret screen's first content child is a Switch, and clicking it stores test_mode in
		// the default shared preferences, not in SeedPreferences.
		Activity secretScreen = Robolectric.buildActivity(SecretPreferencesActivity.class, secret).setup().get();
		((Switch) ((ViewGroup) secretScreen.findViewById(android.R.id.content)).getChildAt(0)).performClick();
		assertTrue(PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean("test_mode", false));

		// The label and logo change only after the screen resumes. testModeText is the reference
		// taken before the pull, so the screen updates that same view in place.
		settings.pause().resume();
		assertEquals(View.VISIBLE, testModeText.getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.logo_image).getVisibility());
	}

	@Test
	public void leavingTheScreenDuringTheLongPullOpensNothing() throws Exception {
		// Gathers exceptions from threads that have no handler, such as delayed pull work firing
		// after destroy. The previous handler is restored in finally so other tests are
		// unaffected.
		final List<Throwable> uncaught = new ArrayList<Throwable>();
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
		try {
			ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
			View scrollView = settings.get().findViewById(R.id.settings_scrollview);
			touch(scrollView, MotionEvent.ACTION_DOWN, 10);
			touch(scrollView, MotionEvent.ACTION_MOVE, 300);
			touch(scrollView, MotionEvent.ACTION_MOVE, 300);
			// The screen is destroyed while the pull is held. The 11 s sleep passes the hold time,
			// and the idle then runs any pending main-looper work against the destroyed activity.
			settings.pause().stop().destroy();
			Thread.sleep(11000);
			shadowOf(Looper.getMainLooper()).idle();
			// The message lists any caught exceptions if the assertion fails.
			assertTrue(uncaught.toString(), uncaught.isEmpty());
			assertNull(shadowOf(settings.get()).getNextStartedActivity());
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(handler);
		}
	}

	@Test
	public void sectionsFollowTheirFlags() {
		// This first screen reflects the sample data's own flags.
		Activity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		List<String> texts = texts(activity.findViewById(R.id.settings_scroll_layout));
		assertTrue(texts.contains(mContext.getString(R.string.settings_reminders)));
		assertTrue(texts.contains("Change Email Address"));
		assertFalse(texts.contains("Web Sync"));
		assertFalse(texts.contains("Push Message Topics"));
		assertFalse(texts.toString().contains("Sign up to receive updates"));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.seedlabs_logo).getVisibility());

		// every general flag on (banner and feedback hidden), reminders off, Foursquare on, push topics activated
		SeedPreferences.getSettings(mContext).edit().putString("GeneralSettings", "15").putString("EventOptionSettings", "0")
				.putString("ItemDetailSettings", "2").putInt("PushTopicsActivated", 1).commit();
		// The settings are committed before this new activity is built, so the screen that was
		// already created is not relied on to notice the change.
		activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		texts = texts(activity.findViewById(R.id.settings_scroll_layout));
		assertFalse(texts.contains(mContext.getString(R.string.settings_reminders)));
		assertFalse(texts.contains("Change Email Address"));
		assertTrue(texts.contains("Sign up to receive updates about Kids Choice Sports Weekend in the future"));
		assertTrue(texts.contains("Manage social accounts"));
		assertTrue(texts.contains("Web Sync"));
		assertTrue(texts.contains("Foursquare"));
		assertTrue(texts.contains("Push Message Topics"));
		// With the new flags the logo row is hidden as well.
		assertEquals(View.GONE, activity.findViewById(R.id.seedlabs_logo).getVisibility());
	}

	@Test
	public void rowsOpenTheirScreens() {
		Activity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		View layout = activity.findViewById(R.id.settings_scroll_layout);

		// The terms row opens an ACTION_VIEW intent on the terms URL stored in the sample data.
		find(layout, "View our Terms and Conditions").performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://example.com/terms", intent.getDataString());

		find(layout, "Change Email Address").performClick();
		intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(SendFeedbackActivity.class.getName(), intent.getComponent().getClassName());
		// The feedback screen receives the app version as a string extra.
		assertEquals("1.0", intent.getStringExtra(SendFeedbackActivity.EXTRA_APP_VERSION));
		Activity feedback = Robolectric.buildActivity(SendFeedbackActivity.class, intent).setup().get();
		// isShown requires the button and every ancestor to be visible, so the send button must be
		// reachable on screen.
		assertTrue(feedback.findViewById(R.id.send_feedback_button).isShown());

		// the reminder switch sets both reminder settings
		find(layout, mContext.getString(R.string.settings_reminders)).performClick();
		// Both reads default to true, so each assertion passes only if the one click wrote false
		// for that key.
		SeedPreferences settings = SeedPreferences.getSettings(mContext);
		assertFalse(settings.getBoolean("alerts_reminders", true));
		assertFalse(settings.getBoolean("alerts_calendar", true));

		// with no terms URL in the data, the terms row opens nothing
		settings.edit().remove("TermsOfUseURL").commit();
		// A fresh screen is built after the key is removed; clicking its terms row must start no
		// activity.
		activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		find(activity.findViewById(R.id.settings_scroll_layout), "View our Terms and Conditions").performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	/**
	 * Builds an event at x=10 with down time and event time both now, sends it straight to the
	 * view, recycles it back to the pool, then idles so handlers the touch posted run.
	 */
	private static void touch(View view, int action, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, 10, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Walks the tree depth first, collecting only TextViews that are shown. A TextView is not
	 * searched for children, and isShown also checks ancestors, so text inside hidden sections is
	 * skipped.
	 */
	private static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		if (view instanceof TextView && view.isShown()) {
			texts.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}

	/**
	 * Returns the first match in tree order; get(0) throws IndexOutOfBoundsException when no view
	 * matches.
	 */
	private static View find(View view, String text) {
		ArrayList<View> found = new ArrayList<View>();
		view.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return found.get(0);
	}
}
