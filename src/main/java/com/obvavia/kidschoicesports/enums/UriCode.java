package com.obvavia.kidschoicesports.enums;

/**
 * The content provider's URI kinds. The provider registers each by its ordinal.
 */
public enum UriCode {
	/**
	 * Each value's ordinal is its match number, so reordering the values changes which number
	 * stands for which URI kind.
	 */
	Ads, Assets, Asset, Beacon, BeaconTimes, BeaconGroups, BeaconLogs, BeaconLogsGroups, CellButtonFormat, CellLineFormat,
	DataTypeList, DataTypeListForParent, DataTypeListEmbedded, DetailContentControls, EventInfo, Event, EventWithItemInfo,
	Featured, Feedinator, Feeds, FeedType, GameTypes, GenericListItem, Instances, Instance, Item, SubItem, Sponsor, Vendor,
	VendorItem, Links, Locations, MenuItems, MenuItemsSliding, MenuItemsSubMenu, Note, PushMessageTopics, ScavengerHunts,
	ScavengerHunt, ScavengerList, ScavengerItem, Settings, Sql, Stories, Ticker, Story, TiledMap, TiledMapAnnotations,
	TiledMapFlags, TiledMapLayers, TiledMapLayer, TiledMapSearch, TimeIntervals, Timespan, TimespanForParent, Times, UserData,
	UserDataTotals, Weather;

	/**
	 * The code whose ordinal was registered with the UriMatcher; null for no match (-1).
	 */
	public static UriCode fromInt(int value) {
		// -1 (UriMatcher's no-match value) and any number past the last code give null rather than
		// throwing.
		UriCode[] codes = values();
		if (value < 0 || value >= codes.length) {
			return null;
		}
		return codes[value];
	}
}
