package com.obvavia.kidschoicesports.views;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvavia.kidschoicesports.util.SeedPreferences;

/**
 * One labelled field of a form. Subclasses add their input below the label and say whether it
 * holds a valid value.
 */
public abstract class FormElementControl extends LinearLayout {

	protected boolean mRequired;
	protected TextView mLabel;

	public FormElementControl(Context context, SeedPreferences settings, String label, boolean required) {
		super(context);
		mRequired = required;
		// The label is the first child; subclasses add their input after it.
		setOrientation(VERTICAL);
		mLabel = new TextView(context);
		mLabel.setTextColor(Color.BLACK);
		mLabel.setText(label);
		addView(mLabel);
	}

	/**
	 * Whether the field holds a valid value; when not, the field is marked with the reason.
	 */
	public abstract boolean validate();
}
