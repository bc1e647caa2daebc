/*
 * Tests push setup and topic registration through UrbanAirshipUtils and the UAirship library, and
 * the receiver for opened notifications. setUp lands the airship so each test starts with push
 * down, then loads the sample data whose settings hold the push keys. Tags on the shared
 * PushManager are compared as sets, and the launcher's opt-in dialog is found by the fragment tag
 * "dialog". The first test follows the order the app needs: the application's onCreate starts
 * push, an instance is chosen, opt-in is accepted and topics are ticked before tags and stored
 * topics are checked.
 */
package com.obvavia.kidschoicesports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.ListView;

import com.obvavia.kidschoicesports.activities.DataListActivity;
import com.obvavia.kidschoicesports.fragments.SlackerRadioDialogActivity;
import com.obvavia.kidschoicesports.receivers.IntentReceiver;
import com.obvavia.kidschoicesports.util.SeedPreferences;
import com.obvavia.kidschoicesports.util.UrbanAirshipUtils;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	private EventApplication mApp;
	private SeedPreferences mSettings;

	@Before
	public void setUp() {
		// The airship is kept in memory, across tests too
		UAirship.land();
		mApp = (EventApplication) RuntimeEnvironment.getApplication();
		SampleData.load(mApp);
		mSettings = SeedPreferences.getSettings(mApp);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Set<Object> set(Object... values) {
		// Order is ignored; duplicates collapse.
		return new HashSet<Object>(Arrays.asList(values));
	}

	private static Set<Object> tags() {
		// Tags are compared as a set, so their order from the push manager does not matter.
		return new HashSet<Object>(PushManager.shared().getTags());
	}

	/** The push opt-in dialog of the launcher, or null. */
	private static AlertDialog optIn(DataListActivity activity) {
		DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
		// Null when the fragment is absent, meaning the launcher did not ask.
		return fragment == null ? null : (AlertDialog) fragment.getDialog();
	}

	@Test
	public void startAsksOnceForPushThenRegistersTheTickedTopics() {
		// The start after the event data came: push flies with the event's keys for the client event
		mApp.onCreate();
		assertTrue(UAirship.shared().isFlying());
		assertEquals("123456789012", UAirship.shared().getAirshipConfigOptions().gcmSender);
		// Before any instance is chosen, only the client event tag is set.
		assertEquals(set("ClientEventId_1001"), tags());

		DataListActivity activity = Robolectric.buildActivity(DataListActivity.class).setup().get();
		idle();
		// Row 1 has no access code, so choosing it leads straight to the opt-in.
		shadowOf((ListView) activity.findViewById(R.id.instance_list)).performItemClick(1);
		idle();
		// Accepting opt-in opens the topic list.
		optIn(activity).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		AlertDialog topics = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(2, topics.getListView().getCount());
		shadowOf(topics).clickOnItem(0);
		// Ticks both topics before confirming.
		shadowOf(topics).clickOnItem(1);
		topics.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();

		// The chosen instance adds its tag and each ticked topic a Topic_ tag, beside the client
		// event tag.
		assertEquals(set("ClientEventId_1001", "InstanceId_1", "Topic_1", "Topic_2"), tags());
		// The ticked topic ids are also kept in the settings.
		assertEquals(set(1, 2), new HashSet<Object>(UrbanAirshipUtils.getAllRegisteredTopics(mSettings)));

		activity = Robolectric.buildActivity(DataListActivity.class).setup().get();
		idle();
		// A second launch does not ask again once opt-in was answered.
		assertNull(optIn(activity));
	}

	@Test
	public void tagsKeepOneInstanceAndTheChosenTopics() throws Exception {
		mApp.onCreate();
		SampleData.selectInstance(mApp, 1);
		UrbanAirshipUtils.registerCurrentInstance(mSettings);
		UrbanAirshipUtils.registerTopics(mSettings, new HashSet<Integer>(Arrays.asList(1, 2)));
		SampleData.selectInstance(mApp, 2);
		// Registering the new instance replaces the instance tag instead of adding a second one.
		UrbanAirshipUtils.registerCurrentInstance(mSettings);
		// A new topic set replaces the earlier one, so Topic_1 is dropped.
		UrbanAirshipUtils.registerTopics(mSettings, new HashSet<Integer>(Arrays.asList(2)));
		assertEquals(set("ClientEventId_1001", "InstanceId_2", "Topic_2"), tags());
		assertFalse(UrbanAirshipUtils.isTopicRegistered(mSettings, 1));

		// New keys apply only after a restart
		mSettings.edit().putString("UrbanAirshipKey", "new-key").commit();
		// Setup while push is already flying keeps the running configuration, so the old key
		// stays.
		UrbanAirshipUtils.setupUrbanAirship(mApp, mSettings);
		assertEquals("sample-ua-app-key", UAirship.shared().getAirshipConfigOptions().productionAppKey);
		// A restart lands and starts push again with the keys now in the settings.
		UrbanAirshipUtils.restartUrbanAirship(mApp, mSettings);
		assertTrue(UAirship.shared().isFlying());
		assertEquals("new-key", UAirship.shared().getAirshipConfigOptions().productionAppKey);
	}

	@Test
	public void withoutKeysPushStaysDownAndNothingIsAsked() {
		mSettings.edit().remove("UrbanAirshipKey").commit();
		try {
			// Without a key, setup throws an exception whose message starts with "More info
			// required".
			UrbanAirshipUtils.setupUrbanAirship(mApp, mSettings);
			fail("setup without keys");
		} catch (Exception e) {
			assertTrue(e.getMessage().startsWith("More info required"));
		}
		assertFalse(UAirship.shared().isFlying());
		try {
			// Registering topics fails while push is down, and no topic is stored.
			UrbanAirshipUtils.registerTopics(mSettings, new HashSet<Integer>(Arrays.asList(1)));
			fail("tags without push");
		} catch (Exception e) {
			assertTrue(UrbanAirshipUtils.getAllRegisteredTopics(mSettings).isEmpty());
		}
		SampleData.selectInstance(mApp, 1);
		DataListActivity activity = Robolectric.buildActivity(DataListActivity.class).setup().get();
		idle();
		// With push never set up, the launcher does not offer opt-in even with an instance chosen.
		assertNull(optIn(activity));
	}

	@Test
	public void anOpenedPushOffersTheEventsReminderElseOpensTheApp() {
		// The extras arrive as strings; the receiver passes them on as longs.
		Intent push = new Intent(PushManager.ACTION_NOTIFICATION_OPENED).putExtra("EventID", "3").putExtra("StartDate", "1700000000");
		new IntentReceiver().onReceive(mApp, push);
		Intent started = shadowOf(mApp).getNextStartedActivity();
		assertEquals(SlackerRadioDialogActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(3L, started.getLongExtra("EventID", 0));
		assertEquals(1700000000L, started.getLongExtra("StartDate", 0));

		// Without a StartDate, the receiver opens the main list activity instead.
		new IntentReceiver().onReceive(mApp, new Intent(PushManager.ACTION_NOTIFICATION_OPENED).putExtra("EventID", "3"));
		assertEquals(DataListActivity.class.getName(), shadowOf(mApp).getNextStartedActivity().getComponent().getClassName());
	}
}
