package com.urbanairship;

import android.app.Application;

/**
 * Stand-in for the Urban Airship SDK's UAirship (no registry serves that SDK): one shared airship
 * whose flying state and options are kept in memory; nothing is sent anywhere.
 */
public class UAirship {
	private static final UAirship sharedAirship = new UAirship();

	private boolean flying;
	private AirshipConfigOptions options;

	public static UAirship shared() {
		return sharedAirship;
	}

	public static void takeOff(Application app, AirshipConfigOptions options) {
		sharedAirship.options = options;
		sharedAirship.flying = true;
	}

	public static void land() {
		sharedAirship.flying = false;
	}

	public boolean isFlying() {
		return flying;
	}

	public AirshipConfigOptions getAirshipConfigOptions() {
		return options;
	}
}
