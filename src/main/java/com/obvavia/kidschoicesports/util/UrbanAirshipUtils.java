/*
 * Starts the Urban Airship push service from keys stored in SeedPreferences and keeps this
 * device's push tags in step with the selected instance, client event and topics. All tags live in
 * one string set under PREF_UA_TAG_ARRAY. Each register method reads that set, changes it, sends
 * the whole set with PushManager.setTags, and saves it only after the send succeeds. The register
 * methods use PushManager.shared(), so setupUrbanAirship or restartUrbanAirship must have run
 * first. checkUrbanAirship offers the push opt-in dialog once per install.
 */
package com.obvavia.kidschoicesports.util;

import android.app.Application;
import android.content.Context;

import com.obvavia.kidschoicesports.activities.BaseFragmentActivity;
import com.obvavia.kidschoicesports.controllers.PushMessagesDialog;
import com.obvavia.kidschoicesports.enums.DataType;
import com.obvavia.kidschoicesports.fragments.dialogs.PushMessagingDialogFragment;
import com.obvavia.kidschoicesports.models.Instance;
import com.obvavia.kidschoicesports.receivers.IntentReceiver;
import com.urbanairship.AirshipConfigOptions;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushManager;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class UrbanAirshipUtils {
	public static final String INSTANCE_TAG_PREFIX = "InstanceId_";
	public static final String CLIENT_EVENT_ID_PREFIX = "ClientEventId_";
	public static final String TOPIC_TAG_PREFIX = "Topic_";
	public static final long TIME_BETWEEN_LOCATION_UPDATES = 0 * 60 * 1000;
	public static final String PREF_UA_TAG_ARRAY = "com.obvavia.kidschoicesports.UrbanAirshipUtils.TagArray";
	public static final String PREF_UA_LAST_LOCATION_SENT = "com.obvavia.kidschoicesports.UrbanAirshipUtils.LastLocation";

	/**
	 * Takes off only when the shared UAirship exists and is not already flying, so a second call
	 * does nothing; to apply new keys the instance must be landed first, as restartUrbanAirship
	 * does.
	 */
	public static void setupUrbanAirship(Application app, SeedPreferences settings) throws Exception {
		UAirship airship = UAirship.shared();
		if (airship != null && !airship.isFlying()) {
			String urbanAirshipKey = settings.getString("UrbanAirshipKey", null);
			String urbanAirshipSecret = settings.getString("UrbanAirshipSecret", null);
			String urbanAirshipSender = settings.getString("UrbanAirshipSender", null);
			// A missing or empty key, secret or sender throws before takeOff, leaving push unconfigured.
			if (StringUtils.isNullOrEmpty(urbanAirshipKey) || StringUtils.isNullOrEmpty(urbanAirshipSecret)
					|| StringUtils.isNullOrEmpty(urbanAirshipSender)) {
				throw new Exception(
						"More info required to set up Urban Airship. Have you set UrbanAirshipSender in the database?");
			} else {
				AirshipConfigOptions options = new AirshipConfigOptions();
				// GCM
				options.gcmSender = urbanAirshipSender;

				// Set if this is a production app or not
				options.inProduction = true;

				// Production keys
				options.productionAppKey = urbanAirshipKey;
				options.productionAppSecret = urbanAirshipSecret;
				options.analyticsEnabled = true;
				options.pushServiceEnabled = true;

				UAirship.takeOff(app, options);
				try {
					// An ExceptionInInitializerError here is printed and swallowed, so setup still
					// returns normally after takeOff even if no intent receiver was set.
					PushManager.shared().setIntentReceiver(IntentReceiver.class);
				} catch (ExceptionInInitializerError e) {
					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * Landing first is what lets setupUrbanAirship's not-flying check pass, so this reloads keys
	 * that changed in settings.
	 */
	public static void restartUrbanAirship(Application app, SeedPreferences settings) throws Exception {
		UAirship airship = UAirship.shared();
		if (airship != null && airship.isFlying()) {
			UAirship.land();
		}
		setupUrbanAirship(app, settings);
	}

	/**
	 * Swaps the stored instance tag for the selected one and keeps every other tag. Example:
	 * stored {InstanceId_3, Topic_7} with instance 5 selected becomes {InstanceId_5, Topic_7}. If
	 * the tag is already stored, nothing is sent. An id of zero or less throws.
	 */
	public static void registerCurrentInstance(SeedPreferences settings) throws Exception {
		long instanceId = Instance.getSelectedInstanceId(settings);
		if (instanceId > 0) {
			Set<String> currTags = settings.retrieveStringSet(PREF_UA_TAG_ARRAY, null);
			if (currTags == null) {
				currTags = new HashSet<String>();
			}
			String instanceTag = INSTANCE_TAG_PREFIX + instanceId;
			if (!currTags.contains(instanceTag)) {
				Iterator<String> iter = currTags.iterator();
				while (iter.hasNext()) {
					String nextTag = iter.next();
					if (nextTag.startsWith(INSTANCE_TAG_PREFIX)) {
						// This removes through the set, not the iterator, so the loop must stop
						// right away; continuing would make a fail-fast iterator throw. Only the
						// first InstanceId_ tag found is removed.
						currTags.remove(nextTag);
						break;
					}
				}
				currTags.add(instanceTag);
				try {
					PushManager.shared().setTags(currTags);
					// Saving after setTags means a failed send is never recorded as registered.
					settings.saveStringSet(PREF_UA_TAG_ARRAY, currTags);
				} catch (Exception e) {
					throw new Exception(
							"Could not register instance with Urban Airship.  Please make sure UA is set up correctly (check keys, etc).");
				}
			}
		} else {
			throw new Exception("Could not register instance with Urban Airship.  Instance name has not been set properly.");
		}
	}

	/**
	 * Adds a ClientEventId_ tag, for example id 12 gives "ClientEventId_12", without removing
	 * earlier client event tags, so several can build up. A null id throws NullPointerException
	 * when it is unboxed for the comparison.
	 */
	public static void registerClientId(SeedPreferences settings, Integer clientEventId) throws Exception {
		if (clientEventId > 0) {
			Set<String> currTags = settings.retrieveStringSet(PREF_UA_TAG_ARRAY, null);
			if (currTags == null) {
				currTags = new HashSet<String>();
			}
			String clientEventIdTag = CLIENT_EVENT_ID_PREFIX + clientEventId;
			if (!currTags.contains(clientEventIdTag)) {
				currTags.add(clientEventIdTag);
				try {
					PushManager.shared().setTags(currTags);
					settings.saveStringSet(PREF_UA_TAG_ARRAY, currTags);
				} catch (Exception e) {
					throw new Exception(
							"Could not register clientEventId with Urban Airship.  Please make sure UA is set up correctly (check keys, etc).");
				}
			}
		} else {
			throw new Exception("Could not register client event id with Urban Airship.  Id name has not been set properly.");
		}
	}

	/**
	 * Replaces every Topic_ tag with the given topics and keeps all other tags. Example: stored
	 * {InstanceId_5, Topic_1, Topic_2} with topicIds {2, 9} gives {InstanceId_5, Topic_2,
	 * Topic_9}. An empty topicIds clears all topics. Unlike the other register methods, it sends
	 * even when nothing changed.
	 */
	public static void registerTopics(SeedPreferences settings, Set<Integer> topicIds) throws Exception {
		Set<String> setOfStringTags = new HashSet<String>();
		Set<String> currTags = settings.retrieveStringSet(PREF_UA_TAG_ARRAY, null);
		if (currTags == null) {
			currTags = new HashSet<String>();
		}
		Iterator<String> tagIterator = currTags.iterator();
		while (tagIterator.hasNext()) {
			String currTag = tagIterator.next();
			if (!currTag.startsWith(TOPIC_TAG_PREFIX)) {
				setOfStringTags.add(currTag);
			}
		}

		Iterator<Integer> topicIterator = topicIds.iterator();
		while (topicIterator.hasNext()) {
			setOfStringTags.add(TOPIC_TAG_PREFIX + topicIterator.next());
		}
		try {
			PushManager.shared().setTags(setOfStringTags);
			settings.saveStringSet(PREF_UA_TAG_ARRAY, setOfStringTags);
		} catch (Exception e) {
			throw new Exception(
					"Could not register groups with Urban Airship.  Please make sure UA is set up correctly (check keys, etc).");
		}
	}

	/**
	 * Turns Topic_ tags back into numbers, so "Topic_9" gives 9; a suffix that is not an int makes
	 * parseInt throw NumberFormatException.
	 */
	public static Set<Integer> getAllRegisteredTopics(SeedPreferences settings) {
		Set<Integer> topics = new HashSet<Integer>();
		Set<String> currTags = settings.retrieveStringSet(PREF_UA_TAG_ARRAY, null);
		if (currTags == null) {
			return topics;
		}
		Iterator<String> tagIter = currTags.iterator();
		while (tagIter.hasNext()) {
			String currTag = tagIter.next();
			if (currTag.startsWith(TOPIC_TAG_PREFIX)) {
				String topicString = currTag.substring(TOPIC_TAG_PREFIX.length());
				topics.add(Integer.parseInt(topicString));
			}
		}
		return topics;
	}

	public static boolean isTopicRegistered(SeedPreferences settings, int databaseId) {
		Set<String> currTags = settings.retrieveStringSet(PREF_UA_TAG_ARRAY, null);
		if (currTags == null) {
			return false;
		}
		// Exact string match, so the tag must be built the same way registerTopics builds it.
		return currTags.contains(TOPIC_TAG_PREFIX + databaseId);
	}

	public static void displayUrbanAirshipMessage(Context context) {
	}

	public static void sendUrbanAirshipLocation(SeedPreferences settings) {
		if (settings.getBoolean("Use this 'if' to determine whether or not UA Location Tracking should be enabled", true)) {
			UAirship airship = UAirship.shared();
			if (airship != null && airship.isFlying()) {
			}
		}
	}

	/**
	 * Runs only when key and secret are set and this is not the child app. A PushStatus of 0 shows
	 * the dialog, and a negative status shows nothing.
	 */
	public static void checkUrbanAirship(final SeedPreferences settings, boolean isChildApp, final String skin,
			final BaseFragmentActivity activity) {
		String key = settings.getString("UrbanAirshipKey", null);
		String secret = settings.getString("UrbanAirshipSecret", null);
		// If the user has not set the keys, don't run this
		if (!StringUtils.isNullOrEmpty(key) && !StringUtils.isNullOrEmpty(secret) && !isChildApp) {
			int pushMessagesEnabled = settings.getInt("PushStatus", 0);
			// If push status has not been set yet
			if (pushMessagesEnabled < 1) {
				final SeedPreferences.Editor editor = settings.edit();
				if (pushMessagesEnabled == 0) {

					PushMessagingDialogFragment newFragment = PushMessagingDialogFragment.newInstance(skin,
							new PushMessagingDialogFragment.OnPositiveButtonClicked() {

								@Override
								public void PositiveClicked() {
									PushMessagesDialog pushTopicsDialog = new PushMessagesDialog(activity, DataType.Event,
											settings, skin);
									// The topics dialog opens, and PushTopicsActivated is set to
									// 1, only when topics exist.
									if (pushTopicsDialog.pushTopicsExist()) {
										SeedPreferences.Editor editor = settings.edit();
										editor.putInt("PushTopicsActivated", 1);
										editor.commit();
										pushTopicsDialog.show();
									}
								}
							});
					newFragment.show(activity.getSupportFragmentManager(), "dialog");
					// PushStatus becomes 1 as soon as the dialog is shown, before the user
					// answers, so a dismissed dialog is not offered again.
					editor.putInt("PushStatus", 1);
					editor.commit();
				}
			}
		}
	}
}
