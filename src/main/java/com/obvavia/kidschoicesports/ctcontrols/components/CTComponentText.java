package com.obvavia.kidschoicesports.ctcontrols.components;

import android.content.Context;
import android.widget.TextView;

import com.obvavia.kidschoicesports.activities.interfaces.ICTParentContainer;
import com.obvavia.kidschoicesports.enums.XLayoutAttribute;
import com.obvavia.kidschoicesports.util.SeedUtils;

/**
 * A text component of a CT container.
 */
public class CTComponentText extends TextView {

	/**
	 * Converted with getScaledPixels before use; it is not raw pixels.
	 */
	private static final int PADDING = 5;

	public CTComponentText(Context context, ICTParentContainer parent) {
		// Without an attribute, the text gets Padding.
		this(context, parent, XLayoutAttribute.Padding);
	}

	/**
	 * Padding puts PADDING scaled pixels around the text; Edge none.
	 */
	public CTComponentText(Context context, ICTParentContainer parent, XLayoutAttribute att) {
		super(context);
		if (att == XLayoutAttribute.Padding) {
			int padding = SeedUtils.getScaledPixels(PADDING, context);
			setPadding(padding, padding, padding, padding);
		}
	}
}
