package com.obvavia.kidschoicesports.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.obvavia.kidschoicesports.R;
import com.obvavia.kidschoicesports.enums.DataType;
import com.obvavia.kidschoicesports.fragments.DataDetailFragment;

/**
 * Shows the detail of a list row and pages through the rows of the list (the scroll ids: time
 * association ids for events, record ids otherwise), one DataDetailFragment per page.
 */
public class DataDetailActivity extends BaseFragmentActivity {
	public static final String EXTRA_ID = "ID";
	public static final String EXTRA_DATA_TYPE = "DataType";
	public static final String EXTRA_DATA_TYPE_INDEX = "DataTypeIndex";
	public static final String EXTRA_TIME_ASSOCIATION_ID = "TimeAssociationID";
	public static final String EXTRA_SCROLL_IDS = "ScrollIDs";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.data_detail_activity);

		final Intent intent = getIntent();
		// -1 when the extra is missing.
		final long id = intent.getLongExtra(EXTRA_ID, -1);
		final DataType dataType = DataType.fromInt(intent.getIntExtra(EXTRA_DATA_TYPE, DataType.Event.toInt()));
		final int dataTypeIndex = intent.getIntExtra(EXTRA_DATA_TYPE_INDEX, 0);
		final long timeAssociationId = intent.getLongExtra(EXTRA_TIME_ASSOCIATION_ID, -1);
		// The pages are these ids, in this order. If the tapped row's id isn't among them, the
		// pager opens on the first page.
		final long[] scrollIds = intent.getLongArrayExtra(EXTRA_SCROLL_IDS);

		ViewPager pager = (ViewPager) findViewById(R.id.detail_pager);
		pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return scrollIds.length;
			}

			@Override
			public Fragment getItem(int position) {
				// Event pages are times: the page finds the event of its time, except the tapped
				// one, whose event is known.
				if (dataType == DataType.Event) {
					return DataDetailFragment.newInstance(scrollIds[position] == timeAssociationId ? id : -1, dataType, dataTypeIndex, scrollIds[position]);
				}
				// Pages that aren't events have no time association (-1).
				return DataDetailFragment.newInstance(scrollIds[position], dataType, dataTypeIndex, -1);
			}
		});

		// Start at the tapped row; the pager keeps its page itself on recreation.
		if (savedInstanceState == null) {
			// Event pages are keyed by time association id, so the tapped event is found by its
			// time rather than its record id.
			long shownId = dataType == DataType.Event ? timeAssociationId : id;
			for (int i = 0; i < scrollIds.length; i++) {
				if (scrollIds[i] == shownId) {
					pager.setCurrentItem(i);
					break;
				}
			}
		}
	}
}
