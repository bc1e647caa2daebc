package com.obvavia.kidschoicesports.views;

import android.content.Context;
import android.text.InputType;
import android.widget.EditText;

import com.obvavia.kidschoicesports.util.SeedPreferences;

/**
 * Form field with a one line text input.
 */
public class FormElementSingleText extends FormElementControl {

	protected EditText mEditText;

	/**
	 * @param inputType - an InputType text variation, or -1 for plain text
	 */
	public FormElementSingleText(Context context, SeedPreferences settings, String label, boolean required, int inputType) {
		super(context, settings, label, required);
		mEditText = new EditText(context);
		mEditText.setSingleLine(true);
		// The text class is OR'ed in, so a variation alone works. -1 keeps EditText's default
		// input type.
		if (inputType != -1)
			mEditText.setInputType(InputType.TYPE_CLASS_TEXT | inputType);
		addView(mEditText, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	/**
	 * The text entered, trimmed. The index is unused: the field holds one value.
	 */
	public String getValue(int index) {
		return mEditText.getText().toString().trim();
	}

	@Override
	public boolean validate() {
		// The value is trimmed, so whitespace alone counts as empty.
		String value = getValue(-1);
		if (mRequired && value.length() == 0)
			mEditText.setError("Required");
		else {
			mEditText.setError(null);
			return true;
		}
		return false;
	}
}
