package com.obvavia.kidschoicesports.views;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obvavia.kidschoicesports.R;
import com.obvavia.kidschoicesports.util.SeedPreferences;

/**
 * The drawer above the settings list (layout settings_pull_down): the logo and, in test mode, the
 * test-mode label.
 */
public class SettingsPullDownView extends LinearLayout {

	public SettingsPullDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * skinPath is a format template with one %1$s for a skin file name.
	 */
	public void initialize(Context context, SeedPreferences settings, String skinPath) {
		((ImageView) findViewById(R.id.logo_image)).setImageDrawable(new BitmapDrawable(context.getResources(), String.format(skinPath,
				"obvavia_settings_footer.png")));
	}

	/**
	 * Returns the empty string when the package can't be found.
	 */
	public String getAppVersion() {
		try {
			return getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
