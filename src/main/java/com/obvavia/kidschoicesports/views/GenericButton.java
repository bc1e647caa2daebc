package com.obvavia.kidschoicesports.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Plain button of the forms and modals; the screens give it the skin's button art.
 */
public class GenericButton extends Button {

	/**
	 * This is the constructor that layout inflation calls.
	 */
	public GenericButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
