package com.obvavia.kidschoicesports.models;

import android.content.Context;
import android.database.Cursor;

import com.obvavia.kidschoicesports.enums.CellLineType;
import com.obvavia.kidschoicesports.enums.DataType;

/**
 * Describes the cells of a list: the title line, the text lines (a cursor of _id, LineType), the
 * action buttons, the image and the time gutter.
 */
public class CTListObject {
	/**
	 * None until set, so a cell has no title line by default.
	 */
	public CellLineType mTitleType = CellLineType.None;
	/**
	 * Public and null until a caller assigns it.
	 */
	public Cursor mCellLineTypesCursor;
	public Cursor mActionButtonTypesCursor;

	/**
	 * These flags stay false until their setters run: no gutter, no image and no fill.
	 */
	private boolean mGutterEnabled;
	private boolean mImageFill;
	private boolean mShowImage;

	public CTListObject(Context ctx, DataType type, int index) {
	}

	public void setGutterEnabled(boolean enabled) {
		mGutterEnabled = enabled;
	}

	public boolean isGutterEnabled() {
		return mGutterEnabled;
	}

	public void setShowFavoritesList(boolean show) {
	}

	public void setImageFill(boolean fill) {
		mImageFill = fill;
	}

	public boolean isImageFill() {
		return mImageFill;
	}

	public void setShowImage(boolean show) {
		mShowImage = show;
	}

	public boolean isShowingImage() {
		return mShowImage;
	}
}
