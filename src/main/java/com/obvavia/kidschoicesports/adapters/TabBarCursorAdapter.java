package com.obvavia.kidschoicesports.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.obvavia.kidschoicesports.R;

/**
 * The tabs of a ButtonListView: one Button per row; ButtonListView writes the row's Name on it.
 */
public class TabBarCursorAdapter extends CursorAdapter {

	/**
	 * Flags 0 turn off auto-requery and the content observer, so data changes show only when the
	 * cursor is swapped.
	 */
	public TabBarCursorAdapter(Context context, Cursor c) {
		super(context, c, 0);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// Each row gets a new Button with the tab background. Its text is left to ButtonListView.
		Button button = new Button(context);
		button.setBackgroundResource(R.drawable.tab_button);
		// One line: a long label ends in an ellipsis
		button.setMaxLines(1);
		button.setEllipsize(TextUtils.TruncateAt.END);
		return button;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
	}
}
