package com.obvavia.kidschoicesports.ctcontrols.containers;

import android.content.Context;

import com.obvavia.kidschoicesports.activities.interfaces.ICTParentContainer;

/**
 * A container drawn as a styled block (the owner sets its background and text colours), such as
 * one item of a CTSelectInput.
 */
public class CTContainerStyled extends CTContainerClear {

	public CTContainerStyled(Context context, ICTParentContainer parent) {
		super(context, parent);
	}

	/**
	 * Works like setTopMargin: the value is raw pixels, and the size and other margins are kept.
	 */
	public void setBottomMargin(int margin) {
		LayoutParams lp = getMarginParams();
		lp.bottomMargin = margin;
		setLayoutParams(lp);
	}
}
