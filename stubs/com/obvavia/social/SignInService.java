/*
 * Stand-in for the outside contact-capture and social sign-in services (the DoStuff web sync and
 * Foursquare sign-in) that the settings rows reach. No real sign-in: it only tells the user that
 * the service is not available in this build.
 */
package com.obvavia.social;

import android.content.Context;
import android.widget.Toast;

public class SignInService {

	public static void open(Context context, String service) {
		Toast.makeText(context, service + ": sign-in is not available in this build", Toast.LENGTH_SHORT).show();
	}
}
