package com.obvavia.kidschoicesports.ctcontrols.components;

import android.content.Context;
import android.widget.ImageView;

import com.obvavia.kidschoicesports.util.FileUtils;

/**
 * An icon component showing a file of the selected skin.
 */
public class CTComponentIcon extends ImageView {

	public CTComponentIcon(Context context, String skinFileName) {
		super(context);
		// Lets the view's bounds follow the drawable's aspect ratio.
		setAdjustViewBounds(true);
		setImageDrawable(FileUtils.getDrawable(context, skinFileName));
	}
}
