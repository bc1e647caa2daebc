package com.obvavia.kidschoicesports.controllers;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvavia.kidschoicesports.util.ColorUtils;
import com.obvavia.kidschoicesports.util.SeedPreferences;
import com.obvavia.kidschoicesports.util.SeedUtils;
import com.obvavia.kidschoicesports.views.SettingsListsView;

/**
 * A content section: an optional title above the content, which sits in a bordered box coloured
 * by the DetailContainer settings. The title is titleOverride, else the content's own title.
 */
public class DetailContentHolderControl extends LinearLayout {

	public DetailContentHolderControl(Context context, View content, Drawable titleIcon, boolean showTitle, String titleOverride,
			SeedPreferences settings, View.OnClickListener titleListener, int padding) {
		super(context);
		setOrientation(VERTICAL);
		int scaledPadding = SeedUtils.getScaledPixels(padding, context);
		// There is no bottom padding, so the gap below comes from whatever follows.
		setPadding(scaledPadding, scaledPadding, scaledPadding, 0);

		if (showTitle) {
			TextView title = new TextView(context);
			// Without titleOverride the content must be a SettingsListsView, or this cast throws.
			title.setText(titleOverride != null ? titleOverride : ((SettingsListsView) content).getTitle());
			title.setTextColor(ColorUtils.parseColorSetting(settings.getString("DetailTitleTextColor", "#ffffff")));
			addView(title);
		}

		// The border is the box's own colour showing around the content.
		LinearLayout box = new LinearLayout(context);
		// One raw pixel, not scaled, so the rim is 1 pixel wide on every screen.
		box.setPadding(1, 1, 1, 1);
		box.setBackgroundColor(ColorUtils.parseColorSetting(settings.getString("DetailContainerBorderColor", "#ff474747")));
		// With the default opaque white, the box colour shows only in that 1-pixel rim.
		content.setBackgroundColor(ColorUtils.parseColorSetting(settings.getString("DetailContainerBackgroundColor", "#ffffffff")));
		box.addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(box, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}
}
