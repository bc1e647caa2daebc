/*
 * Stand-in for com.obvavia.memory.MemoryManager, a library of the app's maker that no registry
 * serves. Only the member the app calls: it keeps the name of the last resumed activity.
 */
package com.obvavia.memory;

import android.app.Activity;

public class MemoryManager {

	private static String sResumedActivity;

	public static void activityResume(Activity activity) {
		sResumedActivity = activity.getClass().getName();
	}
}
