package com.obvavia.kidschoicesports.views;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.obvavia.kidschoicesports.adapters.TabBarCursorAdapter;

/**
 * View designed to display a list of buttons with a user defined adapter.
 */
public class ButtonListView extends AdapterView<TabBarCursorAdapter> {

	private OnItemSelectedListener mListener;
	private TabBarCursorAdapter mAdapter;
	/**
	 * Index of the selected child; set by clicks and setSelection, and applied to the buttons on
	 * the next full layout.
	 */
	private int mPosition = 0;
	private int mTextColor;
	/** New data gets new buttons: the next layout builds them even when the count stays. */
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			removeAllViewsInLayout();
			requestLayout();
		}
	};

	public ButtonListView(Context context) {
		super(context);
	}

	public ButtonListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public TabBarCursorAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public View getSelectedView() {
		return getChildAt(mPosition);
	}

	@Override
	public void setAdapter(TabBarCursorAdapter adapter) {
		if (mAdapter != null)
			mAdapter.unregisterDataSetObserver(mObserver);
		mAdapter = adapter;
		if (adapter != null)
			adapter.registerDataSetObserver(mObserver);
		// Buttons are built in onLayout, so a new adapter appears only after the layout pass.
		mObserver.onChanged();
	}

	@Override
	public void setSelection(int position) {
		// Only stores the index; selected states already drawn stay as they are until onLayout
		// rebuilds the buttons.
		mPosition = position;
	}

	@Override
	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		mListener = listener;
	}

	public void setTextColor(int color) {
		mTextColor = color;
	}

	/**
	 * The adapter must return Buttons and items that are cursors with a Name column.
	 */
	View obtainView(int position) {
		// Create a new Button via the adapter
		Button child = (Button) mAdapter.getView(position, null, this);
		child.setTextColor(mTextColor);
		Cursor c = (Cursor) mAdapter.getItem(position);
		child.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ButtonListView parent = (ButtonListView) v.getParent();
				for (int i = 0; i < parent.getChildCount(); i++) {
					Button child = (Button) parent.getChildAt(i);
					if (child.equals(v)) {
						child.setSelected(true);
						mPosition = i;
						// mListener must be set before any click, or this throws
						// NullPointerException.
						mListener.onItemSelected(parent, v, i, parent.getItemIdAtPosition(i));
					} else {
						child.setSelected(false);
					}
				}
			}
		});
		child.setText(c.getString(c.getColumnIndex("Name")));
		return child;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		if (mAdapter == null) {
			return;
		}

		// Don't redo everything if the views are already as good as can be
		if (getChildCount() == mAdapter.getCount()) {
			return;
		}

		removeAllViewsInLayout();

		int w = getWidth();
		int h = getHeight();
		int count = mAdapter.getCount();

		// Each button gets an equal share of the width, and leftover pixels are left empty.
		// Example: a width of 320 with 3 items gives 106 each, leaving 2 pixels. No items, no buttons.
		int itemWidth = count > 0 ? w / count : 0;

		for (int i = 0; i < count; ++i) {
			Button child = (Button) obtainView(i);
			if (mPosition == i) {
				child.setSelected(true);
			}
			child.layout(itemWidth * i, 0, itemWidth * i + itemWidth, h);
			addViewInLayout(child, i, null, true);
		}
		invalidate();
	}
}
