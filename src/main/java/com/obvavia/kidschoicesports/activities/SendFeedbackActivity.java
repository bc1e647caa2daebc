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
		// SendFeedbackFragment has no no-arg constructor, so the fragment manager could not rebuild
		// it from saved state: the form is always built anew.
		super.onCreate(null);
		getSupportFragmentManager().beginTransaction()
				.add(android.R.id.content, new SendFeedbackFragment(this, getIntent().getStringExtra(EXTRA_APP_VERSION)))
				.commit();
	}
}
