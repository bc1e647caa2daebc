/*
 * Robolectric tests for the feedback screen: SendFeedbackActivity hosts a SendFeedbackFragment in
 * android.R.id.content, and its form rows sit in input_fields_layout. Sending checks the required
 * rows, shows a progress dialog, posts the form on an AsyncTask and then shows a modal with the
 * outcome. The tests control the network result either through the JVM-wide https proxy properties
 * or with a local HttpServer, and they poll the main looper until a new dialog appears. tearDown
 * clears the proxy properties so one test's routing does not reach the next.
 */
package com.obvavia.kidschoicesports.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvavia.kidschoicesports.R;
import com.obvavia.kidschoicesports.SampleData;
import com.obvavia.kidschoicesports.activities.SendFeedbackActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
	/**
	 * Kept so a test can recreate the activity as a rotation would.
	 */
	private ActivityController<SendFeedbackActivity> mController;
	private SendFeedbackActivity mActivity;
	/**
	 * Container of the form rows; field(i) reads the EditText inside row i.
	 */
	private LinearLayout mFields;

	@Before
	public void setUp() throws Exception {
		SampleData.load(RuntimeEnvironment.getApplication());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SendFeedbackActivity.class)
				.putExtra(SendFeedbackActivity.EXTRA_APP_VERSION, "2.1");
		mController = Robolectric.buildActivity(SendFeedbackActivity.class, intent).setup();
		mActivity = mController.get();
		mFields = (LinearLayout) mActivity.findViewById(R.id.input_fields_layout);
	}

	@After
	public void tearDown() {
		// The proxy properties apply to the whole JVM, so they are removed after every test.
		System.clearProperty("https.proxyHost");
		System.clearProperty("https.proxyPort");
	}

	@Test
	public void sendFeedbackPostsTheFormAndShowsTheOutcome() throws Exception {
		assertTrue(((TextView) mActivity.findViewById(R.id.feedback_text_textview)).getText().toString()
				.contains("Kids Choice Sports Weekend"));
		// Rows 2 and 3 are the required ones, as the validation test shows.
		field(2).setText("fan@example.com");
		field(3).setText("Great app");

		// The form server can't be reached: its traffic goes through a proxy port nobody listens on
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(closed.getLocalPort()));
		closed.close();
		mActivity.findViewById(R.id.send_feedback_button).performClick();
		// Right after the click the latest dialog is the progress dialog, while the post runs in
		// the background.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		// Waits until a different dialog, the outcome modal, replaces the progress dialog.
		Dialog modal = awaitModal(progress);
		assertEquals(mActivity.getString(R.string.feedback_fail_dialog_title), text(modal, R.id.modal_title_text_view));
		assertEquals(mActivity.getString(R.string.feedback_fail_dialog), text(modal, R.id.modal_content_text_view));
		assertEquals(View.VISIBLE, modal.findViewById(R.id.modal_ok_button).getVisibility());
		modal.findViewById(R.id.modal_ok_button).performClick();
		assertTrue(!modal.isShowing());

		// A form server that answers 200 gets the nine values as form fields; success is shown
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// An array so the handler lambda can write results: index 0 holds the Content-Type and
		// index 1 the decoded body.
		final String[] posted = new String[2];
		server.createContext("/form", exchange -> {
			posted[0] = exchange.getRequestHeaders().getFirst("Content-Type");
			try (InputStream in = exchange.getRequestBody(); Scanner s = new Scanner(in, "UTF-8")) {
				// The "\\A" delimiter reads the whole body as one token; decoding it turns %xx and
				// + back into plain text, so an & inside a value comes out bare in the expected
				// string.
				posted[1] = URLDecoder.decode(s.useDelimiter("\\A").next(), "UTF-8");
			}
			// A length of -1 sends 200 with no response body.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		try {
			SendFeedbackFragment fragment = (SendFeedbackFragment) mActivity.getSupportFragmentManager()
					.findFragmentById(android.R.id.content);
			// Runs the task directly against the local http URL, skipping the button and the https
			// proxy; after the URL come nine values that map in order to entry.0.single through
			// entry.8.single.
			fragment.new PostFeedbackTask().execute("http://127.0.0.1:" + server.getAddress().getPort() + "/form",
					"Kids Choice Sports Weekend", "Android", "2.1", "No subject", "fan@example.com", "Great app & more",
					"REL-1-15-35", "google-Google-Pixel", "No");
			// The earlier failure modal is the dialog to wait past.
			modal = awaitModal(modal);
		} finally {
			// Stopped in finally so the port is released even when the wait fails.
			server.stop(0);
		}
		assertEquals("application/x-www-form-urlencoded", posted[0]);
		assertEquals("entry.0.single=Kids Choice Sports Weekend&entry.1.single=Android&entry.2.single=2.1"
				+ "&entry.3.single=No subject&entry.4.single=fan@example.com&entry.5.single=Great app & more"
				+ "&entry.6.single=REL-1-15-35&entry.7.single=google-Google-Pixel&entry.8.single=No", posted[1]);
		assertEquals(mActivity.getString(R.string.feedback_success_dialog_title), text(modal, R.id.modal_title_text_view));
	}

	@Test
	public void rotatedWhilePostingTheFormIsRebuiltWithItsVersionAndTheOldOneShowsNothing() throws Exception {
		field(2).setText("fan@example.com");
		field(3).setText("Great app");
		// The form server's traffic goes through a proxy that answers only once the screen is rotated
		ServerSocket proxy = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(proxy.getLocalPort()));
		mActivity.findViewById(R.id.send_feedback_button).performClick();
		mController.recreate();
		// Accepting and then closing without a reply makes the pending post fail after the old
		// activity is gone.
		proxy.accept().close();
		proxy.close();
		// Runs after the post on the same serial executor: when it is done, the post's result is in
		AsyncTask<Void, Void, Void> after = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				return null;
			}
		}.execute();
		// At most 200 rounds of 50 ms, about 10 seconds, idling the main looper so results posted
		// by tasks are delivered.
		for (int i = 0; i < 200 && after.getStatus() != AsyncTask.Status.FINISHED; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(AsyncTask.Status.FINISHED, after.getStatus());
		// No shown dialog holds a modal title view, so the post that outlived its activity showed
		// no outcome modal.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertNull(dialog.findViewById(R.id.modal_title_text_view));
		}
		SendFeedbackFragment rebuilt = (SendFeedbackFragment) mController.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
		// The rebuilt fragment gets the version from its arguments, not from the first activity's
		// intent.
		assertEquals("2.1", rebuilt.getArguments().getString(SendFeedbackActivity.EXTRA_APP_VERSION));
		assertTrue(mController.get().findViewById(R.id.send_feedback_button).isShown());
	}

	@Test
	public void invalidRequiredFieldsAreMarkedAndStopThePost() {
		View send = mActivity.findViewById(R.id.send_feedback_button);
		// All fields are empty when Send is clicked.
		send.performClick();
		// Both required fields are checked and marked, not just the first
		assertEquals("Required", String.valueOf(field(2).getError()));
		assertEquals("Required", String.valueOf(field(3).getError()));
		// No dialog at all means validation stopped before the progress dialog and the post.
		assertNull(ShadowDialog.getLatestDialog());
	}

	private EditText field(int index) {
		// Each form row is a LinearLayout whose child at index 1 is the EditText.
		return (EditText) ((LinearLayout) mFields.getChildAt(index)).getChildAt(1);
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/** Lets the post run on its own thread until a dialog other than the given one shows. */
	private static Dialog awaitModal(Dialog previous) throws InterruptedException {
		// At most 200 rounds of 50 ms; each idle delivers work posted back to the main thread,
		// such as the task's result.
		for (int i = 0; i < 200 && ShadowDialog.getLatestDialog() == previous; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Fails if the same dialog is still the latest after the wait.
		assertNotSame(previous, ShadowDialog.getLatestDialog());
		return ShadowDialog.getLatestDialog();
	}
}
