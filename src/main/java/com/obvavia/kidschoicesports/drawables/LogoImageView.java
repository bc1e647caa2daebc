package com.obvavia.kidschoicesports.drawables;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Footer logo of the settings screen (settings_fragment layout).
 */
public class LogoImageView extends ImageView {

	/**
	 * Layout inflation calls this two-argument constructor.
	 */
	public LogoImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
