/*
 * Stand-in for com.obvavia.memory.MemoryManager, a library of the app's maker that no registry
 * serves. Only the member the app calls; it does nothing here.
 */
package com.obvavia.memory;

import android.app.Activity;

public class MemoryManager {

	public static void activityResume(Activity activity) {
	}
}
