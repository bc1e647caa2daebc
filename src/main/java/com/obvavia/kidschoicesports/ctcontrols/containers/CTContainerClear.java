/*
 * Vertical LinearLayout acting as an ICTParentContainer, with optional scaled padding, settings
 * loaded once for subclasses, and helpers that change its top margin or top padding after it is
 * built.
 */
package com.obvavia.kidschoicesports.ctcontrols.containers;

import android.content.Context;
import android.widget.LinearLayout;

import com.obvavia.kidschoicesports.activities.interfaces.ICTParentContainer;
import com.obvavia.kidschoicesports.enums.XLayoutAttribute;
import com.obvavia.kidschoicesports.util.SeedPreferences;
import com.obvavia.kidschoicesports.util.SeedUtils;

/**
 * A vertical container with no background of its own.
 */
public class CTContainerClear extends LinearLayout implements ICTParentContainer {

	private static final int PADDING = 10;

	private SeedPreferences mSettings;

	public CTContainerClear(Context context, ICTParentContainer parent) {
		this(context, parent, XLayoutAttribute.Padding);
	}

	/**
	 * Padding puts PADDING scaled pixels around the content; Edge none.
	 */
	public CTContainerClear(Context context, ICTParentContainer parent, XLayoutAttribute att) {
		super(context);
		mSettings = SeedPreferences.getSettings(context);
		setOrientation(LinearLayout.VERTICAL);
		if (att == XLayoutAttribute.Padding) {
			int padding = SeedUtils.getScaledPixels(PADDING, context);
			setPadding(padding, padding, padding, padding);
		}
	}

	/**
	 * The margin is in raw pixels; setting the params again makes the parent lay the view out
	 * anew.
	 */
	public void setTopMargin(int margin) {
		LayoutParams lp = getMarginParams();
		lp.topMargin = margin;
		setLayoutParams(lp);
	}

	/**
	 * Keeps the other three sides, so only the top of the constructor's padding is replaced.
	 */
	public void setTopPadding(int padding) {
		setPadding(getPaddingLeft(), padding, getPaddingRight(), getPaddingBottom());
	}

	protected SeedPreferences getSettings() {
		return mSettings;
	}

	/**
	 * Reuses the LinearLayout params it already has, keeping their margins; before it is added to
	 * a parent, or in another kind of parent, it gets fresh full-width, wrap-height params.
	 */
	protected LayoutParams getMarginParams() {
		if (getLayoutParams() instanceof LayoutParams) {
			return (LayoutParams) getLayoutParams();
		}
		return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}
}
