/*
 * A white list row whose image works either as a checkbox or as a three-state radio button, chosen
 * by which initialize overload is called. The row must come from a layout with checkbox_image,
 * item_name_textview and divide_line. initialize must run before any toggle or click, because it
 * looks up those views. A click flips the state, swaps the image loaded through
 * FileUtils.getDrawable, then tells the OnCheckboxListener with the row's id. A touch listener
 * greys the row while pressed and returns false so the click still fires.
 */
package com.obvavia.kidschoicesports.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvavia.kidschoicesports.R;
import com.obvavia.kidschoicesports.models.FilterObject;
import com.obvavia.kidschoicesports.util.FileUtils;

/**
 * List item view with a checkbox or radio button and a label.
 */
public class CheckBoxListItemView extends RelativeLayout {

	private ImageView mCheckBoxImageView;

	private FilterObject mFilterObject;

	/**
	 * Set on ACTION_DOWN and checked on ACTION_MOVE so the grey press colour clears once the
	 * finger leaves the row.
	 */
	private boolean mInBounds;
	private Rect mRect;

	private Integer mId;
	private String mSkinPath;
	/**
	 * Stays null until the checkbox initialize runs; toggleCheckMark unboxes it, so calling it
	 * earlier throws NullPointerException.
	 */
	private Boolean mIsChecked;
	private TextView mLabel;

	private Context mContext;

	/**
	 * Holds one of the three RADIO_STATE constants and is only used in radio mode.
	 */
	private int mRadioState;
	public final static int RADIO_STATE_OFF = 1102;
	public final static int RADIO_STATE_ON = 1101;
	public final static int RADIO_STATE_INT = 1103;

	private OnCheckboxListener mDelegate;

	public interface OnCheckboxListener {
		public void checkboxClicked(CheckBoxListItemView v, Integer id);
	}

	public CheckBoxListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		this.setBackgroundColor(Color.WHITE);
	}

	public CheckBoxListItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		this.setBackgroundColor(Color.WHITE);
	}

	public CheckBoxListItemView(Context context) {
		super(context);
		mContext = context;
		this.setBackgroundColor(Color.WHITE);
	}

	/**
	 * Checkbox mode: shows the off image first, then toggleCheckMark sets the image that matches
	 * isSelected. isSelected and divideline are unboxed, so null values throw.
	 */
	public void initialize(OnCheckboxListener delegate, Integer id, String skinPath, Boolean isSelected, String label,
			Boolean divideline) {
		mDelegate = delegate;
		mId = id;
		mSkinPath = skinPath;
		mIsChecked = isSelected;
		mCheckBoxImageView = (ImageView) findViewById(R.id.checkbox_image);
		mLabel = (TextView) findViewById(R.id.item_name_textview);
		mCheckBoxImageView.setImageDrawable(FileUtils.getDrawable(mContext, "filter_check_off.png"));

		mLabel.setText(label);
		if (divideline) {
			turnOnDivideLines();
		}
		registerListeners();
		toggleCheckMark();
	}

	/**
	 * Radio mode: radioState should be one of the RADIO_STATE constants; any other value keeps the
	 * off image because the switch in toggleFeedRadioButton has no default.
	 */
	public void initialize(OnCheckboxListener delegate, Integer id, String skinPath, int radioState, String label,
			Boolean divideline) {
		mDelegate = delegate;
		mId = id;
		mSkinPath = skinPath;
		mRadioState = radioState;
		mCheckBoxImageView = (ImageView) findViewById(R.id.checkbox_image);
		mLabel = (TextView) findViewById(R.id.item_name_textview);
		mCheckBoxImageView.setImageDrawable(FileUtils.getDrawable(mContext, "filter_radio_off.png"));

		mLabel.setText(label);
		if (divideline) {
			turnOnDivideLines();
		}
		registerFeedListeners();
		toggleFeedRadioButton(mRadioState);
	}

	private void registerFeedListeners() {
		this.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Click cycle: RADIO_STATE_INT and OFF go to ON, and ON goes to OFF, so after any
				// click the state is never RADIO_STATE_INT; unknown values stay unchanged.
				if (mRadioState == RADIO_STATE_INT) {
					setRadioState(CheckBoxListItemView.RADIO_STATE_ON);
				} else if (mRadioState == CheckBoxListItemView.RADIO_STATE_OFF) {
					setRadioState(CheckBoxListItemView.RADIO_STATE_ON);

				} else if (mRadioState == CheckBoxListItemView.RADIO_STATE_ON) {
					setRadioState(CheckBoxListItemView.RADIO_STATE_OFF);
				}

				toggleFeedRadioButton(mRadioState);
				if (mDelegate != null) {
					// The state is updated before this call, so the delegate reads the new value.
					mDelegate.checkboxClicked((CheckBoxListItemView) v, mId);
				}
			}

		});
		setTouchListener();

	}

	private void registerListeners() {
		this.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mIsChecked) {
					setCheckedState(false);

				} else {
					setCheckedState(true);

				}

				toggleCheckMark();
				if (mDelegate != null) {
					mDelegate.checkboxClicked((CheckBoxListItemView) v, mId);
				}
			}

		});
		// Each registration replaces the row's click listener, so the last initialize called
		// decides the mode.
		setTouchListener();

	}

	public void setTouchListener() {
		this.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();

				if (action == MotionEvent.ACTION_DOWN) {
					// The rect is in parent coordinates, so the MOVE check adds getLeft and getTop
					// to the event's view-local x and y. Example: a row at top 200 with height 50
					// and a touch y of 60 checks 260, which is outside 200 to 250.
					mRect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
					mInBounds = true;
					setBackgroundColor(Color.LTGRAY);

				} else if (action == MotionEvent.ACTION_UP) {
					if (mInBounds) {
						setBackgroundColor(Color.WHITE);

					} else {
						setBackgroundColor(Color.WHITE);
					}
				} else if (action == MotionEvent.ACTION_CANCEL) {
					if (mInBounds) {
						setBackgroundColor(Color.WHITE);
					} else {
						setBackgroundColor(Color.WHITE);

					}
				} else if (action == MotionEvent.ACTION_MOVE) {
					if (!mRect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {
						mInBounds = false;
						setBackgroundColor(Color.WHITE);
					}
				}

				// return false so this doesn't squelch the onclick events
				return false;
			}
		});

	}

	/**
	 * Method that will determine which radio button image to switch to depending on
	 * the value passed into this method
	 * @param switchType - There are three radio states that need handling, OFF, ON and ALL
	 */
	public void toggleFeedRadioButton(int switchType) {
		// A value matching no case leaves the image as it is, but the view still redraws.
		switch (switchType) {
		case RADIO_STATE_INT:
			mCheckBoxImageView.setImageDrawable(FileUtils.getDrawable(mContext, "filter_radio_all.png"));

			break;
		case RADIO_STATE_OFF:
			mCheckBoxImageView.setImageDrawable(FileUtils.getDrawable(mContext, "filter_radio_off.png"));

			break;
		case RADIO_STATE_ON:

			mCheckBoxImageView.setImageDrawable(FileUtils.getDrawable(mContext, "filter_radio_on.png"));
			break;
		}
		this.invalidate();

	}

	public void toggleCheckMark() {
		if (!mIsChecked) {
			mCheckBoxImageView.setImageDrawable(FileUtils.getDrawable(mContext, "filter_check_off.png"));
		} else {
			mCheckBoxImageView.setImageDrawable(FileUtils.getDrawable(mContext, "filter_check_on.png"));

		}
		this.invalidate();
	}

	private void turnOnDivideLines() {

		// Only ever shows the line; the shown code has no call that hides it again.
		this.findViewById(R.id.divide_line).setVisibility(View.VISIBLE);

	}

	public void setFilterObject(FilterObject object) {
		mFilterObject = object;
	}

	public FilterObject getFilterObject() {
		return mFilterObject;
	}

	public Boolean isChecked() {
		return mIsChecked;
	}

	/**
	 * Only stores the value; the caller must call toggleCheckMark, or toggleFeedRadioButton for
	 * setRadioState, to refresh the image.
	 */
	public void setCheckedState(Boolean state) {
		mIsChecked = state;
	}

	public int getRadioState() {
		return mRadioState;
	}

	public void setRadioState(int state) {
		mRadioState = state;
	}

	/**
	 * Returns an empty string until initialize has found the label view.
	 */
	public String getLabel() {
		if (mLabel != null) {
			return mLabel.getText().toString();
		}
		return "";
	}

	public void setLabel(String label) {
		if (mLabel != null) {
			mLabel.setText(label);
		}
	}

}
