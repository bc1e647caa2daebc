/*
 * Turns the rows of a data list cursor into cells, reading columns by name so that a column the
 * query lacks just hides its part of the cell. A tap on the favourite box or the vote button is
 * first recorded in an in-memory map keyed by column and parent id. It is then written to the
 * provider's user data URI and reported to the list through the IRefreshList given to
 * setListRefresher. bindView reads that map before the cursor, so a cell keeps the tapped value
 * until the reloaded cursor arrives.
 */
package com.obvavia.kidschoicesports.adapters;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obvavia.kidschoicesports.R;
import com.obvavia.kidschoicesports.activities.interfaces.IRefreshList;
import com.obvavia.kidschoicesports.controllers.ListViewHeaderControl;
import com.obvavia.kidschoicesports.enums.DataType;
import com.obvavia.kidschoicesports.enums.UserDataFlags;
import com.obvavia.kidschoicesports.fragments.dialogs.MessageDialogFragment;
import com.obvavia.kidschoicesports.models.Instance;
import com.obvavia.kidschoicesports.util.ColorUtils;
import com.obvavia.kidschoicesports.util.SeedPreferences;
import com.obvavia.kidschoicesports.views.DetailVotingControlView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

/**
 * The cells of a data list: a section header where the "Header" column changes, the image, the
 * name and, for events, the start time and location; a favourite toggle and a vote button when
 * the type's user data settings enable them. Both write the user's data through the provider.
 */
public class DataListCursorAdapter extends CursorAdapter {

	private final SeedPreferences mSettings;
	private final DataType mDataType;
	private final DetailVotingControlView.IDialogFragment mDialogFragment;
	private final boolean mFavoritesEnabled;
	private final boolean mVotesEnabled;
	private final Drawable mNoImage;
	private final SimpleDateFormat mTimeFormat;
	// The user's changes since the cursor was loaded, by column + parent id
	private final HashMap<String, Integer> mUserDataChanges = new HashMap<String, Integer>();

	/**
	 * This must be set before any favourite or vote tap, because saveUserData calls it without a
	 * check.
	 */
	private IRefreshList mListRefresher;
	private ListViewHeaderControl mContentHeader;
	private String mHeaderColumn;
	private boolean mOnlyShowingFavorites;

	public DataListCursorAdapter(Context context, SeedPreferences settings, String skinPath, DataType dataType, int dataTypeIndex, long instanceId,
			DetailVotingControlView.IDialogFragment dialogFragment) {
		super(context, null, 0);
		mSettings = settings;
		mDataType = dataType;
		mDialogFragment = dialogFragment;
		// These flags are read once here, so a change to the type's user data flags needs a new
		// adapter.
		mFavoritesEnabled = SeedPreferences.hasFlag(dataType, dataTypeIndex, UserDataFlags.FavoritesEnabled);
		mVotesEnabled = SeedPreferences.hasFlag(dataType, dataTypeIndex, UserDataFlags.VotesEnabled);
		// String.format fills the skin template's file name slot, giving
		// <cache>/skins/<skin>/list_no_image.png. Drawable.createFromPath gives null when that
		// file can't be decoded.
		mNoImage = Drawable.createFromPath(String.format(skinPath, "list_no_image.png"));
		// Times are shown in the selected instance's time zone
		mTimeFormat = new SimpleDateFormat(context.getString(R.string.data_list_time_format));
		mTimeFormat.setTimeZone(TimeZone.getTimeZone(Instance.getSelectedInstanceTimeZone(settings)));
	}

	public void setListRefresher(IRefreshList listRefresher) {
		mListRefresher = listRefresher;
	}

	public void setContentHeader(ListViewHeaderControl contentHeader) {
		mContentHeader = contentHeader;
	}

	public boolean isShowingHeaders() {
		return mHeaderColumn != null;
	}

	public void removeHeaders() {
		mHeaderColumn = null;
	}

	public void setHeaders(String column) {
		// The column must be in the cursor's projection, because bindView looks it up in every row
		// once headers are on.
		mHeaderColumn = column;
	}

	public void setOnlyShowingFavorites(boolean onlyShowingFavorites) {
		mOnlyShowingFavorites = onlyShowingFavorites;
	}

	@Override
	public Cursor swapCursor(Cursor newCursor) {
		// A new cursor holds the saved changes
		mUserDataChanges.clear();
		return super.swapCursor(newCursor);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.data_list_cell, parent, false);
		// Colours come from the skin settings, with the given fallbacks when a key is absent. They
		// are applied once per inflated view, not on every bind.
		view.findViewById(R.id.cell_body).setBackgroundColor(ColorUtils.parseColorSetting(mSettings.getString("CellBodyBackColor", "#ff000000")));
		int textColor = ColorUtils.parseColorSetting(mSettings.getString("CellBodyTextColor", "#ffffffff"));
		((TextView) view.findViewById(R.id.cell_name)).setTextColor(textColor);
		((TextView) view.findViewById(R.id.cell_time)).setTextColor(textColor);
		((TextView) view.findViewById(R.id.cell_location)).setTextColor(textColor);
		TextView header = (TextView) view.findViewById(R.id.cell_header);
		header.setBackgroundColor(ColorUtils.parseColorSetting(mSettings.getString("CellHeaderColor", "000000")));
		header.setTextColor(ColorUtils.parseColorSetting(mSettings.getString("HeaderTextColor", "FF40FF00")));

		View favorite = view.findViewById(R.id.cell_favorite);
		favorite.setVisibility(mFavoritesEnabled ? View.VISIBLE : View.GONE);
		favorite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The CheckBox has already toggled when onClick runs, so isChecked is the new
				// state: a tap that checks it saves 1 and a tap that clears it saves 0.
				saveUserData((Long) v.getTag(), "Favorite", ((CheckBox) v).isChecked() ? 1 : 0);
			}
		});

		View vote = view.findViewById(R.id.cell_vote);
		vote.setVisibility(mVotesEnabled ? View.VISIBLE : View.GONE);
		vote.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A vote is only ever set to 1. The button shows voted at once, and a confirmation
				// dialog follows through the host's IDialogFragment.
				saveUserData((Long) v.getTag(), "Vote", 1);
				((DetailVotingControlView) v).setVoted(true);
				mDialogFragment.showDialogFragment(MessageDialogFragment.newInstance(mContext.getString(R.string.vote_confirm_title),
						mContext.getString(R.string.vote_confirm_message), mContext.getString(R.string.vote_confirm_positive), true), "vote");
			}
		});
		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// An event's user data belongs to its time (TimeAssociations._id), the others' to the record
		long parentId = cursor.getLong(cursor.getColumnIndex(mDataType == DataType.Event ? "TimeAssociationID" : "_id"));

		// The section header shows on the first cell of each header
		TextView header = (TextView) view.findViewById(R.id.cell_header);
		String headerText = mHeaderColumn != null ? cursor.getString(cursor.getColumnIndex(mHeaderColumn)) : null;
		String previousHeader = null;
		int position = cursor.getPosition();
		// The previous row is read only when this row has a header. The cursor is then put back on
		// this row, because every read below uses its position.
		if (headerText != null && cursor.moveToPrevious()) {
			previousHeader = cursor.getString(cursor.getColumnIndex(mHeaderColumn));
		}
		cursor.moveToPosition(position);
		header.setText(headerText);
		// With headers A, A, B, the cells show A, nothing, B. The first row has no previous row,
		// so a non-empty header always shows there.
		header.setVisibility(!TextUtils.isEmpty(headerText) && !headerText.equals(previousHeader) ? View.VISIBLE : View.GONE);

		((TextView) view.findViewById(R.id.cell_name)).setText(getString(cursor, "Name"));

		String startDate = getString(cursor, "StartDate");
		// StartDate holds seconds and Date wants milliseconds, so 3600 becomes 3,600,000 ms,
		// formatted in the instance's zone. Lists without the column get null here, and setText
		// hides the line.
		setText((TextView) view.findViewById(R.id.cell_time), startDate == null ? null : mTimeFormat.format(new Date(Long.parseLong(startDate) * 1000)));
		setText((TextView) view.findViewById(R.id.cell_location), getString(cursor, "LocationName"));

		ImageView image = (ImageView) view.findViewById(R.id.cell_image);
		String imageUrl = getString(cursor, "ImageURL");
		if (TextUtils.isEmpty(imageUrl)) {
			image.setImageDrawable(mNoImage);
		}
		else {
			ImageLoader.getInstance().displayImage(imageUrl, image);
		}

		CheckBox favorite = (CheckBox) view.findViewById(R.id.cell_favorite);
		// Views are recycled, so the tag is reset on every bind to this row's parent id, which the
		// click listeners read back.
		favorite.setTag(parentId);
		favorite.setChecked(getUserData(cursor, "Favorite", parentId) == 1);

		DetailVotingControlView vote = (DetailVotingControlView) view.findViewById(R.id.cell_vote);
		vote.setTag(parentId);
		vote.setVoted(getUserData(cursor, "Vote", parentId) == 1);
	}

	private static String getString(Cursor cursor, String column) {
		int index = cursor.getColumnIndex(column);
		return index == -1 ? null : cursor.getString(index);
	}

	private static void setText(TextView view, String text) {
		view.setText(text);
		view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
	}

	private int getUserData(Cursor cursor, String column, long parentId) {
		// A tap since the last cursor swap wins over the cursor; for example, key Favorite42
		// stands for parent 42. A missing column or a NULL counts as 0.
		Integer changed = mUserDataChanges.get(column + parentId);
		if (changed != null) {
			return changed;
		}
		int index = cursor.getColumnIndex(column);
		return index == -1 || cursor.isNull(index) ? 0 : cursor.getInt(index);
	}

	/**
	 * Writes a column of the user's data of a record (a new row when it has none), then lets the
	 * list reload if the change matters to it.
	 */
	private void saveUserData(long parentId, String column, int value) {
		// The change is recorded first, so a rebind before the reload already shows the new value.
		mUserDataChanges.put(column + parentId, value);
		// The first # in userdata_path becomes the parent id and the second the data type's name.
		Uri uri = Uri.parse("content://" + mContext.getPackageName() + "/"
				+ mContext.getString(R.string.userdata_path).replaceFirst("#", String.valueOf(parentId)).replaceFirst("#", mDataType.toString()));
		ContentValues values = new ContentValues();
		values.put(column, value);
		ContentResolver resolver = mContext.getContentResolver();
		// update returns the number of rows changed. A result of 0 means the record has no user
		// data row yet, so one is inserted with its parent id and type besides the changed column.
		if (resolver.update(uri, values, null, null) == 0) {
			values.put("ParentId", parentId);
			values.put("ParentType", mDataType.toInt());
			resolver.insert(uri, values);
		}
		mListRefresher.refreshList();
	}
}
