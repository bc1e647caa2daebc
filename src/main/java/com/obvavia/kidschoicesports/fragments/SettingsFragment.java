/*
 * Builds the settings screen: a scroll view of optional setting sections, plus a hidden pull-down
 * panel that follows the finger when the list is dragged down from its top. onActivityCreated sets
 * the skin path, adds the pull-down and then fills the list, so the panel exists before any
 * section reads its app version. A touch listener drives the drag. It calls refreshPullDownLogic
 * on each move and closeRefresh on release or cancel. These share the layout params, the start Y,
 * a flag that keeps the panel partly open, and a timer that opens the preferences screen after a
 * ten-second hold past the upper threshold.
 */
package com.obvavia.kidschoicesports.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvavia.kidschoicesports.R;
import com.obvavia.kidschoicesports.activities.SecretPreferencesActivity;
import com.obvavia.kidschoicesports.controllers.DetailContentHolderControl;
import com.obvavia.kidschoicesports.ctcontrols.containers.CTContainerScrollView;
import com.obvavia.kidschoicesports.drawables.LogoImageView;
import com.obvavia.kidschoicesports.enums.DataType;
import com.obvavia.kidschoicesports.enums.DetailSettingsFlags;
import com.obvavia.kidschoicesports.enums.GeneralSettingsFlags;
import com.obvavia.kidschoicesports.enums.OptionSettingsFlags;
import com.obvavia.kidschoicesports.sociallogin.SocialLoginApiType;
import com.obvavia.kidschoicesports.util.FileUtils;
import com.obvavia.kidschoicesports.util.SeedPreferences;
import com.obvavia.kidschoicesports.util.SeedUtils;
import com.obvavia.kidschoicesports.views.SettingsListsView;
import com.obvavia.kidschoicesports.views.SettingsPullDownView;
import com.obvavia.kidschoicesports.views.SettingsReminderView;
import com.obvavia.memory.MemoryManager;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class SettingsFragment extends BaseFragment {

	/**
	 * Scroll view holding the section list; its margins are rewritten during a drag to slide it
	 * down.
	 */
	private CTContainerScrollView mScrollView;
	/**
	 * Created on the first touch, once the pull-down has a measured size, then reused for every
	 * margin change.
	 */
	private FrameLayout.LayoutParams mPullDownLayoutParams;
	/**
	 * Also created on the first touch and shared by the drag, the settle animation and the resting
	 * position.
	 */
	private RelativeLayout.LayoutParams mScrollViewLayoutParams;

	/**
	 * Finger Y where the drag began, less any stuck-panel offset; zero means no start recorded
	 * yet.
	 */
	private float mTouchStartingY;
	/**
	 * True when the last drag went past the upper threshold, so the panel settles 50 scaled pixels
	 * open instead of fully closed.
	 */
	private Boolean mStickVersionDrawer;
	/**
	 * Fires EnableTestMode once; a new Timer is made for each hold, because a cancelled Timer
	 * cannot schedule again.
	 */
	private Timer mTestModeTimer;
	/**
	 * Guards against scheduling a second timer while one is pending.
	 */
	private Boolean mInTestMode = false;
	private ImageView mLogoView;
	private TextView mTestModeTextView;
	/**
	 * Either a full skin path or a cache-directory pattern built by setSkinPath.
	 */
	private String mSkinPath;
	private SettingsPullDownView mSettingsPullDown;
	private LinearLayout mListLayout;
	private LogoImageView mLogoBanner;

	public SettingsFragment() {
		// The layout ID is set here so onCreateView can inflate it.
		setLayoutID(R.layout.settings_fragment);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without attaching; the cast requires the layout's root to be a RelativeLayout.
		RelativeLayout root = (RelativeLayout) inflater.inflate(getLayoutID(), container, false);
		setRootView(root);
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Must run before the pull-down is initialized, since mSkinPath is passed to it.
		setSkinPath(getSkin());

		mScrollView = (CTContainerScrollView) getRootView().findViewById(R.id.settings_scrollview);
		mScrollView.setOnTouchListener(touchListener);
		mScrollView.setFillViewport(true);

		// Inflated with no parent and added to the refresh container by hand; it stays invisible
		// until the first touch places it above the list.
		mSettingsPullDown = (SettingsPullDownView) View.inflate(getActivity(), R.layout.settings_pull_down, null);
		mSettingsPullDown.initialize(getActivity(), getSettings(), mSkinPath);

		mLogoView = (ImageView) mSettingsPullDown.findViewById(R.id.logo_image);
		mTestModeTextView = (TextView) mSettingsPullDown.findViewById(R.id.test_mode_text);
		final FrameLayout parentLayout = (FrameLayout) getView().findViewById(R.id.refresh_container);
		parentLayout.addView(mSettingsPullDown);
		mSettingsPullDown.setVisibility(View.INVISIBLE);

		this.mStickVersionDrawer = false;

		// add footer logo
		mLogoBanner = (LogoImageView) getView().findViewById(R.id.seedlabs_logo);
		// The banner is always loaded and then hidden with GONE when the flag is set, so it takes
		// no space.
		mLogoBanner.setImageDrawable(FileUtils.getDrawable(getActivity(), "obvavia_settings_footer.png"));
		if (SeedPreferences.hasFlag(GeneralSettingsFlags.HideSettingsBanner)) {
			mLogoBanner.setVisibility(View.GONE);
		}

		setupComponentViews();
	}

	/**
	 * sets up the view for each component
	 */
	private void setupComponentViews() {
		// Stays null unless two or more sign-in rows exist; it then replaces the default header of
		// the social section.
		String socialTextOverride = null;
		// Reminder Settings:
		SettingsReminderView reminderView = new SettingsReminderView(getActivity(), getSettings(), getSkin(), getSettings().getBoolean("alerts_reminders", true)
				&& getSettings().getBoolean("alerts_calendar", true));

		// Contact Capture View
		SettingsListsView lCVContactCapture = new SettingsListsView(getActivity(), getSettings(), getSkin(), SettingsComponentType.ContactCapture);
		// Each section gets a one-table cursor with _id, Name and URL columns, wrapped in a
		// MergeCursor for initializeCells.
		MatrixCursor lContactMatrix = new MatrixCursor(new String[] { "_id", "Name", "URL" });
		// The event name fills the %1$s slot; with no stored name the text reads "...about App
		// Name in the future".
		lContactMatrix.addRow(new Object[] { 1, String.format("Sign up to receive updates about %1$s in the future", getSettings().getString("EventName", "App Name")), "" });
		MergeCursor lContactListCursor = new MergeCursor(new Cursor[] { lContactMatrix });
		lCVContactCapture.initializeCells(lContactListCursor);

		// Social Logins View
		SettingsListsView lCVSocialLogins = new SettingsListsView(getActivity(), getSettings(), getSkin(), SettingsComponentType.SocialLogin);
		MatrixCursor lSocialMatrix = new MatrixCursor(new String[] { "_id", "Name", "URL" });

		// Row IDs 1 and 2 stay fixed whichever rows are added, so with only the second service the
		// one row has _id 2.
		if (SeedPreferences.hasFlag(GeneralSettingsFlags.SyncEnabled)) {
			lSocialMatrix.addRow(new Object[] { 1, "Web Sync", SocialLoginApiType.DoStuff.toString() });
		}

		if (isUsingFourSquare()) {
			lSocialMatrix.addRow(new Object[] { 2, "Foursquare", SocialLoginApiType.Foursquare.toString() });
		}

		// No rows drops the section, and the null check below then skips it; two rows also switch
		// the header to the shared text.
		if (lSocialMatrix.getCount() == 0) {
			lCVSocialLogins = null;
		} else if (lSocialMatrix.getCount() == 1) {
			MergeCursor lSocialLoginsListCursor = new MergeCursor(new Cursor[] { lSocialMatrix });
			lCVSocialLogins.initializeCells(lSocialLoginsListCursor);
		} else if (lSocialMatrix.getCount() >= 2) {
			socialTextOverride = "Manage social accounts";
			MergeCursor lSocialLoginsListCursor = new MergeCursor(new Cursor[] { lSocialMatrix });
			lCVSocialLogins.initializeCells(lSocialLoginsListCursor);

		}

		// Privacy Policy and Terms of Use View
		SettingsListsView lCVPrivacyPolicyAndTandC = new SettingsListsView(getActivity(), getSettings(), getSkin(), SettingsComponentType.PrivatePolicyTandC);
		MatrixCursor lTandCMatrix = new MatrixCursor(new String[] { "_id", "Name", "URL" });
		// A missing URL setting gives an empty string, not null, in the URL column.
		lTandCMatrix.addRow(new Object[] { 1, "View our privacy policy", getSettings().getString("PrivacyPolicyURL", "") });
		lTandCMatrix.addRow(new Object[] { 2, "View our Terms and Conditions", getSettings().getString("TermsOfUseURL", "") });
		MergeCursor lTandCListCursor = new MergeCursor(new Cursor[] { lTandCMatrix });
		lCVPrivacyPolicyAndTandC.initializeCells(lTandCListCursor);

		// Feedback View
		SettingsListsView lCVFeedback = new SettingsListsView(getActivity(), getSettings(), getSkin(), SettingsComponentType.ChangeEmail);
		MatrixCursor lFeedbackMatrix = new MatrixCursor(new String[] { "_id", "Name", "URL" });
		// This row puts the pull-down's app version in the URL column, which is why the pull-down
		// must already be initialized.
		lFeedbackMatrix.addRow(new Object[] { 1, "Change Email Address", mSettingsPullDown.getAppVersion() });
		MergeCursor lFeedbackListCursor = new MergeCursor(new Cursor[] { lFeedbackMatrix });
		lCVFeedback.initializeCells(lFeedbackListCursor);

		// Push Topics View
		SettingsListsView lCVPushTopic = new SettingsListsView(getActivity(), getSettings(), getSkin(), SettingsComponentType.PushTopics);
		MatrixCursor lPushTopicMatrix = new MatrixCursor(new String[] { "_id", "Name", "URL" });
		lPushTopicMatrix.addRow(new Object[] { 1, "Push Message Topics", "" });
		MergeCursor lPushTopicListCursor = new MergeCursor(new Cursor[] { lPushTopicMatrix });
		lCVPushTopic.initializeCells(lPushTopicListCursor);

		// Sections are added in this order, so the screen order is reminders, contact capture,
		// sign-ins, policies, email change, push topics; only the policy section is added
		// unconditionally.
		if (SeedPreferences.hasFlag(DataType.Event, 0, OptionSettingsFlags.RemindersEnabled)
				|| SeedPreferences.hasFlag(DataType.Event, 0, OptionSettingsFlags.CalendarItemsEnabled)) {
			// The reminder view was built with both alert preferences, defaulting to true, but it
			// is shown only if event reminders or calendar items are enabled.
			DetailContentHolderControl reminderHolderView = new DetailContentHolderControl(getActivity(), reminderView, null, false, null, this.getSettings(), null, 20);
			((LinearLayout) mScrollView.findViewById(R.id.settings_scroll_layout)).addView(reminderHolderView);
		}

		if (SeedPreferences.hasFlag(GeneralSettingsFlags.ContactCaptureEnabled)) {
			DetailContentHolderControl contactCaptureView = new DetailContentHolderControl(getActivity(), lCVContactCapture, null, true, null, this.getSettings(), null, 20);
			((LinearLayout) mScrollView.findViewById(R.id.settings_scroll_layout)).addView(contactCaptureView);
		}

		if (lCVSocialLogins != null) {
			DetailContentHolderControl socialLoginView;
			if (socialTextOverride != null)
				socialLoginView = new DetailContentHolderControl(getActivity(), lCVSocialLogins, null, true, socialTextOverride, this.getSettings(), null, 20);
			else
				socialLoginView = new DetailContentHolderControl(getActivity(), lCVSocialLogins, null, true, null, this.getSettings(), null, 20);

			((LinearLayout) mScrollView.findViewById(R.id.settings_scroll_layout)).addView(socialLoginView);
		}

		DetailContentHolderControl privatePolicyTandCView = new DetailContentHolderControl(getActivity(), lCVPrivacyPolicyAndTandC, null, true, null, this.getSettings(), null, 20);
		((LinearLayout) mScrollView.findViewById(R.id.settings_scroll_layout)).addView(privatePolicyTandCView);

		if (!SeedPreferences.hasFlag(GeneralSettingsFlags.HideSettingsFeedback)) {
			DetailContentHolderControl feedbackView = new DetailContentHolderControl(getActivity(), lCVFeedback, null, true, null, this.getSettings(), null, 20);
			((LinearLayout) mScrollView.findViewById(R.id.settings_scroll_layout)).addView(feedbackView);
		}

		// Any stored value other than 0 turns the push-topics section on.
		if ((getSettings().getInt("PushTopicsActivated", 0) != 0)) {
			DetailContentHolderControl pushTopicView = new DetailContentHolderControl(getActivity(), lCVPushTopic, null, true, null, this.getSettings(), null, 20);
			((LinearLayout) mScrollView.findViewById(R.id.settings_scroll_layout)).addView(pushTopicView);
		}
	}

	/**
	 * Slides the list and the pull-down back up together, so closeAmount pixels of the panel stay
	 * visible. Both are 350 ms animations with the same distance. Each listener then clears its
	 * animation and writes real margins, because a TranslateAnimation moves only the drawing and
	 * the view would jump back.
	 */
	private void closeRefresh(final int closeAmount) {
		final long aniDuration = 350;
		final AccelerateDecelerateInterpolator aniInterpolator = new AccelerateDecelerateInterpolator();

		// Animating the scrollview
		final TranslateAnimation upanimation = new TranslateAnimation(0, 0, 0, -(mScrollView.getTop() - closeAmount));// (fromX,
		// toX,
		// fromY,
		// toY)
		upanimation.setDuration(aniDuration);
		upanimation.setInterpolator(aniInterpolator);
		upanimation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				mScrollView.clearAnimation();
				mScrollViewLayoutParams.setMargins(0, closeAmount, 0, -closeAmount);// (left,
				// top,
				// right,
				// bottom)
				mScrollView.setLayoutParams(mScrollViewLayoutParams);
			}
		});

		// Animating the pulldown
		final TranslateAnimation updownanimation = new TranslateAnimation(0, 0, 0, -(mScrollView.getTop() - closeAmount));// (fromX,
		// toX,
		// fromY,
		// toY)
		updownanimation.setDuration(aniDuration);
		// Attach the interpolator to the animation
		updownanimation.setInterpolator(aniInterpolator);
		updownanimation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				mSettingsPullDown.clearAnimation();
				// Updating the position of the bottom so when we click it we
				// don't go back to original place
				mPullDownLayoutParams.setMargins(0, -(mSettingsPullDown.getHeight() - closeAmount), 0, closeAmount);// (left,
				// top,
				// right,
				// bottom)
				mSettingsPullDown.setLayoutParams(mPullDownLayoutParams);
			}
		});

		mScrollView.startAnimation(upanimation);
		mSettingsPullDown.startAnimation(updownanimation);
	}

	/**
	 * Handles the drag only while the list is scrolled to its very top. Otherwise it returns false
	 * so the scroll view scrolls normally.
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (mScrollView.getScrollY() == 0) {

				// Sizes are read here rather than at creation because views have no width or
				// height until laid out.
				if (mScrollViewLayoutParams == null)
					mScrollViewLayoutParams = new RelativeLayout.LayoutParams(mScrollView.getWidth(), mScrollView.getHeight());

				if (mPullDownLayoutParams == null)
					mPullDownLayoutParams = new FrameLayout.LayoutParams(mSettingsPullDown.getWidth(), mSettingsPullDown.getHeight());

				int action = event.getAction();

				if (action == MotionEvent.ACTION_DOWN) {
					// When the panel is stuck open, 50 scaled pixels are already showing, so
					// placement and the start Y are both offset by that amount.
					int adjustment = mStickVersionDrawer ? SeedUtils.getScaledPixels(50, getActivity()) : 0;

					// Place the pull down just above the scroll view, shifted by the stuck drawer height
					mPullDownLayoutParams.setMargins(0, (-mSettingsPullDown.getHeight() + adjustment), 0, 0);// (left,
					// top,
					// right,
					// bottom)
					mSettingsPullDown.setLayoutParams(mPullDownLayoutParams);
					mSettingsPullDown.setVisibility(View.VISIBLE);
					mSettingsPullDown.invalidate();

					mTouchStartingY = event.getY() - adjustment;
				} else if (action == MotionEvent.ACTION_UP) {

					// Release settles to 50 scaled pixels open if the last move passed the upper
					// threshold, else fully closed; letting go also stops a pending test-mode
					// launch.
					if (mStickVersionDrawer)
						closeRefresh(SeedUtils.getScaledPixels(50, getActivity()));
					else
						closeRefresh(0);

					if (mInTestMode && mTestModeTimer != null) {
						mInTestMode = false;
						mTestModeTimer.cancel();
					}
				} else if (action == MotionEvent.ACTION_CANCEL) {
					// Clearing the start lets the next move record a fresh start point.
					mTouchStartingY = 0;
					if (mStickVersionDrawer)
						closeRefresh(SeedUtils.getScaledPixels(50, getActivity()));
					else
						closeRefresh(0);

					// A cancelled gesture stops the pending test-mode launch, as lifting the finger does.
					if (mInTestMode && mTestModeTimer != null) {
						mInTestMode = false;
						mTestModeTimer.cancel();
					}
				} else if (action == MotionEvent.ACTION_MOVE) {
					final int adjustment = mStickVersionDrawer ? SeedUtils.getScaledPixels(50, getActivity()) : 0;

					float newY = event.getY();// now
					float currentY = mScrollView.getTop();
					// Covers moves whose down event arrived while the list was not at its top.
					if (mTouchStartingY == 0)
						mTouchStartingY = event.getY() - adjustment;// The place
					// we
					// first
					// clicked
					int yDiff = (int) (mTouchStartingY - newY);
					int newTop = mScrollView.getTop() - yDiff;
					// Consuming the event stops the scroll view from also scrolling while the
					// panel is being pulled.
					if (newTop >= 0) {
						refreshPullDownLogic(yDiff);
						return true;
					} else {
						if (mStickVersionDrawer)
							closeRefresh(SeedUtils.getScaledPixels(50, getActivity()));
						else
							closeRefresh(0);
					}

				}
			}
			// Runs even when the list is not at its top, so a lift always clears the start point.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				mTouchStartingY = 0;
			}
			return false;
		}
	};

	/**
	 * Moves the list and panel to a damped offset and sets the stuck flag from the list's position
	 * before this move. yPos is to raised to 0.85, so a raw 100 pixels gives about 50 and large
	 * drags slow down. At to = 0 the product is infinity times zero, and a negative to with a
	 * fractional power gives NaN; the check maps both to 0.
	 */
	private void refreshPullDownLogic(int amountToMove) {
		final double from = mScrollView.getTop();
		final double to = mScrollView.getTop() - amountToMove;
		final double power = 0.15;
		double yPos = Math.pow(to, -power) * to;
		if (Double.isNaN(yPos))
			yPos = 0;

		// Set margins for the scrollview
		mScrollViewLayoutParams.setMargins(0, (int) yPos, 0, (int) -yPos);// (left,
		// top,
		// right,
		// bottom)
		mScrollView.setLayoutParams(mScrollViewLayoutParams);

		// Set margins for the pulldown
		mPullDownLayoutParams.setMargins(0, (int) (-mSettingsPullDown.getHeight() + yPos), 0, (int) (-mSettingsPullDown.getHeight() + yPos
				+ yPos));// (left, top, right, bottom)
		mSettingsPullDown.setLayoutParams(mPullDownLayoutParams);
		mSettingsPullDown.setVisibility(View.VISIBLE);
		mSettingsPullDown.invalidate();

		// At or below 90 scaled pixels the panel will close fully and any pending test-mode timer
		// is cancelled; the two lower ranges do the same.
		if (from > SeedUtils.getScaledPixels(42, getActivity()) && from <= SeedUtils.getScaledPixels(90, getActivity())) {
			mStickVersionDrawer = false;

			if (mInTestMode && mTestModeTimer != null) {
				mTestModeTimer.cancel();
				mInTestMode = false;
			}

		} else if (from <= SeedUtils.getScaledPixels(42, getActivity())) {
			mStickVersionDrawer = false;

			if (mInTestMode && mTestModeTimer != null) {
				mTestModeTimer.cancel();
				mInTestMode = false;
			}

		} else {
			// Pulled far enough: keep the drawer open and open test mode after a long hold
			mStickVersionDrawer = true;

			if (!mInTestMode) {
				final EnableTestMode task = new EnableTestMode();
				mTestModeTimer = new Timer();
				mTestModeTimer.schedule(task, 10000);
				mInTestMode = true;
			}

		}

	}

	@Override
	public void onResume() {
		MemoryManager.activityResume(getActivity());
		super.onResume();

		final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// Checked on every resume, so a change made on the preferences screen shows when the user
		// returns: test-mode text or the logo, never both.
		if (settings.getBoolean("test_mode", false)) {
			mTestModeTextView.setVisibility(View.VISIBLE);
			mLogoView.setVisibility(View.GONE);
		} else {
			mTestModeTextView.setVisibility(View.GONE);
			mLogoView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onDestroy() {
		// The screen is gone: a pending test-mode launch has no screen to start from
		if (mTestModeTimer != null) {
			mTestModeTimer.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Returns true as soon as any of these twelve data-type names has the flag set; this decides
	 * whether the second sign-in row is added.
	 */
	protected boolean isUsingFourSquare() {
		String[] dataTypes = new String[] { "Event", "Item", "SubItem", "Vendor", "VendorItem", "Sponsor", "List1", "List2", "List3", "List4", "List5", "List6" };
		for (String dataType : dataTypes) {
			if (SeedPreferences.hasFlag(dataType, DetailSettingsFlags.UseFourSquare))
				return true;
		}
		return false;
	}

	/**
	 * A name without a separator becomes a pattern such as "<cache>/skins/blue/%1$s" for "blue",
	 * where %1$s is later replaced by a file name; a value with a separator is used as given.
	 */
	protected void setSkinPath(String path) {
		if (path.contains(File.separator)) {
			this.mSkinPath = path;
		} else {
			StringBuilder skinBuilder = new StringBuilder(FileUtils.getCacheDirectory(getActivity(), "skins", false, true).getPath());
			skinBuilder.append(File.separator);
			skinBuilder.append(path);
			skinBuilder.append(File.separator);
			skinBuilder.append("%1$s");
			this.mSkinPath = skinBuilder.toString();
		}
	}

	/**
	 * Timer tasks run on the timer's background thread, so starting the activity is posted to the
	 * UI thread.
	 */
	class EnableTestMode extends TimerTask {
		@Override
		public void run() {

			getActivity().runOnUiThread(new Runnable() {
				public void run() {

					// show secret menu page
					Intent intent = new Intent(getActivity(), SecretPreferencesActivity.class);
					startActivity(intent);

				}
			});
		}
	};

	/**
	 * Each code is the same as the constant's declaration position, 0 to 5.
	 */
	public enum SettingsComponentType {
		ContactCapture(0), SocialLogin(1), PrivatePolicyTandC(2), SendFeedback(3), PushTopics(4), ChangeEmail(5);

		private int mOrdinal;
		/**
		 * Kept once because values() returns a new array on each call.
		 */
		private final static SettingsComponentType[] mEnumValues = SettingsComponentType.values();

		private SettingsComponentType(int ordinal) {
			this.mOrdinal = ordinal;
		}

		public int toInt() {
			return mOrdinal;
		}

		/**
		 * Indexes by position, so it relies on codes matching declaration order; a code outside 0
		 * to 5 throws ArrayIndexOutOfBoundsException.
		 */
		public static SettingsComponentType fromInt(int ordinal) {
			return mEnumValues[ordinal];
		}
	}
}
