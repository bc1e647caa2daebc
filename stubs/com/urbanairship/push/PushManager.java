package com.urbanairship.push;

import com.urbanairship.UAirship;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Urban Airship SDK's PushManager (no registry serves that SDK): keeps the intent
 * receiver and the device tags in memory; shared() refuses while the airship is not flying.
 */
public class PushManager {
	public static final String ACTION_NOTIFICATION_OPENED = "com.urbanairship.push.NOTIFICATION_OPENED";

	private static final PushManager sSharedManager = new PushManager();

	private Class<?> mIntentReceiver;
	private Set<String> mTags = new HashSet<String>();

	public static PushManager shared() {
		if (!UAirship.shared().isFlying()) {
			throw new IllegalStateException("UAirship.takeOff must be called before PushManager.shared()");
		}
		return sSharedManager;
	}

	public void setIntentReceiver(Class<?> receiver) {
		mIntentReceiver = receiver;
	}

	/**
	 * Tags are only kept in memory; the SDK also sends them to its server.
	 */
	public void setTags(Set<String> tags) {
		mTags = new HashSet<String>(tags);
	}

	public Set<String> getTags() {
		return mTags;
	}
}
