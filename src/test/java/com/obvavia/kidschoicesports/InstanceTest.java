/*
 * Exercises the instance chooser that DataListActivity shows while no instance is selected, over
 * the sample data. Helpers pick a chooser row, find the showing access-code dialog by its code
 * field, fill in code and email and press the positive button, and read and then dismiss the
 * fragment tagged "wrongPassword". The tests check that the chosen id lands in SeedPreferences and
 * the chooser hides, that a wrong code or an empty email keeps the selection at -1, that the code
 * is matched regardless of case, and that a changed code or a rebuilt activity asks again or keeps
 * the chooser.
 */
package com.obvavia.kidschoicesports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.obvavia.kidschoicesports.activities.DataListActivity;
import com.obvavia.kidschoicesports.models.Instance;
import com.obvavia.kidschoicesports.util.SeedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class InstanceTest {
	private SeedPreferences mSettings;

	@Before
	public void setUp() {
		SampleData.load(RuntimeEnvironment.getApplication());
		// The activity writes the selected instance to these same settings, so the tests read its
		// choice from here.
		mSettings = SeedPreferences.getSettings(RuntimeEnvironment.getApplication());
	}

	private static void idle() {
		// Runs what was posted to the main looper, so clicks, dialogs and fragment transactions
		// take effect before the next assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static DataListActivity launch() {
		// No instance is selected in setUp, so a fresh launch shows the chooser.
		DataListActivity activity = Robolectric.buildActivity(DataListActivity.class).setup().get();
		idle();
		return activity;
	}

	private static ListView chooser(DataListActivity activity) {
		return (ListView) activity.findViewById(R.id.instance_list);
	}

	/** Picks a row of the chooser (sorted by name: 0 Coaches Clinic, with access code COACH; 1 Spring Tournament). */
	private static void pick(DataListActivity activity, int position) {
		// Calls the list's item click handler for that position, as a tap would.
		shadowOf(chooser(activity)).performItemClick(position);
		idle();
	}

	/** The showing access code dialog, or null. */
	private static Dialog passwordDialog() {
		Dialog found = null;
		// Walks every dialog shown during the test and keeps the last one still showing with the
		// code field, so dialogs from earlier tries are skipped.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && d.findViewById(R.id.enter_password_code) != null) {
				found = d;
			}
		}
		return found;
	}

	private static void enter(String code, String email) {
		// Fails with a NullPointerException if no code dialog is showing; callers only use it
		// after picking a row with an access code.
		Dialog dialog = passwordDialog();
		((EditText) dialog.findViewById(R.id.enter_password_code)).setText(code);
		((EditText) dialog.findViewById(R.id.enter_password_email)).setText(email);
		((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** The wrong password message shown last, closed after reading. */
	private static String wrongPasswordMessage(DataListActivity activity) {
		DialogFragment message = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("wrongPassword");
		String text = shadowOf((AlertDialog) message.getDialog()).getMessage().toString();
		// Dismissing after reading, then idling, removes the fragment so the next lookup by the
		// same tag finds the next message.
		message.dismiss();
		idle();
		return text;
	}

	@Test
	public void aNewUserPicksInstancesAndEntersTheAccessCodeOnce() {
		DataListActivity activity = launch();
		// Row 1 has no access code, so it is chosen at once and no dialog appears.
		pick(activity, 1);
		assertEquals(1, Instance.getSelectedInstanceId(mSettings));
		assertEquals(View.GONE, chooser(activity).getVisibility());
		assertNull(passwordDialog());

		// Clearing the stored choice makes the next launch show the chooser again.
		Instance.clearSelectedInstance(mSettings);
		activity = launch();
		pick(activity, 0);
		enter("CLINIC", "coach@example.com");
		assertEquals("That access code is not right.", wrongPasswordMessage(activity));
		enter("COACH", "");
		assertEquals("Please enter your email address to open Coaches Clinic.", wrongPasswordMessage(activity));
		// The right code with an empty email still leaves nothing selected.
		assertEquals(-1, Instance.getSelectedInstanceId(mSettings));
		enter("COACH", "coach@example.com");
		assertNull(passwordDialog());
		// Row 0 is instance 2: positions follow the name sort, not the ids.
		assertEquals(2, Instance.getSelectedInstanceId(mSettings));
		assertEquals(View.GONE, chooser(activity).getVisibility());

		// The accepted code is remembered, so a relaunch neither shows the chooser nor asks for
		// it.
		activity = launch();
		assertEquals(View.GONE, chooser(activity).getVisibility());
		assertNull(passwordDialog());
	}

	@Test
	public void cancelKeepsTheChooserTheCodeIgnoresCaseAndANewCodeIsAskedFor() {
		DataListActivity activity = launch();
		pick(activity, 0);
		enter("CLINIC", "coach@example.com");
		wrongPasswordMessage(activity);
		// Asked again; cancelling leaves the chooser
		Dialog again = passwordDialog();
		again.cancel();
		idle();
		assertEquals(-1, Instance.getSelectedInstanceId(mSettings));
		assertEquals(View.VISIBLE, chooser(activity).getVisibility());

		pick(activity, 0);
		// The lower-case form of the stored code is accepted.
		enter("coach", "coach@example.com");
		assertEquals(2, Instance.getSelectedInstanceId(mSettings));

		// The event server changes the code: the device is asked again
		ContentValues sql = new ContentValues();
		// Changes the stored code through the provider's sql path, as an update from the event
		// server would.
		sql.put("sql", "UPDATE Instances SET AccessCode = 'NEWCODE' WHERE _id = 2");
		RuntimeEnvironment.getApplication().getContentResolver().update(Uri.parse("content://com.obvavia.kidschoicesports/"
				+ RuntimeEnvironment.getApplication().getString(R.string.sql_path)), sql, null, null);
		Instance.clearSelectedInstance(mSettings);
		pick(launch(), 0);
		assertNotNull(passwordDialog());

		// Rotated while asked: the rebuilt dialog (its listener is gone) is dropped, the chooser stays
		ActivityController<DataListActivity> rotated = Robolectric.buildActivity(DataListActivity.class).setup();
		pick(rotated.get(), 0);
		// recreate destroys and rebuilds the activity; idling lets the restored dialog be handled.
		rotated.recreate();
		idle();
		assertEquals(View.VISIBLE, chooser(rotated.get()).getVisibility());
	}
}
