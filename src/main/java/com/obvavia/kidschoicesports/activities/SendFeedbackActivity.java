package com.obvavia.kidschoicesports.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.obvavia.kidschoicesports.fragments.SendFeedbackFragment;

/**
 * Hosts the feedback form. The app version to send with the feedback comes in EXTRA_APP_VERSION.
 */
public class SendFeedbackActivity extends FragmentActivity {
	public static final String EXTRA_APP_VERSION = "AppVersion";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Rebuilt from saved state, the fragment manager brings the form back itself
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			// The app version is passed to the form as given, and is null when the extra is
			// missing.
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, new SendFeedbackFragment(this, getIntent().getStringExtra(EXTRA_APP_VERSION)))
					.commit();
		}
	}
}
