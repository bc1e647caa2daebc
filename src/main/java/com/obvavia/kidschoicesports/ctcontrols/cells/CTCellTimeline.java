package com.obvavia.kidschoicesports.ctcontrols.cells;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvavia.kidschoicesports.models.CTListObject;
import com.obvavia.kidschoicesports.util.SeedUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * A cell of the timeline: a time gutter with the line of the timeline, then the title (with the
 * title image), the text lines and a large image with a play button. Its parts are fixed by the
 * CTListObject it is built with. A tap passes the cell's dispatch URI to the activity when the
 * activity is an OnTimelineTouchedListener.
 */
public class CTCellTimeline extends LinearLayout implements View.OnClickListener {

	public interface OnTimelineTouchedListener {
		void onTimelineTouched(String uri, JSONObject node);
	}

	/**
	 * Kept for the owner; the cell itself never reads it.
	 */
	private int mStoredAdapterType;
	private String mDispatchUri;
	private JSONObject mNode;

	private LinearLayout mGutter;
	private View mGutterLine;
	private TextView mGutterLeft;
	private TextView mGutterRight;
	private ImageView mTitleImage;
	private TextView mTitleText;
	private LinearLayout mCellContentContainer;
	private List<CTCellLine> mCellLines = new ArrayList<CTCellLine>();
	private FrameLayout mLargeImageFrame;
	private ImageView mLargeImage;
	private ImageView mPlayButton;

	public CTCellTimeline(Context context, CTListObject listObject) {
		super(context);
		setOrientation(HORIZONTAL);
		setOnClickListener(this);

		// Gutter: the line of the timeline above the date and time
		mGutter = new LinearLayout(context);
		mGutter.setOrientation(VERTICAL);
		mGutterLine = new View(context);
		mGutterLine.setBackgroundColor(Color.GRAY);
		// The line is 2 by 12 scaled pixels. setIsFirst hides it without freeing its space.
		mGutter.addView(mGutterLine, new LayoutParams(SeedUtils.getScaledPixels(2, context), SeedUtils.getScaledPixels(12, context)));
		mGutterLeft = new TextView(context);
		mGutter.addView(mGutterLeft);
		mGutterRight = new TextView(context);
		mGutter.addView(mGutterRight);
		// A disabled gutter is GONE, so the body takes the full width.
		mGutter.setVisibility(listObject.isGutterEnabled() ? View.VISIBLE : View.GONE);
		// The gutter is 80 scaled pixels wide and keeps that width when the times are hidden, so
		// the cells stay aligned.
		addView(mGutter, new LayoutParams(SeedUtils.getScaledPixels(80, context), LayoutParams.WRAP_CONTENT));

		LinearLayout body = new LinearLayout(context);
		body.setOrientation(VERTICAL);
		// Width 0 with weight 1 makes the body take whatever width the gutter leaves.
		addView(body, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

		LinearLayout titleRow = new LinearLayout(context);
		titleRow.setGravity(Gravity.CENTER_VERTICAL);
		// Without an image, mTitleImage stays null; getTitleImage then returns null and
		// isShowingTitleImage returns false.
		if (listObject.isShowingImage()) {
			mTitleImage = new ImageView(context);
			mTitleImage.setScaleType(listObject.isImageFill() ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER);
			int size = SeedUtils.getScaledPixels(48, context);
			titleRow.addView(mTitleImage, new LayoutParams(size, size));
		}
		mTitleText = new TextView(context);
		mTitleText.setTypeface(Typeface.DEFAULT_BOLD);
		titleRow.addView(mTitleText);
		body.addView(titleRow);

		// One line per row of the list object's line cursor
		if (listObject.mCellLineTypesCursor != null && listObject.mCellLineTypesCursor.getCount() > 0) {
			mCellContentContainer = new LinearLayout(context);
			mCellContentContainer.setOrientation(VERTICAL);
			for (int i = 0; i < listObject.mCellLineTypesCursor.getCount(); i++) {
				CTCellLine line = new CTCellLine(context);
				mCellLines.add(line);
				mCellContentContainer.addView(line);
			}
			body.addView(mCellContentContainer);
		}

		mLargeImageFrame = new FrameLayout(context);
		mLargeImage = new ImageView(context);
		mLargeImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// The image is 180 scaled pixels high, with the play button centred over it.
		mLargeImageFrame.addView(mLargeImage, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, SeedUtils.getScaledPixels(180, context)));
		mPlayButton = new ImageView(context);
		mPlayButton.setImageResource(android.R.drawable.ic_media_play);
		mLargeImageFrame.addView(mPlayButton, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		body.addView(mLargeImageFrame);
	}

	@Override
	public void onClick(View v) {
		// With no dispatch URI, or a context that isn't the listener, a tap does nothing.
		if (mDispatchUri != null && getContext() instanceof OnTimelineTouchedListener) {
			((OnTimelineTouchedListener) getContext()).onTimelineTouched(mDispatchUri, mNode);
		}
	}

	public int getStoredAdapterType() {
		return mStoredAdapterType;
	}

	public void storeAdapterType(int type) {
		mStoredAdapterType = type;
	}

	public void showLargeImage() {
		mLargeImageFrame.setVisibility(View.VISIBLE);
	}

	public void hideLargeImage() {
		mLargeImageFrame.setVisibility(View.GONE);
	}

	public void showLargeImagePlayButton() {
		mPlayButton.setVisibility(View.VISIBLE);
	}

	public void hideLargeImagePlayButton() {
		mPlayButton.setVisibility(View.GONE);
	}

	public void showGutterTime() {
		mGutterLeft.setVisibility(View.VISIBLE);
		mGutterRight.setVisibility(View.VISIBLE);
	}

	/**
	 * The gutter keeps its width, so the cell stays in line with the timeline.
	 */
	public void hideGutterTime() {
		mGutterLeft.setVisibility(View.INVISIBLE);
		mGutterRight.setVisibility(View.INVISIBLE);
	}

	/**
	 * The first cell has no line coming from above.
	 */
	public void setIsFirst(boolean first) {
		// INVISIBLE rather than GONE, so the date and time don't move up.
		mGutterLine.setVisibility(first ? View.INVISIBLE : View.VISIBLE);
	}

	public void setTitleText(String text) {
		mTitleText.setText(text);
	}

	public void setGutterGravity(int gravity) {
		mGutter.setGravity(gravity);
	}

	public void setGutterTime(String left, String right) {
		mGutterLeft.setText(left);
		mGutterRight.setText(right);
	}

	/**
	 * Null when the list object had no lines.
	 */
	public View getCellContentContainer() {
		return mCellContentContainer;
	}

	public List<CTCellLine> getCellLines() {
		return mCellLines;
	}

	public void setDispatchUri(String uri, JSONObject node) {
		mDispatchUri = uri;
		mNode = node;
	}

	/**
	 * True when the cell was built with a title image.
	 */
	public boolean isShowingTitleImage() {
		return mTitleImage != null;
	}

	public ImageView getLargeImage() {
		return mLargeImage;
	}

	/**
	 * Null when the cell was built without a title image.
	 */
	public ImageView getTitleImage() {
		return mTitleImage;
	}
}
