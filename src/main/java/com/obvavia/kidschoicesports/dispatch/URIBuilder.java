package com.obvavia.kidschoicesports.dispatch;

import android.net.Uri;

import com.obvavia.kidschoicesports.enums.DataType;

/**
 * Builds the app's own dispatch URIs, read back by URIRouter: "<package>://openurl?url=..." opens
 * a web address, "<package>://detail?id=...&type=...&index=...&timeid=...&scrollids=1,2,3" opens
 * the detail screen of a record.
 */
public class URIBuilder {
	/**
	 * The package name is used as the scheme, so URIRouter only checks the host and never the
	 * scheme.
	 */
	public static final String HOST_OPEN_URL = "openurl";
	public static final String HOST_DETAIL = "detail";
	public static final String PARAM_URL = "url";
	public static final String PARAM_ID = "id";
	public static final String PARAM_DATA_TYPE = "type";
	public static final String PARAM_DATA_TYPE_INDEX = "index";
	public static final String PARAM_TIME_ASSOCIATION_ID = "timeid";
	public static final String PARAM_SCROLL_IDS = "scrollids";

	/**
	 * A URI that opens the given web address. A null address (an empty URL column) is left out.
	 */
	public static String buildOpenUrlUri(String packageName, String url) {
		// appendQueryParameter encodes the url, so any ? or & inside it stays part of the one url
		// value.
		Uri.Builder builder = new Uri.Builder().scheme(packageName).authority(HOST_OPEN_URL);
		if (url != null) {
			builder.appendQueryParameter(PARAM_URL, url);
		}
		return builder.build().toString();
	}

	/**
	 * A URI that opens the detail of a record; scrollIds are the ids the detail screen pages
	 * through (time association ids for events), comma separated.
	 */
	public static String buildDataDetailUri(String packageName, int id, DataType dataType, int dataTypeIndex, long timeAssociationId, int[] scrollIds) {
		StringBuilder ids = new StringBuilder();
		// Commas go only between ids. For example, {4, 7, 9} becomes "4,7,9", and an empty array
		// gives an empty value.
		for (int scrollId : scrollIds) {
			if (ids.length() > 0) {
				ids.append(',');
			}
			ids.append(scrollId);
		}
		return new Uri.Builder().scheme(packageName).authority(HOST_DETAIL)
				.appendQueryParameter(PARAM_ID, String.valueOf(id))
				.appendQueryParameter(PARAM_DATA_TYPE, dataType.toString())
				.appendQueryParameter(PARAM_DATA_TYPE_INDEX, String.valueOf(dataTypeIndex))
				.appendQueryParameter(PARAM_TIME_ASSOCIATION_ID, String.valueOf(timeAssociationId))
				.appendQueryParameter(PARAM_SCROLL_IDS, ids.toString())
				.build().toString();
	}
}
