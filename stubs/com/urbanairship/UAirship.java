package com.urbanairship;

import android.app.Application;

/**
 * Stand-in for the Urban Airship SDK's UAirship (no registry serves that SDK): one shared airship
 * whose flying state and options are kept in memory; nothing is sent anywhere.
 */
public class UAirship {
	private static final UAirship sSharedAirship = new UAirship();

	private boolean mFlying;
	private AirshipConfigOptions mOptions;

	public static UAirship shared() {
		return sSharedAirship;
	}

	public static void takeOff(Application app, AirshipConfigOptions options) {
		sSharedAirship.mOptions = options;
		// The app is ignored here; the SDK sets itself up with it.
		sSharedAirship.mFlying = true;
	}

	public static void land() {
		sSharedAirship.mFlying = false;
	}

	public boolean isFlying() {
		return mFlying;
	}

	public AirshipConfigOptions getAirshipConfigOptions() {
		return mOptions;
	}
}
