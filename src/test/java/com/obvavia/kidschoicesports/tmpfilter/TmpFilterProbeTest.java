package com.obvavia.kidschoicesports.tmpfilter;

import android.content.Context;
import android.view.View;
import com.obvavia.kidschoicesports.R;
import com.obvavia.kidschoicesports.util.FileUtils;
import com.obvavia.kidschoicesports.views.CheckBoxListItemView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TmpFilterProbeTest {
	@Test
	public void probe() {
		Context ctx = RuntimeEnvironment.getApplication();
		System.err.println("PROBE inflate");
		CheckBoxListItemView v = (CheckBoxListItemView) View.inflate(ctx, R.layout.filter_list_item, null);
		System.err.println("PROBE drawable " + FileUtils.getDrawable(ctx, "filter_check_off.png"));
		System.err.println("PROBE init");
		v.initialize(null, 1, "", true, "x", true);
		System.err.println("PROBE radio");
		v.initialize(null, 1, "", CheckBoxListItemView.RADIO_STATE_INT, "x", true);
		System.err.println("PROBE end");
	}
}
