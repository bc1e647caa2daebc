package com.obvavia.kidschoicesports.controllers;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.obvavia.kidschoicesports.R;

/**
 * The control above a data list; its top container is hidden while the list shows My Schedule or
 * is filtered by more than a sort.
 */
public class ListViewHeaderControl extends LinearLayout {

	public ListViewHeaderControl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The layout must hold a view with id list_header_top_container, or findViewById returns null
	 * here.
	 */
	public void setTopContainerVisibility(int visibility) {
		findViewById(R.id.list_header_top_container).setVisibility(visibility);
	}
}
