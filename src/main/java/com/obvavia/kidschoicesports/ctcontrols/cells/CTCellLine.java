/*
 * Wraps one full-width TextView in a LinearLayout; callers set its text with setText or style it
 * through getTextView.
 */
package com.obvavia.kidschoicesports.ctcontrols.cells;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One text line of a list cell.
 */
public class CTCellLine extends LinearLayout {
	private TextView mTextView;

	public CTCellLine(Context context) {
		super(context);
		mTextView = new TextView(context);
		addView(mTextView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setText(String text) {
		mTextView.setText(text);
	}

	/**
	 * Exposed so callers can change the text's colour, size or typeface directly.
	 */
	public TextView getTextView() {
		return mTextView;
	}
}
