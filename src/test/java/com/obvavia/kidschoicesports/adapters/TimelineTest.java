/*
 * Tests how TimelineAdapter and TimelineActivity handle a feed of posts and nested groups. It
 * covers which future items are dropped, the view-type bits each row gets, how cells render and
 * route taps, and saving a photo from a large image. post builds the JSON fields the adapter
 * reads. The main test writes a feed to TimelineActivity's feed file and serves a photo from a
 * local HttpServer, so the save is a real download. The other tests call adapter methods directly
 * on feeds built in memory.
 */
package com.obvavia.kidschoicesports.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvavia.kidschoicesports.activities.TimelineActivity;
import com.obvavia.kidschoicesports.ctcontrols.cells.CTCellTimeline;
import com.obvavia.kidschoicesports.enums.FeedinatorActionType;
import com.obvavia.kidschoicesports.enums.TimelineCellParams;
import com.obvavia.kidschoicesports.util.FileUtils;
import com.obvavia.kidschoicesports.util.SeedPreferences;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TimelineTest {
	/**
	 * Kept in seconds; gutter multiplies by 1000 to get a Date.
	 */
	private static final long PAST = 1436900400; // epoch seconds, as the feed has them
	/**
	 * Action type codes that the feed's ActionType field holds.
	 */
	private static final int EVENT = FeedinatorActionType.OpenEvent.toInt();
	private static final int VIDEO = FeedinatorActionType.OpenVideo.toInt();
	private static final int SLIDESHOW = FeedinatorActionType.OpenSlideshow.toInt();
	/**
	 * View-type bit flags; the expected types are built by ORing them, as
	 * viewTypesFollowActionTypeAndPlace does.
	 */
	private static final int IMAGE = TimelineCellParams.ShowImage.toInt();
	private static final int DESCRIPTION = TimelineCellParams.ShowDescription.toInt();
	private static final int LOCATION = TimelineCellParams.ShowLocation.toInt();
	private static final int LARGE = TimelineCellParams.ShowLargeImage.toInt();
	private static final int PLAY = TimelineCellParams.ShowPlayButton.toInt();
	private static final int GUTTER = TimelineCellParams.ShowGutter.toInt();
	private static final int FIRST = TimelineCellParams.IsFirstOnTimeline.toInt();

	/**
	 * ShowImage is always true and URI always empty. ImageList is empty when image is null and
	 * otherwise holds one entry, even an empty string. Callers override fields with put
	 * afterwards, since JSONObject.put replaces the value and returns the same object.
	 */
	private static JSONObject post(String title, int actionType, long creationDate, String content, String image, String profileImage) throws JSONException {
		return new JSONObject().put("Title", title).put("ProfileUserName", "").put("APIType", 1).put("ActionType", actionType).put("FeedGroupID", 1)
				.put("CreationDate", creationDate).put("ShowImage", true).put("ImageList", image == null ? new JSONArray() : new JSONArray().put(image))
				.put("ProfileImageURL", profileImage).put("Content", content).put("URI", "");
	}

	/**
	 * A bare post with no content, no image and an empty profile image URL.
	 */
	private static JSONObject post(String title, int actionType, long creationDate) throws JSONException {
		return post(title, actionType, creationDate, "", null, "");
	}

	/**
	 * The adapter is built on a plain Activity that is created but not started, with the current
	 * settings and skin.
	 */
	private static TimelineAdapter adapter() {
		Context ctx = RuntimeEnvironment.getApplication();
		return new TimelineAdapter(Robolectric.buildActivity(Activity.class).get(), SeedPreferences.getSettings(ctx), SeedPreferences.getSelectedSkin(ctx), null);
	}

	/** The texts a view shows, each followed by "|". */
	private static String texts(View v) {
		// Only the view's own visibility is checked, not its ancestors'. A visible TextView adds
		// its text and is not searched further, and any view not VISIBLE is skipped along with its
		// children.
		StringBuilder sb = new StringBuilder();
		if (v.getVisibility() == View.VISIBLE && v instanceof TextView) {
			sb.append(((TextView) v).getText()).append('|');
		} else if (v.getVisibility() == View.VISIBLE && v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	private static String gutter(long seconds) {
		Date date = new Date(seconds * 1000);
		// Date, then time, each followed by "|", in the default locale and time zone, matching the
		// two gutter lines a cell shows before its title.
		return new SimpleDateFormat("MM.dd.yyyy").format(date) + "|" + new SimpleDateFormat("h:mm a").format(date) + "|";
	}

	private static boolean playButtonShown(CTCellTimeline cell) {
		// Takes the play button to be the second child of the large image's parent.
		return ((ViewGroup) cell.getLargeImage().getParent()).getChildAt(1).isShown();
	}

	/** A short tap on the large image: it asks to save the photo. */
	private static void tapLargeImage(CTCellTimeline cell) {
		// Down and up at the same point with zero times, so no time passes and it counts as a
		// short tap rather than a long press.
		cell.getLargeImage().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		cell.getLargeImage().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the large image, answers yes to the save prompt and returns the message shown after. */
	private static String savePhoto(FragmentActivity activity, CTCellTimeline cell) throws InterruptedException {
		tapLargeImage(cell);
		// The save prompt is the DialogFragment under the tag "dialog".
		DialogFragment prompt = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
		((AlertDialog) prompt.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The download runs off the main thread, so this polls up to 250 times with 20 ms sleeps,
		// about 5 s in all, idling each time so the completion message can appear. The message is
		// dismissed before returning so that a later call cannot find a stale fragment under the
		// same tag.
		for (int i = 0; i < 250; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			DialogFragment message = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog_download_complete");
			if (message != null && message.getDialog() != null) {
				String text = ((TextView) message.getDialog().findViewById(android.R.id.message)).getText().toString();
				message.dismiss();
				shadowOf(Looper.getMainLooper()).idle();
				return text;
			}
			Thread.sleep(20);
		}
		// fail throws; the return only satisfies the compiler.
		fail("no message after saving");
		return null;
	}

	@Test
	public void timelineShowsTheFeedAndSavesPhotos() throws Exception {
		final byte[] photo = "goal photo bytes".getBytes("UTF-8");
		// Port 0 picks a free port on loopback. Only /photos/goal.jpg has a handler, so other
		// paths such as thumb.jpg and team.jpg get the server's 404 response.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/photos/goal.jpg", exchange -> {
			// The exact content length is sent so the client reads the full body before the
			// exchange closes.
			exchange.sendResponseHeaders(200, photo.length);
			exchange.getResponseBody().write(photo);
			exchange.close();
		});
		server.start();
		try {
			String base = "http://127.0.0.1:" + server.getAddress().getPort();
			Context ctx = RuntimeEnvironment.getApplication();
			// PFDirectoryName names the folder that saved photos go into; the saved-file check
			// below reads the same name.
			SeedPreferences.getSettings(ctx).edit().putString("PFDirectoryName", "KCS Weekend").commit();
			// Two hours from now in seconds, well past the cutoff, so the Final event is dropped
			// from the list.
			long later = System.currentTimeMillis() / 1000 + 7200;
			JSONArray feed = new JSONArray().put(post("Kickoff", 0, PAST, "Teams walk in", null, "").put("URI", "com.obvavia.kidschoicesports://openurl?url=https%3A%2F%2Fexample.com%2Fkickoff"))
					.put(post("Final", EVENT, later, "Main Field", "final.png", ""))
					.put(new JSONArray().put(post("Best goals", 0, PAST + 60, "Three goals tonight", null, ""))
							.put(post("Warm-up", VIDEO, PAST + 120, "Coaches warm up", "", base + "/thumb.jpg").put("URI", "com.obvavia.kidschoicesports://openurl?url=https%3A%2F%2Fexample.com%2Fwarmup"))
							.put(post("Goal", SLIDESHOW, PAST + 180, "", base + "/photos/goal.jpg", base + "/thumb.jpg")))
					.put(post("Team", 0, PAST + 240, "", null, base + "/team.jpg"));
			// The feed is written before the activity is built, because the activity reads it
			// during setup.
			Files.write(TimelineActivity.getFeedFile(ctx).toPath(), feed.toString().getBytes("UTF-8"));

			ActivityController<TimelineActivity> controller = Robolectric.buildActivity(TimelineActivity.class).setup();
			TimelineActivity activity = controller.get();
			// The ExpandableListView is the first child of the content view.
			ExpandableListView list = (ExpandableListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
			for (int i = 0; i < 2; i++) {
				// Measured and laid out at a fixed 480 by 4000 px so that every row becomes an
				// attached child the test can reach by index.
				list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
				list.layout(0, 0, 480, 4000);
			}
			// the event past the cutoff is dropped; the group is open with its two children
			assertEquals(5, list.getChildCount());
			// Child order is Kickoff, the group row showing Best goals, its children Warm-up and
			// Goal, then Team.
			CTCellTimeline post = (CTCellTimeline) list.getChildAt(0);
			CTCellTimeline video = (CTCellTimeline) list.getChildAt(2);
			CTCellTimeline slideshow = (CTCellTimeline) list.getChildAt(3);
			// A top-level row begins with its gutter date and time.
			assertEquals(gutter(PAST) + "Kickoff|Teams walk in|", texts(post));
			assertEquals(gutter(PAST + 60) + "Best goals|Three goals tonight|", texts(list.getChildAt(1)));
			// A group child has no gutter, and the video shows only its title even though it has
			// content.
			assertEquals("Warm-up|", texts(video));
			assertTrue(video.getLargeImage().isShown() && playButtonShown(video));
			assertTrue(slideshow.getLargeImage().isShown());
			// The slideshow shows its large image without a play button.
			assertFalse(playButtonShown(slideshow));
			// with no image of its own, a post shows its profile image
			ImageView team = ((CTCellTimeline) list.getChildAt(4)).getTitleImage();
			// startsWith allows anything the loader appends to the URI it was given.
			assertTrue(ImageLoader.getInstance().getLoadingUriForView(team).startsWith(base + "/team.jpg"));

			// The openurl link's encoded target is decoded and opened with ACTION_VIEW.
			post.performClick();
			Intent opened = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, opened.getAction());
			assertEquals("https://example.com/kickoff", opened.getDataString());
			// a captioned video has no text line, yet routes its URI
			video.performClick();
			assertEquals("https://example.com/warmup", shadowOf(activity).getNextStartedActivity().getDataString());

			// The served bytes are saved as goal.jpg, the last segment of the image URL, under the
			// PFDirectoryName folder.
			assertEquals(TimelineAdapter.MESSAGE_DOWNLOAD_COMPLETE, savePhoto(activity, slideshow));
			File saved = new File(FileUtils.getCacheDirectory(ctx, "KCS Weekend", false, false), "goal.jpg");
			assertEquals("goal photo bytes", new String(Files.readAllBytes(saved.toPath()), "UTF-8"));
			// The video's image list holds an empty string, so there is nothing to save and the
			// not-available message is shown.
			assertEquals(TimelineAdapter.MESSAGE_NOT_AVAILABLE, savePhoto(activity, video));

			// rotated while asked to save: the rebuilt prompt (its adapter is gone) is dropped
			tapLargeImage(slideshow);
			// The prompt is open during recreate; the fragment the system restores has lost its
			// adapter and must not remain.
			controller.recreate();
			shadowOf(Looper.getMainLooper()).idle();
			assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("dialog"));
		} finally {
			server.stop(0);
		}
	}

	/** Titles of a feed, groups in brackets. */
	private static String titles(JSONArray feed) {
		// Nested arrays are recursed into; optJSONArray returns null for an object element, which
		// is then read by its Title.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < feed.length(); i++) {
			JSONArray group = feed.optJSONArray(i);
			sb.append(i > 0 ? "," : "").append(group != null ? "[" + titles(group) + "]" : feed.optJSONObject(i).optString("Title"));
		}
		return sb.toString();
	}

	@Test
	public void cleanFutureEventsKeepsWhatIsDue() throws Exception {
		long now = System.currentTimeMillis();
		long s = now / 1000;
		JSONArray feed = new JSONArray().put(post("past event", EVENT, s - 3600)).put(post("event within cutoff", EVENT, s + 600))
				.put(post("event past cutoff", EVENT, s + 3600)).put(post("future post", 0, s + 3600))
				.put(post("due scheduled", 0, s - 60).put("FeedGroupID", -2)).put(post("early scheduled", 0, s + 600).put("FeedGroupID", -2))
				.put(new JSONArray().put(post("one left", EVENT, s - 60)).put(post("gone", EVENT, s + 3600)))
				.put(new JSONArray().put(post("gone", EVENT, s + 3600)).put(post("gone", EVENT, s + 7200)))
				.put(new JSONArray().put(post("a", 0, s)).put(post("gone", EVENT, s + 3600)).put(post("b", VIDEO, s + 3600)));
		// The cutoff is now plus 15 minutes, in ms. An event at s+600 is kept and one at s+3600 is
		// dropped. A non-event at s+3600 is kept. Scheduled posts (FeedGroupID -2) are kept only
		// once due, so s-60 stays and s+600 goes. A group left with one element becomes that plain
		// item ("one left"), an emptied group disappears, and the video at s+3600 stays in its
		// group.
		JSONArray kept = adapter().cleanFutureEvents(feed, now + 15 * 60000);
		assertEquals("past event,event within cutoff,future post,due scheduled,one left,[a,b]", titles(kept));
	}

	@Test
	public void viewTypesFollowActionTypeAndPlace() throws Exception {
		TimelineAdapter adapter = adapter();
		JSONObject text = post("text", 0, PAST, "words", "a.jpg", "");
		JSONObject video = post("video", VIDEO, PAST, "words", "v.mp4", "v.jpg");
		// A post with an image and content gets IMAGE and DESCRIPTION.
		assertEquals(IMAGE | DESCRIPTION, adapter.getItemViewType(text));
		// An event shows its content as a location rather than a description.
		assertEquals(IMAGE | LOCATION, adapter.getItemViewType(post("event", EVENT, PAST, "Main Field", "e.png", "")));
		// A video gets a large image and play button but no DESCRIPTION, despite having content.
		assertEquals(IMAGE | LARGE | PLAY, adapter.getItemViewType(video));
		// With ShowImage false, IMAGE is absent even though LARGE is set.
		assertEquals(LARGE, adapter.getItemViewType(post("slideshow", SLIDESHOW, PAST).put("ShowImage", false)));
		// A profile URL alone sets IMAGE, while an empty image list with an empty profile URL
		// gives 0.
		assertEquals(IMAGE, adapter.getItemViewType(post("profile only", 0, PAST, "", null, "p.jpg")));
		assertEquals(0, adapter.getItemViewType(post("no image", 0, PAST)));

		// a group row takes the type of the element it shows (element 0), children their own
		adapter.mRootNode = new JSONArray().put(text).put(new JSONArray().put(text).put(video).put(text)).put(text);
		// Group rows add GUTTER. FIRST is set on groups 0 and 1 but not on 2. A child index skips
		// the group's element 0, so child 0 is the video (element 1) and carries GUTTER and FIRST,
		// while child 1 is text with neither.
		assertEquals(IMAGE | DESCRIPTION | GUTTER | FIRST, adapter.getGroupType(0));
		assertEquals(IMAGE | DESCRIPTION | GUTTER | FIRST, adapter.getGroupType(1));
		assertEquals(IMAGE | DESCRIPTION | GUTTER, adapter.getGroupType(2));
		assertEquals(IMAGE | LARGE | PLAY | GUTTER | FIRST, adapter.getChildType(1, 0));
		assertEquals(IMAGE | DESCRIPTION, adapter.getChildType(1, 1));
	}
}
