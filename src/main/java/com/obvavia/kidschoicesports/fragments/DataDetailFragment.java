package com.obvavia.kidschoicesports.fragments;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvavia.kidschoicesports.R;
import com.obvavia.kidschoicesports.activities.DataDetailActivity;
import com.obvavia.kidschoicesports.activities.DataListActivity;
import com.obvavia.kidschoicesports.enums.DataType;
import com.obvavia.kidschoicesports.models.Instance;
import com.obvavia.kidschoicesports.util.SeedUtils;

import java.text.DateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Shows one record, read from the provider's detail URI for its type: name and description, and
 * for an event the start and location of one of its times (time association).
 */
public class DataDetailFragment extends BaseFragment {

	/**
	 * -1 when the arguments hold no id. For an event, the id is then looked up from the time
	 * association id.
	 */
	private long mID;
	/**
	 * -1 means unknown. Only the event branch reads this value.
	 */
	private long mTimeAssociationID;
	private DataType mDataType;
	private int mDataTypeIndex;

	public DataDetailFragment() {
		this.setLayoutID(R.layout.data_detail_fragment);
	}

	/**
	 * The detail of a row of the list beside it (dual pane): the type and index are those of the
	 * DataListActivity's extras, an event shows its first time.
	 */
	public static DataDetailFragment newInstance(long id) {
		DataDetailFragment fragment = new DataDetailFragment();
		Bundle args = new Bundle();
		args.putLong(DataDetailActivity.EXTRA_ID, id);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * The detail of a record; an event needs its id or its time association id (-1 for unknown).
	 */
	public static DataDetailFragment newInstance(long id, DataType dataType, int dataTypeIndex, long timeAssociationId) {
		DataDetailFragment fragment = newInstance(id);
		fragment.getArguments().putInt(DataDetailActivity.EXTRA_DATA_TYPE, dataType.toInt());
		fragment.getArguments().putInt(DataDetailActivity.EXTRA_DATA_TYPE_INDEX, dataTypeIndex);
		fragment.getArguments().putLong(DataDetailActivity.EXTRA_TIME_ASSOCIATION_ID, timeAssociationId);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		Intent host = getActivity().getIntent();
		// Arguments come first. Type and index fall back to the host's list extras and then to
		// Event and 0, so the one-argument newInstance shows the list's own type.
		mID = args.getLong(DataDetailActivity.EXTRA_ID, -1);
		mTimeAssociationID = args.getLong(DataDetailActivity.EXTRA_TIME_ASSOCIATION_ID, -1);
		// An unknown type number becomes None, which gets the bare layout.
		mDataType = DataType.fromInt(args.getInt(DataDetailActivity.EXTRA_DATA_TYPE, host.getIntExtra(DataListActivity.EXTRA_DATA_TYPE, DataType.Event.toInt())));
		mDataTypeIndex = args.getInt(DataDetailActivity.EXTRA_DATA_TYPE_INDEX, host.getIntExtra(DataListActivity.EXTRA_DATA_TYPE_INDEX, 0));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(this.getLayoutID(), container, false);
		this.setRootView(view);

		final ContentResolver resolver = getActivity().getContentResolver();
		final String authority = getActivity().getPackageName();
		final String table = SeedUtils.getTableNameForDataType(mDataType);
		// The aliases let the reads below find Name and Description whatever table the type uses.
		String[] projection = { table + ".Name AS Name", table + ".Description AS Description" };
		String uri;
		switch (mDataType) {
			case Event:
				// If either id is missing, both are filled from the instance's event list. With no
				// matching row, both keep their values.
				if (mID < 0 || mTimeAssociationID < 0) {
					findEventTime(resolver, authority);
				}
				// event_detail_uri takes authority, event id and time association id as its format
				// arguments.
				uri = String.format(getString(R.string.event_detail_uri), authority, mID, mTimeAssociationID);
				// The provider selects on the alias TimeAssociationID.
				projection = new String[] { "Events.Name AS Name", "Events.Description AS Description", "Times.StartDate AS StartDate", "Locations.Name AS LocationName",
						"TimeAssociations._id AS TimeAssociationID" };
				break;
			case List:
				uri = String.format(getString(R.string.list_item_detail_uri), authority, mDataTypeIndex, mID);
				break;
			case Item:
				uri = String.format(getString(R.string.item_detail_uri), authority, mID);
				break;
			case SubItem:
				uri = String.format(getString(R.string.subitem_detail_uri), authority, mID);
				break;
			case Vendor:
				uri = String.format(getString(R.string.vendor_detail_uri), authority, mID);
				break;
			case VendorItem:
				uri = String.format(getString(R.string.vendor_item_detail_uri), authority, mID);
				break;
			case Sponsor:
				uri = String.format(getString(R.string.sponsor_detail_uri), authority, mID);
				break;
			// Types without a detail query, such as None, Location or Beacon, get the layout as
			// inflated.
			default:
				return view;
		}

		Cursor c = resolver.query(Uri.parse(uri), projection, null, null, null);
		// Only the first row is shown; with no row, the views keep their layout text.
		if (c.moveToFirst()) {
			((TextView) view.findViewById(R.id.detail_name_textview)).setText(c.getString(c.getColumnIndex("Name")));
			((TextView) view.findViewById(R.id.detail_description_textview)).setText(c.getString(c.getColumnIndex("Description")));
			if (mDataType == DataType.Event) {
				DateFormat format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
				// Times show in the selected instance's time zone, not the device's.
				format.setTimeZone(TimeZone.getTimeZone(Instance.getSelectedInstanceTimeZone(getSettings())));
				TextView time = (TextView) view.findViewById(R.id.detail_time_textview);
				// StartDate is in epoch seconds and Date takes milliseconds, so 1500000000 becomes
				// 1500000000000.
				time.setText(format.format(new Date(c.getLong(c.getColumnIndex("StartDate")) * 1000)));
				time.setVisibility(View.VISIBLE);
				TextView location = (TextView) view.findViewById(R.id.detail_location_textview);
				location.setText(c.getString(c.getColumnIndex("LocationName")));
				location.setVisibility(View.VISIBLE);
			}
		}
		c.close();
		return view;
	}

	/**
	 * Completes the event and time to show from the list query of the current instance: the event
	 * of a time, or the first time of an event.
	 */
	private void findEventTime(ContentResolver resolver, String authority) {
		// mDataType is formatted as its number, since DataType.toString prints the number.
		Uri listUri = Uri.parse(String.format(getString(R.string.data_type_list_uri), authority, Instance.getSelectedInstanceId(getSettings()), mDataType, mDataTypeIndex));
		// Without an event id, the event is found by its time; otherwise that event's times are
		// used.
		String selection = mID < 0 ? "TimeAssociations._id = ?" : "Events._id = ?";
		String[] args = { String.valueOf(mID < 0 ? mTimeAssociationID : mID) };
		// Sorted by start, so the first row is the event's earliest time.
		Cursor c = resolver.query(listUri, new String[] { "Events._id AS EventID", "TimeAssociations._id AS TimeAssociationID" }, selection, args, "Times.StartDate");
		if (c.moveToFirst()) {
			// Columns are read by projection position: 0 is EventID, 1 is TimeAssociationID.
			mID = c.getLong(0);
			mTimeAssociationID = c.getLong(1);
		}
		c.close();
	}

	/**
	 * The id of the record shown (the event id for events).
	 */
	public long getShownID() {
		return mID;
	}
}
