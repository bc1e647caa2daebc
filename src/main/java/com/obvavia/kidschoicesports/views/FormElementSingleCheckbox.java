package com.obvavia.kidschoicesports.views;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.obvavia.kidschoicesports.util.SeedPreferences;

/**
 * Form field with a checkbox drawn with the skin's filter_check_on/off art; a tap toggles it.
 */
@SuppressWarnings("deprecation")
public class FormElementSingleCheckbox extends FormElementControl {

	private ImageView mCheckImage;
	private String mSkinPath;
	private boolean mChecked;

	/**
	 * @param skinPath - format template of the skin's files, one %1$s for the file name
	 */
	public FormElementSingleCheckbox(Context context, SeedPreferences settings, String label, boolean required, String skinPath) {
		super(context, settings, label, required);
		mSkinPath = skinPath;
		// Horizontal layout puts the box beside the label.
		setOrientation(HORIZONTAL);
		mCheckImage = new ImageView(context);
		// Index 0 places the box before the label added by the superclass.
		addView(mCheckImage, 0);
		showCheck();
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mChecked = !mChecked;
				showCheck();
			}
		});
	}

	private void showCheck() {
		// The art is decoded from the file again on every toggle.
		mCheckImage.setImageDrawable(new BitmapDrawable(getResources(),
				String.format(mSkinPath, mChecked ? "filter_check_on.png" : "filter_check_off.png")));
	}

	/**
	 * Whether the box is ticked. The index is unused: the field holds one value.
	 */
	public Boolean getValue(int index) {
		return mChecked;
	}

	/**
	 * A required checkbox must be ticked.
	 */
	@Override
	public boolean validate() {
		// There is no text input here, so the error goes on the label. An unticked optional box is
		// valid.
		mLabel.setError(mChecked || !mRequired ? null : "Required");
		return mLabel.getError() == null;
	}
}
