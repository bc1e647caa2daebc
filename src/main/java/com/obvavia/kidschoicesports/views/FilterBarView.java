package com.obvavia.kidschoicesports.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvavia.kidschoicesports.R;
import com.obvavia.kidschoicesports.util.ColorUtils;
import com.obvavia.kidschoicesports.util.SeedPreferences;

/**
 * The bar above a list: a "Filter" button that opens the filter control and, while the list is
 * filtered, the info bar telling how (tapping it opens the filter control too) with a clear
 * button that resets the filter. Root of layout filter_bar.
 */
public class FilterBarView extends LinearLayout {

	private OnFilterBarListener mListener;
	private TextView mInfoText;
	private View mClearButton;

	public interface OnFilterBarListener {
		public void filterInfoBarClear();

		public void filterInfoBarOpenFilterControl();
	}

	public FilterBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Colours come from the list header settings. A custom filter (set by the intent that opened
	 * the list) is not the user's to change: the bar stays hidden.
	 */
	public void initialize(OnFilterBarListener listener, SeedPreferences settings, String settingsPrefix, String skin, boolean isCustomFiltered) {
		mListener = listener;
		// The layout's children must already be inflated. showInfoBar and hideInfoBar need this
		// method to have run first.
		mInfoText = (TextView) findViewById(R.id.filter_bar_text);
		mClearButton = findViewById(R.id.filter_bar_clear);

		// "000000" parses as opaque black. "FF40FF00" is in AARRGGBB form.
		setBackgroundColor(ColorUtils.parseColorSetting(settings.getString("CellHeaderColor", "000000")));
		mInfoText.setTextColor(ColorUtils.parseColorSetting(settings.getString("HeaderTextColor", "FF40FF00")));
		setVisibility(isCustomFiltered ? View.GONE : View.VISIBLE);

		View.OnClickListener openListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener field is read at click time, so it must be set by then.
				mListener.filterInfoBarOpenFilterControl();
			}
		};
		mInfoText.setOnClickListener(openListener);
		findViewById(R.id.filter_bar_open).setOnClickListener(openListener);
		mClearButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mListener.filterInfoBarClear();
			}
		});
		// The info bar starts hidden until showInfoBar gives it text.
		hideInfoBar();
	}

	public void hideInfoBar() {
		mInfoText.setVisibility(View.GONE);
		mClearButton.setVisibility(View.GONE);
	}

	public void showInfoBar(String text) {
		mInfoText.setText(text);
		mInfoText.setVisibility(View.VISIBLE);
		mClearButton.setVisibility(View.VISIBLE);
	}
}
