package com.obvavia.kidschoicesports.ctcontrols.containers;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * Scroll view of the settings screen (settings_fragment layout).
 */
public class CTContainerScrollView extends ScrollView {

	/**
	 * This constructor lets the settings_fragment layout inflate the view from XML.
	 */
	public CTContainerScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
