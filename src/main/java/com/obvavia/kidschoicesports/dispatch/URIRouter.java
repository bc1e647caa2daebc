/*
 * Turns a dispatch URI string back into an action by matching its host against the URIBuilder
 * constants. The openurl branch reads back one decoded query parameter. The detail branch parses
 * each parameter from text into the long or int extras that DataDetailActivity reads. A host
 * matching neither constant starts nothing.
 */
package com.obvavia.kidschoicesports.dispatch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.obvavia.kidschoicesports.activities.DataDetailActivity;
import com.obvavia.kidschoicesports.util.SeedPreferences;

/**
 * Opens what a dispatch URI of URIBuilder names: an openurl URI views its url (nothing when the
 * url is empty), a detail URI starts DataDetailActivity.
 */
public class URIRouter {

	public static void launchClassByUri(Context context, Activity activity, SeedPreferences settings, FragmentManager fragmentManager, String title, String uriString) {
		Uri uri = Uri.parse(uriString);
		if (URIBuilder.HOST_OPEN_URL.equals(uri.getHost())) {
			String url = uri.getQueryParameter(URIBuilder.PARAM_URL);
			// A null url, as when URIBuilder left the parameter out, or an empty one returns here
			// without starting any activity.
			if (TextUtils.isEmpty(url)) {
				return;
			}
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		}
		else if (URIBuilder.HOST_DETAIL.equals(uri.getHost())) {
			// For example scrollids=4,7,9 becomes {4, 7, 9}, and an empty parameter splits to a
			// zero-length array.
			String[] ids = TextUtils.split(uri.getQueryParameter(URIBuilder.PARAM_SCROLL_IDS), ",");
			long[] scrollIds = new long[ids.length];
			for (int i = 0; i < ids.length; i++) {
				scrollIds[i] = Long.parseLong(ids[i]);
			}
			Intent intent = new Intent(context, DataDetailActivity.class);
			intent.putExtra(DataDetailActivity.EXTRA_ID, Long.parseLong(uri.getQueryParameter(URIBuilder.PARAM_ID)));
			// This parses because DataType.toString writes the type's number, so Event travels as
			// "1".
			intent.putExtra(DataDetailActivity.EXTRA_DATA_TYPE, Integer.parseInt(uri.getQueryParameter(URIBuilder.PARAM_DATA_TYPE)));
			intent.putExtra(DataDetailActivity.EXTRA_DATA_TYPE_INDEX, Integer.parseInt(uri.getQueryParameter(URIBuilder.PARAM_DATA_TYPE_INDEX)));
			intent.putExtra(DataDetailActivity.EXTRA_TIME_ASSOCIATION_ID, Long.parseLong(uri.getQueryParameter(URIBuilder.PARAM_TIME_ASSOCIATION_ID)));
			intent.putExtra(DataDetailActivity.EXTRA_SCROLL_IDS, scrollIds);
			activity.startActivity(intent);
		}
	}
}
