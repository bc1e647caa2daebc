package com.obvavia.kidschoicesports.views;

import android.content.Context;
import android.text.InputType;
import android.view.Gravity;

import com.obvavia.kidschoicesports.util.SeedPreferences;
import com.obvavia.kidschoicesports.util.SeedUtils;

/**
 * Form field with a multi-line text input of a given height.
 */
public class FormElementSingleTextTall extends FormElementSingleText {

	/**
	 * @param height - the input's height in scaled pixels
	 */
	public FormElementSingleTextTall(Context context, SeedPreferences settings, String label, boolean required, int inputType,
			int height) {
		super(context, settings, label, required, inputType);
		mEditText.setSingleLine(false);
		// Keeps the class and variation set by the superclass and adds the multi-line flag.
		mEditText.setInputType(mEditText.getInputType() | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		mEditText.setGravity(Gravity.TOP);
		// Height is in dips. For example, 100 at density 2 gives 200 screen pixels.
		mEditText.setHeight(SeedUtils.getScaledPixels(height, context));
	}
}
