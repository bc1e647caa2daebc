/*
 * Serves one SQLite database, chosen from the selected skin, through the Android ContentProvider
 * interface. Each call matches its URI against a UriMatcher built once in onCreate and turns the
 * match into a UriCode. From that code it picks the tables, joins and where clause, reading IDs
 * from fixed path-segment positions of the URI. Before touching the database, query, insert,
 * delete, update and applyBatch each recompute the expected database file name and replace the
 * shared mOpenHelper when it differs, so every call runs against the current skin. These five are
 * synchronized on the provider. Returned cursors are registered on their URI, and writes call
 * notifyChange, so observers of a queried URI hear about later changes beneath it.
 */
package com.obvavia.kidschoicesports.providers;

import static com.obvavia.kidschoicesports.util.LogUtils.LOGV;
import static com.obvavia.kidschoicesports.util.LogUtils.LOGW;
import static com.obvavia.kidschoicesports.util.LogUtils.makeLogTag;
import static com.obvavia.kidschoicesports.util.SeedPreferences.hasFlag;
import static com.obvavia.kidschoicesports.util.SeedUtils.getTableNameForDataType;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.obvavia.kidschoicesports.EventApplication;
import com.obvavia.kidschoicesports.R;
import com.obvavia.kidschoicesports.data.DBHelper;
import com.obvavia.kidschoicesports.enums.DataType;
import com.obvavia.kidschoicesports.enums.DetailSettingsFlags;
import com.obvavia.kidschoicesports.enums.ListHeaderType;
import com.obvavia.kidschoicesports.enums.OptionSettingsFlags;
import com.obvavia.kidschoicesports.enums.UriCode;
import com.obvavia.kidschoicesports.enums.UserDataFlags;
import com.obvavia.kidschoicesports.util.SeedPreferences;
import com.obvavia.kidschoicesports.util.SeedUtils;
import com.obvavia.kidschoicesports.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/**
 * All data methods share the single mOpenHelper field, which is why they are synchronized: one
 * call may close and replace the helper while another would otherwise still be using it.
 */
public class EventContentProvider extends ContentProvider  {
	private static final String TAG = makeLogTag(EventContentProvider.class);
	/**
	 * Helper for the selected skin's database. It is created in onCreate and replaced whenever a
	 * data method finds that its file name no longer matches the skin; the old helper is closed
	 * first, so any database obtained from it before the swap should not be reused.
	 */
	private DBHelper mOpenHelper;
	/**
	 * Built once in onCreate, before any other method can be called, and only read after that. Its
	 * match codes are UriCode ordinals, so callers turn them back into a UriCode with
	 * UriCode.fromInt.
	 */
	private UriMatcher mURIMatcher;
	
	/**
	 * Registers each path under the same authority, reading the path patterns from string
	 * resources, so a change to a pattern's wildcard positions must match the segment indexes that
	 * query, delete and update read. Each pattern maps to the ordinal of one UriCode.
	 */
	private UriMatcher buildUriMatcher(Resources res)
	{			
		// The root is NO_MATCH, so a URI that fits none of the registered paths matches as
		// NO_MATCH rather than as any UriCode ordinal.
		UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
		matcher.addURI("com.obvavia.kidschoicesports", res.getString(R.string.ads_path), UriCode.Ads.ordinal());
		matcher.addURI("com.obvavia.kidschoicesports", res.getString(R.string.assets_path), UriCode.Assets.ordinal());
		matcher.addURI("com.obvavia.kidschoicesports", res.getString(R.string.asset_path), UriCode.Asset.ordinal());
		matcher.addURI("com.obvavia.kidschoicesports", res.getString(R.string.beacon_path), UriCode.Beacon.ordinal());
		matcher.addURI("com.obvavia.kidschoicesports", res.getString(R.string.beacon_times_path), UriCode.BeaconTimes.ordinal());
		matcher.addURI("com.obvavia.kidschoicesports", res.getString(R.string.beacon_groups_path), UriCode.BeaconGroups.ordinal());
		matcher.addURI("com.obvavia.kidschoicesports", res.getString(R.string.beacon_logs_path), UriCode.BeaconLogs.ordinal());
		matcher.addURI("com.obvavia.kidschoicesports", res.getString(R.string.beacon_logs_groups_path), UriCode.BeaconLogsGroups.ordinal());
		matcher.addURI("com.obvavia.kidschoicesports", res.getString(R.string.cell_button_format_path), UriCode.CellButtonFormat.ordinal());
		matcher.addURI("com.obvavia.kidschoicesports", res.getString(R.string.cell_line_format_path), UriCode.CellLineFormat.ordinal());
		matcher.addURI("com.obvavia.kidschoicesports", res.getString(R.string.data_type_list_path), UriCode.DataTypeList.ordinal());
		matcher.addURI("com.obvavia.kidschoicesports", res.getString(R.string.data_type_list_for_parent_path), UriCode.DataTypeListForParent.ordinal());
		matcher.addURI("com.obvavia.kidschoicesports", res.getString(R.string.data_type_embedded_list_path), UriCode.DataTypeListEmbedded.ordinal());
		matcher.addURI("com.obvavia.kidschoicesports", res.getString(R.string.detail_content_controls_path), UriCode.DetailContentControls.ordinal());
		matcher.addURI("com.obvavia.kidschoicesports", res.getString(R.string.event_info_path), UriCode.EventInfo.ordinal());
		matcher.addURI("com.obvavia.kidschoicesports", res.getString(R.string.event_path), UriCode.Event.ordinal());
		matcher.addURI("com.obvavia.kidschoicesports", res.getString(R.string.event_w_item_info_path), UriCode.EventWithItemInfo.ordinal());
		matcher.addURI("com.obvavia.kidschoicesports", res.getString(R.string.featured_path), UriCode.Featured.ordinal());
		matcher.addURI("com.obvavia.kidschoicesports", res.getString(R.string.feedinator_path), UriCode.Feedinator.ordinal());
		matcher.addURI("com.obvavia.kidschoicesports", res.getString(R.string.feeds_path), UriCode.Feeds.ordinal());
		matcher.addURI("com.obvavia.kidschoicesports", res.getString(R.string.feed_type_path), UriCode.FeedType.ordinal());
		matcher.addURI("com.obvavia.kidschoicesports", res.getString(R.string.game_types_path), UriCode.GameTypes.ordinal());
		matcher.addURI("com.obvavia.kidschoicesports", res.getString(R.string.generic_list_item_path), UriCode.GenericListItem.ordinal());
		matcher.addURI("com.obvavia.kidschoicesports", res.getString(R.string.instances_path), UriCode.Instances.ordinal());
		matcher.addURI("com.obvavia.kidschoicesports", res.getString(R.string.instance_path), UriCode.Instance.ordinal());
		matcher.addURI("com.obvavia.kidschoicesports", res.getString(R.string.item_path), UriCode.Item.ordinal());
		matcher.addURI("com.obvavia.kidschoicesports", res.getString(R.string.links_path), UriCode.Links.ordinal());
		matcher.addURI("com.obvavia.kidschoicesports", res.getString(R.string.locations_path), UriCode.Locations.ordinal());
		matcher.addURI("com.obvavia.kidschoicesports", res.getString(R.string.menuitems_path), UriCode.MenuItems.ordinal());
		matcher.addURI("com.obvavia.kidschoicesports", res.getString(R.string.menuitems_submenu_path), UriCode.MenuItemsSubMenu.ordinal());
		matcher.addURI("com.obvavia.kidschoicesports", res.getString(R.string.menuitems_sliding_path), UriCode.MenuItemsSliding.ordinal());
		matcher.addURI("com.obvavia.kidschoicesports", res.getString(R.string.note_path), UriCode.Note.ordinal());
		matcher.addURI("com.obvavia.kidschoicesports", res.getString(R.string.push_topic_path), UriCode.PushMessageTopics.ordinal());
		matcher.addURI("com.obvavia.kidschoicesports", res.getString(R.string.scavenger_hunts_path), UriCode.ScavengerHunts.ordinal());
		matcher.addURI("com.obvavia.kidschoicesports", res.getString(R.string.scavenger_hunt_path), UriCode.ScavengerHunt.ordinal());
		matcher.addURI("com.obvavia.kidschoicesports", res.getString(R.string.scavenger_list_path), UriCode.ScavengerList.ordinal());
		matcher.addURI("com.obvavia.kidschoicesports", res.getString(R.string.scavenger_item_path), UriCode.ScavengerItem.ordinal());
		matcher.addURI("com.obvavia.kidschoicesports", res.getString(R.string.settings_path), UriCode.Settings.ordinal());
		matcher.addURI("com.obvavia.kidschoicesports", res.getString(R.string.sponsor_path), UriCode.Sponsor.ordinal());
		matcher.addURI("com.obvavia.kidschoicesports", res.getString(R.string.sql_path), UriCode.Sql.ordinal());
		matcher.addURI("com.obvavia.kidschoicesports", res.getString(R.string.stories_path), UriCode.Stories.ordinal());
		matcher.addURI("com.obvavia.kidschoicesports", res.getString(R.string.story_path), UriCode.Story.ordinal());
		matcher.addURI("com.obvavia.kidschoicesports", res.getString(R.string.subitem_path), UriCode.SubItem.ordinal());
		matcher.addURI("com.obvavia.kidschoicesports", res.getString(R.string.ticker_path), UriCode.Ticker.ordinal());
		matcher.addURI("com.obvavia.kidschoicesports", res.getString(R.string.tiled_map_path), UriCode.TiledMap.ordinal());
		matcher.addURI("com.obvavia.kidschoicesports", res.getString(R.string.tiled_map_annotations_path), UriCode.TiledMapAnnotations.ordinal());
		matcher.addURI("com.obvavia.kidschoicesports", res.getString(R.string.tiled_map_flags_path), UriCode.TiledMapFlags.ordinal());
		matcher.addURI("com.obvavia.kidschoicesports", res.getString(R.string.tiled_map_layers_path), UriCode.TiledMapLayers.ordinal());
		matcher.addURI("com.obvavia.kidschoicesports", res.getString(R.string.tiled_map_layer_path), UriCode.TiledMapLayer.ordinal());
		matcher.addURI("com.obvavia.kidschoicesports", res.getString(R.string.tiled_map_search_path), UriCode.TiledMapSearch.ordinal());
		matcher.addURI("com.obvavia.kidschoicesports", res.getString(R.string.time_intervals_path), UriCode.TimeIntervals.ordinal());
		matcher.addURI("com.obvavia.kidschoicesports", res.getString(R.string.times_path), UriCode.Times.ordinal());
		// Two different paths are registered here with the same Times code, so both reach the same
		// query branch, which reads the parent ID and type from segments 3 and 5.
		matcher.addURI("com.obvavia.kidschoicesports", res.getString(R.string.times_associations_path), UriCode.Times.ordinal());
		matcher.addURI("com.obvavia.kidschoicesports", res.getString(R.string.timespan_path), UriCode.Timespan.ordinal());
		matcher.addURI("com.obvavia.kidschoicesports", res.getString(R.string.timespan_for_parent_path), UriCode.TimespanForParent.ordinal());
		matcher.addURI("com.obvavia.kidschoicesports", res.getString(R.string.userdata_path), UriCode.UserData.ordinal());
		matcher.addURI("com.obvavia.kidschoicesports", res.getString(R.string.userdata_totals_path), UriCode.UserDataTotals.ordinal());
		matcher.addURI("com.obvavia.kidschoicesports", res.getString(R.string.vendor_path), UriCode.Vendor.ordinal());
		matcher.addURI("com.obvavia.kidschoicesports", res.getString(R.string.vendor_item_path), UriCode.VendorItem.ordinal());
		matcher.addURI("com.obvavia.kidschoicesports", res.getString(R.string.weather_path), UriCode.Weather.ordinal());

		return matcher;
	}

	/**
	 * Builds the matcher first, because every data method depends on it, then opens a helper for
	 * whichever skin is selected at creation time. Returning true reports a successful start to
	 * the platform; the database itself is not opened here.
	 */
	@Override
	public boolean onCreate() {		
		// Build URI matcher
		mURIMatcher = buildUriMatcher(this.getContext().getResources());

		// The selected skin name doubles as the database name passed to DBHelper.
		String DBName = SeedPreferences.getSelectedSkin(this.getContext());
		// Only the client's own event skin opens with the application's database version; any
		// other skin is treated as embedded and opens without a version, matching the file-name
		// rule the data methods use.
		if (DBName.equals(EventApplication.getClientEventID()))
		{
			mOpenHelper = new DBHelper(this.getContext(), DBName, EventApplication.getDatabaseVersion(this.getContext()));
		}else{
			mOpenHelper = new DBHelper(this.getContext(), DBName);
		}

		return true;
	}

	/**
	 * Builds one SELECT from the URI code and hands it to SQLiteQueryBuilder together with the
	 * caller's projection, selection, arguments and sort order. Each case sets the table list and
	 * appends a where clause, and the caller's selection is then combined with that clause by the
	 * builder. URIs with no matching case throw IllegalArgumentException; the raw Sql code may
	 * return null.
	 */
	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		// Logged with Log.v directly, unlike the other methods, which go through LOGV.
		Log.v(TAG,"query" + "(uri=" + uri + ", proj=" + Arrays.toString(projection) + ") Selection = " + selection);

		// the query builder to construct query
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		// result cursor
		Cursor c = null;

		// Group by clause
		String groupBy = null;

		// Match URI
		UriCode uriCode = UriCode.fromInt(mURIMatcher.match(uri));

		// id variables
		int instanceID = 0;
		// Zero and None are the values for URIs that carry no such IDs; only some cases overwrite
		// them from path segments.
		int parentId = 0, dataTypeIndex = 0;
		DataType parentType = DataType.None;
		DataType dataType = DataType.None;

		// used to facilitate creation of complex where clauses
		StringBuilder sb = new StringBuilder();

		// Defaults for the item-info path. Only the list and event cases reassign them, to switch
		// image joins from the event table to Items.
		Boolean useItemInfo = false;
		String tableNameItem = "Items";
		DataType useItemInfoParentType = DataType.Item;

		// Selected skin DB name
		String DBName = SeedPreferences.getSelectedSkin(this.getContext());
		// Settings for the selected skin. The list case reads header type and past-event hiding
		// from them.
		SeedPreferences settings = SeedPreferences.getSettings(this.getContext(), DBName);
		Boolean embedded = false;

		// Any skin other than the client's event ID counts as embedded: its database file name
		// carries no version, and its helper is opened without one.
		if (!DBName.equals(EventApplication.getClientEventID()))
		{
			embedded = true;
		}	

		String currentDBName;
		// Expected file name: for skin abc with version 3 it is abc_3.sqlite, but when abc is
		// embedded or the version equals NO_VERSION it is abc.sqlite. A case-insensitive mismatch
		// with the helper's name below closes the helper and opens one for the new file.
		if(embedded || EventApplication.getDatabaseVersion(this.getContext()) == DBHelper.NO_VERSION)
		{
			currentDBName = String.format("%1$s.sqlite", DBName);
		}
		else
		{
			currentDBName = String.format("%1$s_%2$s.sqlite", DBName, EventApplication.getDatabaseVersion(this.getContext()));
		}

		// If its not the same switch the database
		if (!mOpenHelper.getDBName().equalsIgnoreCase(currentDBName))
		{
			// Close Current DB
			mOpenHelper.close();
			// Open Event DB
			if (embedded)
			{
				// Create a new DBHelper
				mOpenHelper = new DBHelper(this.getContext(), DBName);	
			}
			else
			{
				// Create a new DBHelper
				mOpenHelper = new DBHelper(this.getContext(), DBName, EventApplication.getDatabaseVersion(this.getContext()));
			}
		}

		// Get readable DB
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();

		// The Sql code treats the caller's selection as a complete SQL statement and skips the
		// builder entirely.
		if (uriCode == UriCode.Sql)
		{
			try {
				// selectionArgs are not passed here, so the statement must carry its values
				// inline.
				c = db.rawQuery(selection, null);
			}catch (Exception e) {
				// On any failure the warning is logged and null is returned; the null cursor also
				// skips notification registration below.
				LOGW(TAG, e.getMessage());
				c = null;
			}
		}else{
			// Each case below reads IDs from fixed URI path segments by index. A URI that matched
			// a pattern but has fewer segments would fail with IndexOutOfBounds, and non-numeric
			// segments would fail in Integer.valueOf.
			switch (uriCode) {
			case EventInfo:
				qb.setTables("EventInfo");
				// Rows with InstanceID 0 are shared by all instances, so the filter always admits
				// them as well as rows for the instance in segment 1.
				sb.append("(EventInfo.InstanceID=0 OR EventInfo.InstanceID=");
				sb.append(uri.getPathSegments().get(1));
				sb.append(") AND ");
				sb.append("EventInfo.ParentEventInfoID");
				// Segment 3 selects the level: a value below 1 asks for top-level entries, and any
				// value of 1 or more asks for the children of that parent. For example, segment
				// "0" yields ParentEventInfoID<1 and segment "5" yields ParentEventInfoID=5.
				String selectedParent = uri.getPathSegments().get(3);
				// Everything > 0 is a child
				if(Integer.valueOf(selectedParent) < 1) {
					sb.append("<1");
				} else {
					sb.append("="+ selectedParent);
				}
				qb.appendWhere(sb.toString());
				break;
			// Appending an empty string leaves the builder with no where clause of its own, so
			// only the caller's selection filters this table.
			case Feedinator:
				qb.setTables("FeedinatorFeeds");
				sb = new StringBuilder();
				qb.appendWhere(sb.toString());
				break;
			case Instances:
				qb.setTables("Instances");
				// Only active instances are listed; the caller's selection narrows further.
				qb.appendWhere("Active=1");
				break;
			case Instance:
				qb.setTables("Instances");
				sb.append("Active=1 AND _id=");
				sb.append(uri.getPathSegments().get(1));
				qb.appendWhere(sb.toString());
				break;
			case GameTypes:
				// DISTINCT plus grouping by GameType gives one row per game type among games for
				// this instance or shared games with InstanceID 0.
				qb.setDistinct(true);
				qb.setTables("Games");
				qb.appendWhere("Games.InstanceID = 0 OR Games.InstanceID = " + uri.getPathSegments().get(1));
				groupBy = "GameType";
				break;
			case ScavengerHunts:
				// Build table to search
				qb.setTables("Games LEFT JOIN ScavengerItems ON ScavengerItems.GameID = Games._id");
				// Build 'where' section
				sb.append("Games.GameType = ");
				// Games share one table, and the GameType column picks out scavenger hunts.
				sb.append(DataType.ScavengerHunt.toInt());
				sb.append(" AND (Games.InstanceID = 0 OR Games.InstanceID = ");
				sb.append(uri.getPathSegments().get(1));
				sb.append(")");
				qb.appendWhere(sb.toString());
				// The left join yields one row per scavenger item, so grouping by game collapses
				// it back to one row per hunt, including hunts with no items.
				groupBy = "Games._id";
				break;
			case ScavengerHunt:
				// Build table to search
				qb.setTables("Games LEFT JOIN ScavengerItems ON ScavengerItems.GameID = Games._id LEFT JOIN Maps ON Games.MapId = Maps._id");
				// Build 'where' section
				sb.append("Games._id = ");
				// Fetches one game by the ID in segment 1, with its items and its map joined on.
				sb.append(uri.getPathSegments().get(1));
				qb.appendWhere(sb.toString());
				break;
			case ScavengerList:
				// Build table to search
				sb.append("ScavengerItems LEFT JOIN ImageAssociations ON ScavengerItems._id = ImageAssociations.ParentId AND ImageAssociations.ParentType = ");
				// The enum itself is appended, so the text placed in the SQL is whatever its
				// toString produces. Only default images (IsDefault = 1) are joined, so each item
				// gets at most one image row per default association.
				sb.append(DataType.ScavengerHunt);
				sb.append(" AND ImageAssociations.IsDefault = 1 LEFT JOIN Images ON ImageAssociations.ImageId = Images._id");
				qb.setTables(sb.toString());
				// Build where section
				sb = new StringBuilder();
				// The hunt's game ID comes from segment 1, and every item of that hunt is
				// returned.
				sb.append("ScavengerItems.GameID = ");
				sb.append(uri.getPathSegments().get(1));
				qb.appendWhere(sb.toString());
				break;
			case ScavengerItem:
				// Build table to search
				sb.append("ScavengerItems LEFT JOIN ImageAssociations ON ScavengerItems._id = ImageAssociations.ParentId AND ImageAssociations.ParentType = ");
				sb.append(DataType.ScavengerHunt);
				sb.append(" AND ImageAssociations.IsDefault = 1 LEFT JOIN Images ON ImageAssociations.ImageId = Images._id");
				qb.setTables(sb.toString());
				// Build 'where' section
				sb = new StringBuilder();
				// Same joins as the list case, but filtered to the single item whose ID is in
				// segment 1.
				sb.append("ScavengerItems._id = ");
				sb.append(uri.getPathSegments().get(1));
				qb.appendWhere(sb.toString());
				break;
			// The three list codes share one branch. They read instance ID, data type and type
			// index from segments 1, 3 and 5, and the parent variants add parent type and parent
			// ID from segments 7 and 9. They differ only in which instance, header and parent
			// joins and filters are added.
			case DataTypeList:
			case DataTypeListForParent:
			case DataTypeListEmbedded:
			{
				// Save off the instance ID
				instanceID = Integer.valueOf(uri.getPathSegments().get(1));
				dataType = DataType.fromInt(Integer.valueOf(uri.getPathSegments().get(3)));
				dataTypeIndex = Integer.valueOf(uri.getPathSegments().get(5));

				if (uriCode == UriCode.DataTypeListForParent || uriCode == UriCode.DataTypeListEmbedded)
				{
					parentType = DataType.fromInt(Integer.valueOf(uri.getPathSegments().get(7)));
					parentId = Integer.valueOf(uri.getPathSegments().get(9));							
				}

				// Get the dataType corresponding table to search
				String dataTypeTable = getTableNameForDataType(dataType);
				// Starts out equal to the data type's own table. It changes to the Items table
				// only when events use item info, so that image rows are looked up against items.
				String extensionTableName = dataTypeTable;
				// If we are looking at events and we should know that they are using Item info
				if (dataType == DataType.Event && hasFlag(dataType, dataTypeIndex, OptionSettingsFlags.UseItemInfo))
				{
					// With UseItemInfo set for this event list, images attach to the participating
					// items rather than the events, which is why the image parent type becomes
					// Item.
					useItemInfo = true;
					extensionTableName = getTableNameForDataType(DataType.Item);
					useItemInfoParentType = DataType.Item;
				}
				else
				{
					useItemInfo = false;
					useItemInfoParentType = dataType;
				}


				// Build table to search
				sb = new StringBuilder(dataTypeTable);

				// If we are looking at events and we should know that they are using Item info
				if (useItemInfo)
				{	
					// Inner joins: an event with no participant row, or whose participant has no
					// item, drops out of the list when item info is in use.
					sb.append(" JOIN Participants ON Events._id = Participants.EventID JOIN Items ON Participants.ItemID = Items._id");
				}

				// Images
				sb.append(" LEFT JOIN ImageAssociations ON ");
				// Images join on the extension table (Events, or Items under item info) with the
				// matching parent type, and only default images are taken.
				sb.append(extensionTableName);
				sb.append("._id = ImageAssociations.ParentId AND ImageAssociations.ParentType = ");
				sb.append(useItemInfoParentType);
				sb.append(" AND ImageAssociations.IsDefault = 1 LEFT JOIN Images ON ImageAssociations.ImageId = Images._id");

				// Time Assocations
				if (dataType != DataType.Event)
				{
					// Events use an inner join, so an event without a time association is left
					// out. Other types use a left join and keep rows without times. The double
					// space this leaves in the SQL is harmless.
					sb.append(" LEFT ");
				}
				sb.append(" JOIN TimeAssociations on ");
				sb.append(dataTypeTable);
				sb.append("._id = TimeAssociations.ParentID AND TimeAssociations.ParentType = ");
				sb.append(dataType);
				sb.append(" LEFT JOIN Times on TimeAssociations.TimeID = Times._id");

				// Instance Check
				if (uriCode == UriCode.DataTypeList || dataType == DataType.Event)
				{
					// The instance join is added for plain lists and for every event list, because
					// the where clause of a plain list refers to the Instances table.
					sb.append(SeedUtils.getJoinStringForInstanceTable(dataType));
				}

				// User Data
				Boolean userDataEnabled = false;
				// User data is joined if any of favorites, ratings or votes is enabled for this
				// type and index.
				Boolean favoritesEnabled = hasFlag(dataType, dataTypeIndex, UserDataFlags.FavoritesEnabled);
				Boolean ratingsEnabled = hasFlag(dataType, dataTypeIndex, UserDataFlags.RatingsEnabled);
				Boolean votesEnable = hasFlag(dataType, dataTypeIndex, UserDataFlags.VotesEnabled);

				if (favoritesEnabled || ratingsEnabled || votesEnable)
				{
					userDataEnabled = true;
				}

				if (userDataEnabled)
				{
					sb.append(" LEFT JOIN UserData ON ");
					// For events, user data hangs off the time association, so favorites and
					// ratings apply to each occurrence rather than to the event as a whole; other
					// types key it on their own row ID.
					if (dataType.equals(DataType.Event))
					{
						sb.append("TimeAssociations");
					}else{
						sb.append(dataTypeTable);
					}
					sb.append("._id = UserData.ParentId AND UserData.ParentType = ");
					sb.append(dataType);
					Boolean totalOrAvgEnabled = false;
					// Totals are joined only inside the user-data branch, so enabling a total with
					// all three base flags off adds no totals join.
					Boolean showTotalFavorites = hasFlag(dataType, dataTypeIndex, UserDataFlags.TotalFavoritesEnabled);
					Boolean showAvgRating = hasFlag(dataType, dataTypeIndex, UserDataFlags.AvgRatingEnabled);
					Boolean showTotalVotes = hasFlag(dataType, dataTypeIndex, UserDataFlags.TotalVotesEnabled);
					if (showTotalFavorites || showAvgRating || showTotalVotes)
					{
						totalOrAvgEnabled = true;
					}

					if (totalOrAvgEnabled)
					{
						sb.append(" LEFT JOIN UserDataTotals ON ");
						if (dataType.equals(DataType.Event))
						{
							sb.append("TimeAssociations");
						}else{
							sb.append(dataTypeTable);
						}
						sb.append("._id = UserDataTotals.ParentID AND UserDataTotals.ParentType = ");
						sb.append(dataType);
					}
				}

				if (uriCode != UriCode.DataTypeListEmbedded)
				{
					// Header data is joined for every code except the embedded list, using the
					// header type that the skin settings give for this type and index.
					ListHeaderType headerType = ListHeaderType.getHeaderTypeFromSettings(settings, dataType, dataTypeIndex);
					sb.append(SeedUtils.getJoinStringForHeaderData(headerType, dataType, dataTypeTable, instanceID));
				}

				if (uriCode == UriCode.DataTypeListForParent || uriCode == UriCode.DataTypeListEmbedded)
				{
					// The parent variants add the joins the parent filter needs; the matching
					// where clause is built below from the same parent type.
					sb.append(SeedUtils.getJoinStringForListQueriesWithParent(dataType, parentType));
				}

				// The table list is complete at this point, and the builder is reset to build the
				// where clause.
				qb.setTables(sb.toString());

				sb = new StringBuilder();
				// Make sure we are only querying for the given instance

				if (!(uriCode == UriCode.DataTypeListForParent || uriCode == UriCode.DataTypeListEmbedded))
				{
					// Rows with no instance match (a left join that finds nothing, or types that
					// carry no instance) are kept. Otherwise the instance must be active and equal
					// to segment 1.
					sb.append("(Instances._id IS NULL OR (Instances.Active=1 AND Instances._id = ");
					sb.append(instanceID);
					sb.append("))");
				}else{
					// The parent variants use the helper's where clause in place of the instance
					// check, so the clause may be empty; the checks below test the length before
					// adding AND.
					sb.append(SeedUtils.getWhereClauseForListQueriesWithParent(dataType, parentType, parentId));

				}	

				// An index of 0 means no index filter. For a List with index 2 the clause is
				// (table.ListNumber = 2); other types use the DataTypeIndex column.
				if (dataTypeIndex > 0)
				{
					if (sb.length() != 0) {
						sb.append(" AND ");
					}
					sb.append(String.format("(%1$s.%2$s = ", dataTypeTable, dataType == DataType.List ? "ListNumber" : "DataTypeIndex"));
					sb.append(dataTypeIndex);
					sb.append(")");
				}

				if (dataType == DataType.Event)
				{
					// The setting defaults to -1 when absent, and only the value 1 turns hiding
					// on.
					int hidePast = settings.getInt("HidePastEvents", -1);
					if (hidePast == 1)
					{			
						Date now = new Date();
						if(sb.length() > 0)
						{
							sb.append(" AND ");
						}				
						sb.append("Times.StartDate > ");
						// The cutoff is now in seconds minus the interval, which defaults to 86400
						// seconds (one day). At now = 1,000,000 s that gives StartDate > 913600,
						// so events that started within the last day still show. The int cast
						// holds only while epoch seconds fit in an int.
						sb.append(Integer.toString((int)(now.getTime() / 1000 - settings.getInt("HidePastEventsInterval", 60 * 60 * 24))));
					}
				}

				// appendWhere wraps this clause for the builder, and the caller's selection is
				// added alongside it at query time.
				qb.appendWhere(sb.toString());
				break;
			}
			case Event:
			case EventWithItemInfo:
			{
				// The event detail always joins on Events, and starts with Event as the image
				// parent type.
				useItemInfoParentType = DataType.Event;
				String tableName = "Events";
				dataType = DataType.Event;

				// Build Tables
				sb.append(tableName);

				// The item-info variant joins participants and items, so images and time
				// associations attach to Items instead of Events.
				if (uriCode == UriCode.EventWithItemInfo)
				{
					tableName = tableNameItem;
					useItemInfoParentType = DataType.Item;
					sb.append(" JOIN Participants ON Events._id = Participants.EventID JOIN Items ON Participants.ItemID = Items._id");
				}

				// Images
				sb.append(" LEFT JOIN ImageAssociations ON ");
				sb.append(tableName);
				sb.append("._id = ImageAssociations.ParentId AND ImageAssociations.ParentType = ");
				sb.append(useItemInfoParentType);
				sb.append(" AND ImageAssociations.IsDefault = 1 LEFT JOIN Images ON ImageAssociations.ImageId = Images._id");

				//Locations
				sb.append(" JOIN Locations ON Events.LocationID = Locations._id JOIN Instances on Locations.InstanceID = Instances._id");

				// Time Assocations
				sb.append("  JOIN TimeAssociations on ");
				// The time association joins to whichever of Events or Items the branch above
				// chose, with its parent type fixed to Event. These inner joins, like those to
				// Locations and Instances, drop an event that has no location or no time.
				sb.append(tableName);
				sb.append("._id = TimeAssociations.ParentID AND TimeAssociations.ParentType = ");
				sb.append(dataType);
				sb.append("  JOIN Times on TimeAssociations.TimeID = Times._id");

				// User Data
				Boolean userDataEnabled = false;
				// Detail flags are read with index 0, not a type index from the URI.
				Boolean favoritesEnabled = hasFlag(dataType, 0, UserDataFlags.FavoritesEnabled);
				Boolean ratingsEnabled = hasFlag(dataType, 0, UserDataFlags.RatingsEnabled);
				Boolean votesEnable = hasFlag(dataType, 0, UserDataFlags.VotesEnabled);
				if (favoritesEnabled || ratingsEnabled || votesEnable)
				{
					userDataEnabled = true;
				}

				if (userDataEnabled)
				{
					// User data and totals key on the time association's ID, so they belong to one
					// occurrence of the event.
					sb.append(" LEFT JOIN UserData ON TimeAssociations._id = UserData.ParentId AND UserData.ParentType = ");
					sb.append(dataType);
					Boolean totalFavoritesEnabled = hasFlag(dataType, 0, UserDataFlags.TotalFavoritesEnabled);
					Boolean avgRatingEnabled = hasFlag(dataType, 0, UserDataFlags.AvgRatingEnabled);
					Boolean totalVotesEnabled = hasFlag(dataType, 0, UserDataFlags.TotalVotesEnabled);
					if (totalFavoritesEnabled || avgRatingEnabled || totalVotesEnabled)
					{
						sb.append(" LEFT JOIN UserDataTotals ON TimeAssociations._id = UserDataTotals.ParentId AND UserDataTotals.ParentType = ");
						sb.append(dataType);
					}
				}

				// Notes
				Boolean useNotes = hasFlag(dataType, 0, DetailSettingsFlags.UseNotes);
				if (useNotes)
				{
					// Notes attach to the event row itself, not to the occurrence.
					sb.append(" LEFT JOIN Notes ON Events._id = Notes.ParentID AND Notes.ParentType = ");
					sb.append(dataType);
				}

				// Map info
				sb.append(" LEFT JOIN MapAnnotations ON Locations._id = MapAnnotations.ParentId AND MapAnnotations.ParentType = ");
				// Map annotations attach to the event's location (parent type Location), and the
				// map layer and map are joined from there.
				sb.append(DataType.Location.toInt());
				sb.append(" LEFT JOIN MapLayers ON MapAnnotations.LayerID = MapLayers._id LEFT JOIN Maps ON MapLayers.MapID = Maps._id");

				qb.setTables(sb.toString());
				sb = new StringBuilder();
				// Segment 1 is the event ID and segment 3 the time association ID.
				// TimeAssociationID is unqualified, so it must name a column that appears in only
				// one joined table.
				sb.append("Events._id=");
				sb.append(uri.getPathSegments().get(1));
				sb.append(" AND TimeAssociationID=");
				sb.append(uri.getPathSegments().get(3));
				qb.appendWhere(sb.toString());
				break;
			}
			// Featured rows for the instance in segment 1 or shared rows with InstanceID 0, each
			// with at most one default image.
			case Featured:
				// Build Tables
				sb.append("Featured LEFT JOIN ImageAssociations ON Featured._id = ImageAssociations.ParentId AND ImageAssociations.ParentType = ");
				sb.append(DataType.FeaturedContent.toInt());
				sb.append(" AND ImageAssociations.IsDefault = 1 LEFT JOIN Images ON ImageAssociations.ImageId = Images._id");
				qb.setTables(sb.toString());
				// Build 'where' section
				sb = new StringBuilder();
				sb.append("(Featured.InstanceID = ");
				sb.append(uri.getPathSegments().get(1));
				sb.append(" OR Featured.InstanceID = 0)");
				qb.appendWhere(sb.toString());
				break;
			case GenericListItem:
			{
				// A single generic list row. Segment 1 carries the type index that the user-data
				// and notes flags are read with, and segment 3 the row ID.
				dataType = DataType.List;

				// Save off the data type index
				dataTypeIndex = Integer.valueOf(uri.getPathSegments().get(1));

				// Build Tables
				sb.append("Lists LEFT JOIN ImageAssociations ON Lists._id = ImageAssociations.ParentId AND ImageAssociations.ParentType = ");
				// The same ParentType value tags images, user data, notes, map annotations and
				// time associations for this list.
				sb.append(dataType);
				sb.append(" AND ImageAssociations.IsDefault = 1 LEFT JOIN Images ON ImageAssociations.ImageId = Images._id");

				// User Data
				Boolean userDataEnabled = false;
				Boolean favoritesEnabled = hasFlag(dataType, dataTypeIndex, UserDataFlags.FavoritesEnabled);
				Boolean ratingsEnabled = hasFlag(dataType, dataTypeIndex, UserDataFlags.RatingsEnabled);
				Boolean votesEnable = hasFlag(dataType, dataTypeIndex, UserDataFlags.VotesEnabled);
				if (favoritesEnabled || ratingsEnabled || votesEnable)
				{
					userDataEnabled = true;
				}

				if (userDataEnabled)
				{
					sb.append(" LEFT JOIN UserData ON Lists._id = UserData.ParentId AND UserData.ParentType = ");
					sb.append(dataType);
					Boolean totalFavoritesEnabled = hasFlag(dataType, dataTypeIndex, UserDataFlags.TotalFavoritesEnabled);
					Boolean avgRatingEnabled = hasFlag(dataType, dataTypeIndex, UserDataFlags.AvgRatingEnabled);
					Boolean totalVotesEnabled = hasFlag(dataType, dataTypeIndex, UserDataFlags.TotalVotesEnabled);
					if (totalFavoritesEnabled || avgRatingEnabled || totalVotesEnabled)
					{
						sb.append(" LEFT JOIN UserDataTotals ON Lists._id = UserDataTotals.ParentId AND UserDataTotals.ParentType = ");
						sb.append(dataType);
					}
				}

				// Notes
				Boolean useNotes = hasFlag(dataType, dataTypeIndex, DetailSettingsFlags.UseNotes);
				if (useNotes)
				{
					sb.append(" LEFT JOIN Notes ON Lists._id = Notes.ParentID AND Notes.ParentType = ");
					sb.append(dataType);
				}

				// Map info
				sb.append(" LEFT JOIN MapAnnotations ON Lists._id = MapAnnotations.ParentId AND MapAnnotations.ParentType = ");
				sb.append(dataType);
				sb.append(" LEFT JOIN MapLayers ON MapAnnotations.LayerID = MapLayers._id LEFT JOIN Maps ON MapLayers.MapID = Maps._id");

				// Time Assocations
				sb.append(" LEFT JOIN TimeAssociations on Lists._id = TimeAssociations.ParentID AND TimeAssociations.ParentType = ");
				sb.append(dataType);
				sb.append(" LEFT JOIN Times on TimeAssociations.TimeID = Times._id");

				qb.setTables(sb.toString());
				// Build 'where' section
				sb = new StringBuilder();
				sb.append("Lists._id = ");
				// Filters on the row ID from segment 3; the index from segment 1 only steers which
				// flags add joins.
				sb.append(uri.getPathSegments().get(3));
				qb.appendWhere(sb.toString());
				break;
			}
			// Same join layout as the list detail, on Items, with flags read at index 0 and the
			// item ID from segment 1. All joins are left joins, so the item is returned even with
			// no images, times or map entries.
			case Item:
			{
				// Must be an item
				dataType = DataType.Item;

				// Build Tables
				sb.append("Items LEFT JOIN ImageAssociations ON Items._id = ImageAssociations.ParentId AND ImageAssociations.ParentType = ");
				sb.append(dataType);
				sb.append(" AND ImageAssociations.IsDefault = 1 LEFT JOIN Images ON ImageAssociations.ImageId = Images._id");

				// User Data
				Boolean userDataEnabled = false;
				Boolean favoritesEnabled = hasFlag(dataType, 0, UserDataFlags.FavoritesEnabled);
				Boolean ratingsEnabled = hasFlag(dataType, 0, UserDataFlags.RatingsEnabled);
				Boolean votesEnable = hasFlag(dataType, 0, UserDataFlags.VotesEnabled);
				if (favoritesEnabled || ratingsEnabled || votesEnable)
				{
					userDataEnabled = true;
				}

				if (userDataEnabled)
				{
					sb.append(" LEFT JOIN UserData ON Items._id = UserData.ParentId AND UserData.ParentType = ");
					sb.append(dataType);
					Boolean totalFavoritesEnabled = hasFlag(dataType, 0, UserDataFlags.TotalFavoritesEnabled);
					Boolean avgRatingEnabled = hasFlag(dataType, 0, UserDataFlags.AvgRatingEnabled);
					Boolean totalVotesEnabled = hasFlag(dataType, 0, UserDataFlags.TotalVotesEnabled);
					if (totalFavoritesEnabled || avgRatingEnabled || totalVotesEnabled)
					{
						sb.append(" LEFT JOIN UserDataTotals ON Items._id = UserDataTotals.ParentId AND UserDataTotals.ParentType = ");
						sb.append(dataType);
					}
				}

				// Notes
				Boolean useNotes = hasFlag(dataType, 0, DetailSettingsFlags.UseNotes);
				if (useNotes)
				{
					sb.append(" LEFT JOIN Notes ON Items._id = Notes.ParentID AND Notes.ParentType = ");
					sb.append(dataType);
				}

				// Map info
				sb.append(" LEFT JOIN MapAnnotations ON Items._id = MapAnnotations.ParentId AND MapAnnotations.ParentType = ");
				sb.append(dataType);
				sb.append(" LEFT JOIN MapLayers ON MapAnnotations.LayerID = MapLayers._id LEFT JOIN Maps ON MapLayers.MapID = Maps._id");

				// Time Assocations
				sb.append(" LEFT JOIN TimeAssociations on Items._id = TimeAssociations.ParentID AND TimeAssociations.ParentType = ");
				sb.append(dataType);
				sb.append(" LEFT JOIN Times on TimeAssociations.TimeID = Times._id");

				qb.setTables(sb.toString());
				// Build 'where' section
				sb = new StringBuilder();
				sb.append("Items._id = ");
				sb.append(uri.getPathSegments().get(1));
				qb.appendWhere(sb.toString());
				break;
			}
			// Sub-item detail with the same layout as the item case, keyed on SubItems and the ID
			// in segment 1.
			case SubItem:
			{
				// Must be a sub item
				dataType = DataType.SubItem;

				// Build Tables
				sb.append("SubItems LEFT JOIN ImageAssociations ON SubItems._id = ImageAssociations.ParentId AND ImageAssociations.ParentType = ");
				sb.append(dataType);
				sb.append(" AND ImageAssociations.IsDefault = 1 LEFT JOIN Images ON ImageAssociations.ImageId = Images._id");

				// User Data
				Boolean userDataEnabled = false;
				Boolean favoritesEnabled = hasFlag(dataType, 0, UserDataFlags.FavoritesEnabled);
				Boolean ratingsEnabled = hasFlag(dataType, 0, UserDataFlags.RatingsEnabled);
				Boolean votesEnable = hasFlag(dataType, 0, UserDataFlags.VotesEnabled);
				if (favoritesEnabled || ratingsEnabled || votesEnable)
				{
					userDataEnabled = true;
				}

				if (userDataEnabled)
				{
					sb.append(" LEFT JOIN UserData ON SubItems._id = UserData.ParentId AND UserData.ParentType = ");
					sb.append(dataType);
					Boolean totalFavoritesEnabled = hasFlag(dataType, 0, UserDataFlags.TotalFavoritesEnabled);
					Boolean avgRatingEnabled = hasFlag(dataType, 0, UserDataFlags.AvgRatingEnabled);
					Boolean totalVotesEnabled = hasFlag(dataType, 0, UserDataFlags.TotalVotesEnabled);
					if (totalFavoritesEnabled || avgRatingEnabled || totalVotesEnabled)
					{
						sb.append(" LEFT JOIN UserDataTotals ON SubItems._id = UserDataTotals.ParentId AND UserDataTotals.ParentType = ");
						sb.append(dataType);
					}
				}

				// Notes
				Boolean useNotes = hasFlag(dataType, 0, DetailSettingsFlags.UseNotes);
				if (useNotes)
				{
					sb.append(" LEFT JOIN Notes ON SubItems._id = Notes.ParentID AND Notes.ParentType = ");
					sb.append(dataType);
				}

				// Map info
				sb.append(" LEFT JOIN MapAnnotations ON SubItems._id = MapAnnotations.ParentId AND MapAnnotations.ParentType = ");
				sb.append(dataType);
				sb.append(" LEFT JOIN MapLayers ON MapAnnotations.LayerID = MapLayers._id LEFT JOIN Maps ON MapLayers.MapID = Maps._id");

				// Time Assocations
				sb.append(" LEFT JOIN TimeAssociations on SubItems._id = TimeAssociations.ParentID AND TimeAssociations.ParentType = ");
				sb.append(dataType);
				sb.append(" LEFT JOIN Times on TimeAssociations.TimeID = Times._id");

				qb.setTables(sb.toString());
				// Build 'where' section
				sb = new StringBuilder();
				sb.append("SubItems._id = ");
				sb.append(uri.getPathSegments().get(1));
				qb.appendWhere(sb.toString());
				break;
			}
			// Locations are always inner-joined to their instance, so a location whose instance
			// row is missing is not returned.
			case Locations:
				// Build Tables
				qb.setTables("Locations JOIN Instances ON Locations.InstanceID = Instances._id");

				// Instance 0 is accepted alongside the one in segment 1, but only when that
				// instance row is active.
				sb.append("Instances.Active = 1 AND (Instances._id = 0 OR Instances._id = ");
				sb.append(uri.getPathSegments().get(1));
				sb.append(")");
				qb.appendWhere(sb.toString());
				break;
			// Sponsor detail: images, optional user data, totals and notes, map annotations and
			// times, all left-joined to the sponsor from segment 1.
			case Sponsor:
			{
				// Must be a sponsor
				dataType = DataType.Sponsor;

				// Build Tables
				sb.append("Sponsors LEFT JOIN ImageAssociations ON Sponsors._id = ImageAssociations.ParentId AND ImageAssociations.ParentType = ");
				sb.append(dataType);
				sb.append(" AND ImageAssociations.IsDefault = 1 LEFT JOIN Images ON ImageAssociations.ImageId = Images._id");

				// User Data
				Boolean userDataEnabled = false;
				Boolean favoritesEnabled = hasFlag(dataType, 0, UserDataFlags.FavoritesEnabled);
				Boolean ratingsEnabled = hasFlag(dataType, 0, UserDataFlags.RatingsEnabled);
				Boolean votesEnable = hasFlag(dataType, 0, UserDataFlags.VotesEnabled);
				if (favoritesEnabled || ratingsEnabled || votesEnable)
				{
					userDataEnabled = true;
				}

				if (userDataEnabled)
				{
					sb.append(" LEFT JOIN UserData ON Sponsors._id = UserData.ParentId AND UserData.ParentType = ");
					sb.append(dataType);
					Boolean totalFavoritesEnabled = hasFlag(dataType, 0, UserDataFlags.TotalFavoritesEnabled);
					Boolean avgRatingEnabled = hasFlag(dataType, 0, UserDataFlags.AvgRatingEnabled);
					Boolean totalVotesEnabled = hasFlag(dataType, 0, UserDataFlags.TotalVotesEnabled);
					if (totalFavoritesEnabled || avgRatingEnabled || totalVotesEnabled)
					{
						sb.append(" LEFT JOIN UserDataTotals ON Sponsors._id = UserDataTotals.ParentId AND UserDataTotals.ParentType = ");
						sb.append(dataType);
					}
				}

				// Notes
				Boolean useNotes = hasFlag(dataType, 0, DetailSettingsFlags.UseNotes);
				if (useNotes)
				{
					sb.append(" LEFT JOIN Notes ON Sponsors._id = Notes.ParentID AND Notes.ParentType = ");
					sb.append(dataType);
				}

				// Map info
				sb.append(" LEFT JOIN MapAnnotations ON Sponsors._id = MapAnnotations.ParentId AND MapAnnotations.ParentType = ");
				sb.append(dataType);
				sb.append(" LEFT JOIN MapLayers ON MapAnnotations.LayerID = MapLayers._id LEFT JOIN Maps ON MapLayers.MapID = Maps._id");

				// Time Assocations
				sb.append(" LEFT JOIN TimeAssociations on Sponsors._id = TimeAssociations.ParentID AND TimeAssociations.ParentType = ");
				sb.append(dataType);
				sb.append(" LEFT JOIN Times on TimeAssociations.TimeID = Times._id");

				qb.setTables(sb.toString());
				// Build 'where' section
				sb = new StringBuilder();
				sb.append("Sponsors._id = ");
				sb.append(uri.getPathSegments().get(1));
				qb.appendWhere(sb.toString());
				break;
			}
			// Vendor detail with the same join layout, keyed on the ID in segment 1.
			case Vendor:
			{
				// Must be a vendor
				dataType = DataType.Vendor;

				// Build Tables
				sb.append("Vendors LEFT JOIN ImageAssociations ON Vendors._id = ImageAssociations.ParentId AND ImageAssociations.ParentType = ");
				sb.append(dataType);
				sb.append(" AND ImageAssociations.IsDefault = 1 LEFT JOIN Images ON ImageAssociations.ImageId = Images._id");

				// User Data
				Boolean userDataEnabled = false;
				Boolean favoritesEnabled = hasFlag(dataType, 0, UserDataFlags.FavoritesEnabled);
				Boolean ratingsEnabled = hasFlag(dataType, 0, UserDataFlags.RatingsEnabled);
				Boolean votesEnable = hasFlag(dataType, 0, UserDataFlags.VotesEnabled);
				if (favoritesEnabled || ratingsEnabled || votesEnable)
				{
					userDataEnabled = true;
				}

				if (userDataEnabled)
				{
					sb.append(" LEFT JOIN UserData ON Vendors._id = UserData.ParentId AND UserData.ParentType = ");
					sb.append(dataType);
					Boolean totalFavoritesEnabled = hasFlag(dataType, 0, UserDataFlags.TotalFavoritesEnabled);
					Boolean avgRatingEnabled = hasFlag(dataType, 0, UserDataFlags.AvgRatingEnabled);
					Boolean totalVotesEnabled = hasFlag(dataType, 0, UserDataFlags.TotalVotesEnabled);
					if (totalFavoritesEnabled || avgRatingEnabled || totalVotesEnabled)
					{
						sb.append(" LEFT JOIN UserDataTotals ON Vendors._id = UserDataTotals.ParentId AND UserDataTotals.ParentType = ");
						sb.append(dataType);
					}
				}

				// Notes
				Boolean useNotes = hasFlag(dataType, 0, DetailSettingsFlags.UseNotes);
				if (useNotes)
				{
					sb.append(" LEFT JOIN Notes ON Vendors._id = Notes.ParentID AND Notes.ParentType = ");
					sb.append(dataType);
				}

				// Map info
				sb.append(" LEFT JOIN MapAnnotations ON Vendors._id = MapAnnotations.ParentId AND MapAnnotations.ParentType = ");
				sb.append(dataType);
				sb.append(" LEFT JOIN MapLayers ON MapAnnotations.LayerID = MapLayers._id LEFT JOIN Maps ON MapLayers.MapID = Maps._id");

				// Time Assocations
				sb.append(" LEFT JOIN TimeAssociations on Vendors._id = TimeAssociations.ParentID AND TimeAssociations.ParentType = ");
				sb.append(dataType);
				sb.append(" LEFT JOIN Times on TimeAssociations.TimeID = Times._id");

				qb.setTables(sb.toString());
				// Build 'where' section
				sb = new StringBuilder();
				sb.append("Vendors._id = ");
				sb.append(uri.getPathSegments().get(1));
				qb.appendWhere(sb.toString());
				break;
			}
			// Vendor item detail with the same join layout, keyed on the ID in segment 1.
			case VendorItem:
			{
				// Must be a vendor item
				dataType = DataType.VendorItem;

				// Build Tables
				sb.append("VendorItems LEFT JOIN ImageAssociations ON VendorItems._id = ImageAssociations.ParentId AND ImageAssociations.ParentType = ");
				sb.append(dataType);
				sb.append(" AND ImageAssociations.IsDefault = 1 LEFT JOIN Images ON ImageAssociations.ImageId = Images._id");

				// User Data
				Boolean userDataEnabled = false;
				Boolean favoritesEnabled = hasFlag(dataType, 0, UserDataFlags.FavoritesEnabled);
				Boolean ratingsEnabled = hasFlag(dataType, 0, UserDataFlags.RatingsEnabled);
				Boolean votesEnable = hasFlag(dataType, 0, UserDataFlags.VotesEnabled);
				if (favoritesEnabled || ratingsEnabled || votesEnable)
				{
					userDataEnabled = true;
				}

				if (userDataEnabled)
				{
					sb.append(" LEFT JOIN UserData ON VendorItems._id = UserData.ParentId AND UserData.ParentType = ");
					sb.append(dataType);
					Boolean totalFavoritesEnabled = hasFlag(dataType, 0, UserDataFlags.TotalFavoritesEnabled);
					Boolean avgRatingEnabled = hasFlag(dataType, 0, UserDataFlags.AvgRatingEnabled);
					Boolean totalVotesEnabled = hasFlag(dataType, 0, UserDataFlags.TotalVotesEnabled);
					if (totalFavoritesEnabled || avgRatingEnabled || totalVotesEnabled)
					{
						sb.append(" LEFT JOIN UserDataTotals ON VendorItems._id = UserDataTotals.ParentId AND UserDataTotals.ParentType = ");
						sb.append(dataType);
					}
				}

				// Notes
				Boolean useNotes = hasFlag(dataType, 0, DetailSettingsFlags.UseNotes);
				if (useNotes)
				{
					sb.append(" LEFT JOIN Notes ON VendorItems._id = Notes.ParentID AND Notes.ParentType = ");
					sb.append(dataType);
				}

				// Map info
				sb.append(" LEFT JOIN MapAnnotations ON VendorItems._id = MapAnnotations.ParentId AND MapAnnotations.ParentType = ");
				sb.append(dataType);
				sb.append(" LEFT JOIN MapLayers ON MapAnnotations.LayerID = MapLayers._id LEFT JOIN Maps ON MapLayers.MapID = Maps._id");

				// Time Assocations
				sb.append(" LEFT JOIN TimeAssociations on VendorItems._id = TimeAssociations.ParentID AND TimeAssociations.ParentType = ");
				sb.append(dataType);
				sb.append(" LEFT JOIN Times on TimeAssociations.TimeID = Times._id");

				qb.setTables(sb.toString());
				// Build 'where' section
				sb = new StringBuilder();
				sb.append("VendorItems._id = ");
				sb.append(uri.getPathSegments().get(1));
				qb.appendWhere(sb.toString());
				break;
			}
			// Every cached story with its feed and feed type. The inner joins drop stories whose
			// feed or feed type row is missing.
			case Stories:
				qb.setTables("StoryCache JOIN Feeds ON StoryCache.FeedID = Feeds._id JOIN FeedTypes ON Feeds.FeedTypeID = FeedTypes._id");
				break;
			case Story:
				qb.setTables("StoryCache JOIN Feeds ON StoryCache.FeedID = Feeds._id JOIN FeedTypes ON Feeds.FeedTypeID = FeedTypes._id");
				sb.append("StoryCache._id=");
				sb.append(uri.getPathSegments().get(1));
				qb.appendWhere(sb.toString());
				break;
			case Ticker:
				qb.setTables("StoryCache");
				sb.append("StoryCache.FeedID = ");
				// The ticker reads only the one feed whose ID is fixed here, and uses no URI
				// segments.
				sb.append(25261);
				qb.appendWhere(sb.toString());
				break;
			// Segment 1 is the data type value and segment 3 the type index; both go into the
			// clause as they appear in the URI.
			case DetailContentControls:
				qb.setTables("DetailContentControls");
				sb = new StringBuilder();
				sb.append("DataType = ");
				sb.append(uri.getPathSegments().get(1));
				sb.append(" AND DataTypeIndex = ");
				sb.append(uri.getPathSegments().get(3));
				qb.appendWhere(sb.toString());
				break;
			case Settings:
				qb.setTables("Settings");
				break;
			case Assets:
				qb.setTables("Assets");
				break;
			// Segment 1 is the parent ID and segment 3 the parent type. The participant flag is
			// read for events at index 0, whatever list the link came from.
			case Links:
				parentId = Integer.valueOf(uri.getPathSegments().get(1));
				// get the parent type from uri
				parentType = DataType.fromInt(Integer.valueOf(uri.getPathSegments().get(3)));
				// determine if links are for an event
				Boolean linkForEvent = (parentType == DataType.Event) ? true : false;
				//determine if the uri intent should be changed to accommodate links for participants				
				Boolean useLinksForParticipants = hasFlag(DataType.Event,0,OptionSettingsFlags.UseItemInfo);

				// build the table string
				sb.append("Links");
				//change the tables and parentType if the action intent is for the participants, the parent_id will be checking that the target matches a specific item.
				if(linkForEvent && useLinksForParticipants){
					// Under item info, a link belonging to any item that participates in the event
					// is returned, by joining from the link's parent item through Participants to
					// Events.
					sb.append(" JOIN Items ON Links.ParentID = Items._id");
					sb.append(" JOIN Participants ON Items._id = Participants.ItemID");
					sb.append(" JOIN Events ON Participants.EventID = Events._id");
					// In this join the links' own parent type is Item, so the filter below checks
					// that type, while the ID is matched against Events._id instead.
					parentType = DataType.Item;
				}
				qb.setTables(sb.toString());

				sb = new StringBuilder();
				// Make the correct parent type uses the participants table and not the links table
				if(linkForEvent && useLinksForParticipants){
					// For example, event 40 under item info gives "Events._id = 40 AND ParentType
					// = " followed by the Item type. Without item info it gives "ParentID = 40 AND
					// ParentType = " followed by the event type.
					sb.append("Events._id = ");
				}else {
					sb.append("ParentID = ");
				}
				sb.append(parentId);
				sb.append(" AND ");
				sb.append("ParentType = ");
				sb.append(parentType);
				qb.appendWhere(sb.toString());
				break;			
			// The two conditions are appended without parentheses; appendWhere wraps the clause
			// before the caller's selection is added.
			case Ads:
				qb.setTables("Ads");
				sb.append("Ads.InstanceID = ");
				sb.append(uri.getPathSegments().get(1));
				sb.append(" OR Ads.InstanceID = 0");
				qb.appendWhere(sb.toString());
				break;
			// Segment 3 holds the feed type value that is matched.
			case Feeds:
				qb.setTables("Feeds JOIN FeedTypes ON Feeds.FeedTypeID = FeedTypes._id");
				sb.append("FeedTypes.Type = ");
				sb.append(uri.getPathSegments().get(3));
				qb.appendWhere(sb.toString());
				break;
			case FeedType:
				qb.setTables("FeedTypes");
				sb.append("Type = ");
				sb.append(uri.getPathSegments().get(1));
				qb.appendWhere(sb.toString());
				break;
			// All three menu codes share a base filter: active items for the instance in segment 1
			// or for shared instance 0.
			case MenuItems:
			case MenuItemsSubMenu:
			case MenuItemsSliding:
				// Table
				qb.setTables("MenuItems");
				// Base query
				sb.append("Active = 1 AND (InstanceID = 0 OR InstanceID = ");
				sb.append(uri.getPathSegments().get(1));
				sb.append(")");

				// A submenu lists the children of the parent menu ID in segment 3.
				if (uriCode == UriCode.MenuItemsSubMenu)
				{
					// Assume its a submenu
					sb.append(" AND ParentMenuItemID = ");
					// The segment text goes into the clause without quoting or escaping.
					sb.append(uri.getPathSegments().get(3));				
				} else if (uriCode == UriCode.MenuItems || uriCode == UriCode.MenuItemsSliding) {

					// Now assume top level items
					sb.append(" AND (ParentMenuItemID = 0 OR ParentMenuItemID = '')");
				} else if (uriCode == UriCode.MenuItemsSliding) {
					// Exclude sliding menu items that have a parent menu item
					sb.append(" AND NOT (Type == 12 AND (ParentMenuItemID <> 0 AND ParentMenuItemID <> ''))");
				}

				// Finalize Query
				qb.appendWhere(sb.toString());
				break;
			case CellButtonFormat:
				qb.setTables("CellButtonFormat");
				break;
			case CellLineFormat:
				qb.setTables("CellLineFormat");
				break;
			// Segments 2 and 4 hold the parent ID and type, the same positions that delete and
			// update read for this code.
			case UserData:
				qb.setTables("UserData");
				// Build 'where' section
				sb = new StringBuilder();
				sb.append("ParentID = ");
				sb.append(uri.getPathSegments().get(2));
				sb.append(" AND ParentType = ");
				sb.append(uri.getPathSegments().get(4));
				qb.appendWhere(sb.toString());
				break;
			case Note:
				qb.setTables("Notes");
				// Build 'where' section
				sb = new StringBuilder();
				sb.append("ParentType = ");
				// parseInt makes a non-numeric parent type fail here with NumberFormatException
				// before any SQL runs; the parent ID from segment 3 is not checked this way.
				sb.append(Integer.parseInt(uri.getPathSegments().get(1)));
				sb.append(" AND ParentID = ");
				sb.append(uri.getPathSegments().get(3));
				qb.appendWhere(sb.toString());
				break;
			case PushMessageTopics:
				qb.setTables("PushMessageTopics");
				break;
			// A beacon with its group and images, found by the identifier in segment 1. The image
			// join has no IsDefault check, so a beacon with several images returns several rows.
			case Beacon:
				sb.append("Beacons LEFT JOIN BeaconGroups on Beacons.BeaconGroupId = BeaconGroups._id");
				sb.append(" LEFT JOIN ImageAssociations on Beacons._id = ImageAssociations.parentid");
				sb.append(" AND ImageAssociations.parenttype = ");
				sb.append(DataType.Beacon);
				sb.append(" LEFT JOIN Images on ImageAssociations.ImageId = Images._id");
				qb.setTables(sb.toString());

				sb = new StringBuilder();
				// The identifier is compared without quotes, so it has to be a value that SQL
				// reads as a literal on its own.
				sb.append("Beacons.Identifier = " + uri.getPathSegments().get(1));
				qb.appendWhere(sb.toString());
				break;
			case BeaconTimes:
				sb.append("Beacons JOIN TimeAssociations on Beacons._id = TimeAssociations.ParentID");
				sb.append(" AND TimeAssociations.ParentType = ");
				sb.append(DataType.Beacon);
				sb.append(" JOIN Times on TimeAssociations.TimeID = Times._id");
				qb.setTables(sb.toString());

				sb = new StringBuilder();
				sb.append("Beacons.Identifier = " + uri.getPathSegments().get(1));
				qb.appendWhere(sb.toString());
				break;
			// Segment 1 is the beacon ID, segment 3 the exclusive lower bound for CreatedAt, and
			// segment 5 the log type.
			case BeaconLogs:
				sb.append("BeaconId = ");
				sb.append(uri.getPathSegments().get(1));
				sb.append(" and CreatedAt > ");
				sb.append(uri.getPathSegments().get(3));
				sb.append(" and LogType = ");
				sb.append(uri.getPathSegments().get(5));

				qb.setTables("BeaconLogs");
				// The StringBuilder is passed straight in, since appendWhere accepts any
				// CharSequence.
				qb.appendWhere(sb);
				break;
			case BeaconLogsGroups:
				// A subquery joins logs to beacons as lb, and its result is joined to groups as g,
				// so the filter can select by group ID.
				qb.setTables("(select * from BeaconLogs l Join Beacons b on l.BeaconId=b._id) lb Join BeaconGroups g on lb.BeaconGroupId = g._id");
				// Build 'where' section
				sb = new StringBuilder();
				sb.append("g._id = ");
				sb.append(uri.getPathSegments().get(1));
				sb.append(" and lb.CreatedAt > ");
				sb.append(uri.getPathSegments().get(3));
				sb.append(" and lb.LogType = ");
				sb.append(uri.getPathSegments().get(5));

				qb.appendWhere(sb);
				break;
			case Weather:
				qb.setTables("WeatherItems");
				sb.append("WeatherItems.InstanceID = ");
				sb.append(uri.getPathSegments().get(1));
				qb.appendWhere(sb.toString());
				break;
			case TimeIntervals:
				qb.setTables("TimeIntervals");
				sb.append("TimeIntervals.InstanceId = ");
				sb.append(uri.getPathSegments().get(1));
				qb.appendWhere(sb.toString());
				break;
			// The file name is quoted and escaped by DatabaseUtils, so a name containing an
			// apostrophe still forms a valid string literal.
			case TiledMap:
				qb.setTables("Maps");
				sb.append("FileName = ");
				DatabaseUtils.appendEscapedSQLString(sb, uri.getPathSegments().get(1));
				qb.appendWhere(sb.toString());
				break;
			case TiledMapLayers:
				qb.setTables("MapLayers");
				sb.append("MapID = ");
				sb.append(uri.getPathSegments().get(1));
				qb.appendWhere(sb.toString());
				break;
			case TiledMapAnnotations:
				qb.setTables("MapAnnotations");
				sb.append("LayerID = ");
				sb.append(uri.getPathSegments().get(1));
				qb.appendWhere(sb.toString());
				break;
			case TiledMapFlags:
				qb.setTables("MapPins");
				sb.append("MapID = ");
				sb.append(uri.getPathSegments().get(1));
				qb.appendWhere(sb.toString());
				break;
			// Finds annotations on the map in segment 1 whose name contains the text from segment
			// 3, case as the LIKE operator treats it.
			case TiledMapSearch:
				// Build Tables
				sb.append("MapAnnotations");
				sb.append(" JOIN MapLayers ON MapAnnotations.LayerID = MapLayers._id");
				sb.append(" JOIN Maps ON MapLayers.MapID = Maps._id");
				qb.setTables(sb.toString());

				// Get the searchStr seg and clean it
				String searchStr = uri.getPathSegments().get(3);
				// sqlEscapeString doubles each single quote and wraps the text in quotes. Trimming
				// happens first, so surrounding spaces are not searched for.
				searchStr = DatabaseUtils.sqlEscapeString(searchStr.trim());
				// Trim off the quotes
				searchStr = (String) searchStr.subSequence(1, searchStr.length() - 1);

				// Worked example: " O'Hare " is trimmed to O'Hare, escaped to 'O''Hare', then
				// stripped of its outer quotes to O''Hare, giving LIKE '%O''Hare%'. LIKE wildcards
				// typed by the user, such as % and _, still act as wildcards.
				sb = new StringBuilder();
				sb.append("Maps._id = ");
				sb.append(uri.getPathSegments().get(1));
				sb.append(" AND MapAnnotations.Name LIKE '%");
				sb.append(searchStr);
				sb.append("%'");
				qb.appendWhere(sb.toString());
				break;
			// Times for one parent: segment 3 is the parent ID and segment 5 the parent type, and
			// the aliases T and TA must be used in any projection or sort.
			case Times:
				// Build Tables
				sb.append("Times T  JOIN TimeAssociations TA ON T._id = TA.TimeId");
				qb.setTables(sb.toString());

				sb = new StringBuilder();
				sb.append("TA.ParentId = ");
				sb.append(uri.getPathSegments().get(3));
				sb.append(" AND TA.ParentType = ");
				sb.append(uri.getPathSegments().get(5));
				qb.appendWhere(sb.toString());
				break;
			// Both timespan codes read the instance ID from segment 1, the event type index from
			// segment 4 and the interval ID from segment 6; the parent variant adds segments 7 and
			// 9.
			case TimespanForParent:
			case Timespan:
				String instanceId = uri.getPathSegments().get(1);
				dataTypeIndex = Integer.valueOf(uri.getPathSegments().get(4));
				String timeIntervalID = uri.getPathSegments().get(6);
				// Build Tables
				sb.append("TimeIntervals TI LEFT JOIN Times T ON T.StartDate >= TI.StartDate AND T.StartDate < TI.EndDate ");
				sb.append("LEFT JOIN TimeAssociations TA ON TA.TimeID = T._id ");
				sb.append("LEFT JOIN Events E ON TA.ParentType = ");
				sb.append(DataType.Event);
				sb.append(" AND TA.ParentID = E._id ");
				// Join Locations to ensure only times with a location are returned, and join instances so we can make sure the location belongs to the instance
				sb.append("JOIN Locations ON Locations._id = E.LocationID ");
				// Only the locations join is inner; the instance join stays left, and the where
				// clause below accepts rows without an instance.
				sb.append("LEFT JOIN Instances ON Locations.InstanceId = Instances._id ");
				// Data Type checks
				if (hasFlag(DataType.Event, dataTypeIndex, OptionSettingsFlags.UseItemInfo))
				{
					// These inner joins keep only events that have a participating item when item
					// info is on for this index.
					sb.append(" JOIN Participants ON E._id = Participants.EventID JOIN Items ON Participants.ItemID = Items._id");
				}

				// User Data
				sb.append(" LEFT JOIN UserData ON TA._id = UserData.ParentId AND UserData.ParentType = ");
				// User data keys on the time association, so each row carries the data for that
				// one occurrence.
				sb.append(DataType.Event.toInt());

				// Parent Type checks
				if (uriCode == UriCode.TimespanForParent)
				{
					// The parent joins are built for events, from the parent type in segment 7;
					// the parent ID in segment 9 is used only in the where clause.
					parentType = DataType.fromInt(Integer.valueOf(uri.getPathSegments().get(7)));
					parentId = Integer.valueOf(uri.getPathSegments().get(9));
					sb.append(SeedUtils.getJoinStringForListQueriesWithParent(DataType.Event, parentType));
				}
				qb.setTables(sb.toString());

				sb = new StringBuilder();
				// Make sure we are only querying for the given instance
				sb.append("(Instances._id IS NULL OR (Instances.Active=1 AND Instances._id = ");
				sb.append(instanceId);
				sb.append("))");

				// As in the list case, an index of 0 applies no index filter.
				if (dataTypeIndex > 0)
				{
					sb.append(" AND E.DataTypeIndex = ");
					sb.append(dataTypeIndex);
				}

				// The interval ID from segment 6 is appended last for the base clause, so the
				// parent clause that follows comes straight after it.
				sb.append(" AND TI._id = ");
				sb.append(timeIntervalID);

				if (uriCode == UriCode.TimespanForParent){

					// The helper's clause is appended with no connector of its own, directly after
					// the interval test.
					sb.append(SeedUtils.getWhereClauseForListQueriesWithParent(DataType.Event, parentType, parentId));

				}
				qb.appendWhere(sb.toString());

				break;
			// Every code not handled above, including codes used only for writes, is rejected here
			// for queries.
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
			}

			// The caller's selection and arguments are combined with the builder's where clause,
			// and groupBy is set only by the game-type and scavenger-hunt cases.
			c = qb.query(db, projection, selection, selectionArgs, groupBy, null, sortOrder);
		}

		// make sure that potential listeners are getting notified
		if (c != null) {
			// Registering the query URI lets the insert, delete and update notifications below
			// refresh this cursor.
			c.setNotificationUri(getContext().getContentResolver(), uri); 
		}
		return c;
	}

	@Override
	public String getType(Uri uri) {
		// Collection codes report cursor.dir types and single-row codes report cursor.item types;
		// codes without a case throw IllegalArgumentException.
		switch (UriCode.fromInt(mURIMatcher.match(uri))) {
		case Ads:
			return "vnd.android.cursor.dir/vnd.seedlabs.ad";
		case CellButtonFormat:
			return "vnd.android.cursor.dir/vnd.seedlabs.cellbuttonformat";
		case CellLineFormat:
			return "vnd.android.cursor.dir/vnd.seedlabs.celllineformat";
		case DataTypeList:
		case DataTypeListForParent:
			// Save off the dataType ID
			DataType dataType = DataType.fromInt(Integer.valueOf(uri.getPathSegments().get(3)));
			// The list codes read the data type from segment 3, the same position query uses, and
			// return a type per data type.
			switch (dataType) {
			case Event:
				return "vnd.android.cursor.dir/vnd.seedlabs.event";
			case List:
				return "vnd.android.cursor.dir/vnd.seedlabs.list";
			case Sponsor:
				return "vnd.android.cursor.dir/vnd.seedlabs.sponsor";
			case Vendor:
				return "vnd.android.cursor.dir/vnd.seedlabs.vendor";
			case VendorItem:
				return "vnd.android.cursor.dir/vnd.seedlabs.vendoritem";
			case Item:
				return "vnd.android.cursor.dir/vnd.seedlabs.item";
			case SubItem:
				return "vnd.android.cursor.dir/vnd.seedlabs.subitem";
			// Any other data type falls back to the ad collection type.
			default:
				return "vnd.android.cursor.dir/vnd.seedlabs.ad";
			}
		case Event:
			return "vnd.android.cursor.item/vnd.seedlabs.event";
		case Instances:
			return "vnd.android.cursor.dir/vnd.seedlabs.instance";
		case Item:
			return "vnd.android.cursor.item/vnd.seedlabs.item";
		case Sponsor:
			return "vnd.android.cursor.item/vnd.seedlabs.sponsor";
		case Vendor:
			return "vnd.android.cursor.item/vnd.seedlabs.vendor";
		case VendorItem:
			return "vnd.android.cursor.item/vnd.seedlabs.vendoritem";
		case SubItem:
			return "vnd.android.cursor.item/vnd.seedlabs.subitem";
		case MenuItems:
		case MenuItemsSubMenu:
		case MenuItemsSliding:
			return "vnd.android.cursor.dir/vnd.seedlabs.menuitem";
		case Feeds:
			return "vnd.android.cursor.dir/vnd.seedlabs.feed";
		case Stories:
			return "vnd.android.cursor.dir/vnd.seedlabs.story";
		case Story:
			return "vnd.android.cursor.item/vnd.seedlabs.story";
		case Locations:
			return "vnd.android.cursor.dir/vnd.seedlabs.location";
		case PushMessageTopics:
			return "vnd.android.cursor.dir/vnd.seedlabs.pushtopic";
		case ScavengerList:
			return "vnd.android.cursor.item/vnd.seedlabs.scavenger";
		// This includes DataTypeListEmbedded and every timespan, beacon and map code.
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	/**
	 * Inserts one row into the table chosen by URI code and returns the URI with the new row ID
	 * appended, notifying observers of that URI. Failure raises SQLException instead of returning
	 * null.
	 */
	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {

		// values.toString() here means a null values argument fails before any database work.
		LOGV(TAG, "insert(uri=" + uri + ", values=" + values.toString() + ")");

		Uri resultUri = null;
		// Match URI
		UriCode uriCode = UriCode.fromInt(mURIMatcher.match(uri));

		// Table name
		String tableName = "Ads";

		// Selected skin DB name
		String DBName = SeedPreferences.getSelectedSkin(this.getContext());

		// Same skin and file-name check as query, so writes always go to the database the selected
		// skin names.
		Boolean embedded = false;

		if (!DBName.equals(EventApplication.getClientEventID()))
			embedded = true;

		String currentDBName;
		// Same file-name rule as query: abc_3.sqlite for a versioned client skin, otherwise
		// abc.sqlite.
		if(embedded || EventApplication.getDatabaseVersion(this.getContext()) == DBHelper.NO_VERSION)
			currentDBName = String.format("%1$s.sqlite", DBName);
		else
			currentDBName = String.format("%1$s_%2$s.sqlite", DBName, EventApplication.getDatabaseVersion(this.getContext()));

		// If its not the same switch the database
		if (!mOpenHelper.getDBName().equalsIgnoreCase(currentDBName)) 
		{
			// The old helper is closed before being replaced, so a database handle taken from it
			// earlier is no longer usable.
			mOpenHelper.close();
			if (embedded)
				mOpenHelper = new DBHelper(this.getContext(), DBName);
			else
				mOpenHelper = new DBHelper(this.getContext(), DBName, EventApplication.getDatabaseVersion(this.getContext()));
		}

		// Get the database and run the query
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();

		// db.insert returns -1 when the row cannot be inserted, which the check below turns into
		// an exception.
		long rowID;
		// Run query here
		switch (uriCode) {
		case Ads:
			tableName = "Ads";
			rowID = db.insert(tableName, null, values);
			break;
		case Note:
			tableName = "Notes";
			rowID = db.insert(tableName, null, values);
			break;
		case UserData:
			tableName = "UserData";
			rowID = db.insert(tableName, null, values);
			break;
		case Weather:
			tableName = "WeatherItems";
			rowID = db.insert(tableName, null, values);
			break;
		// A scavenger-item URI writes to a completion table rather than to the items table, while
		// the list URI inserts items.
		case ScavengerItem:
			tableName = "ScavCompletes";
			rowID = db.insert(tableName, null, values);
			break;
		case Story:
			tableName = "StoryCache";
			rowID = db.insert(tableName, null, values);
			break;
		case ScavengerList:
			tableName = "ScavengerItems";
			rowID = db.insert(tableName, null, values);
			break;
		case BeaconLogs:
			tableName = "BeaconLogs";
			rowID = db.insert(tableName, null, values);
			break;		
		case TiledMapFlags:
			tableName = "MapPins";
			rowID = db.insert(tableName, null, values);
			break;
		case UserDataTotals:
			tableName = "UserDataTotals";
			rowID = db.insert(tableName, null, values);
			break;
		case Vendor:
			tableName = "Vendors";
			rowID = db.insert(tableName, null, values);
			break;
		// Any other URI code inserts into Ads, the initial table name, instead of being rejected
		// as delete and update do.
		default:
			rowID = db.insert(tableName, null, values);
			break;
		}

		// For example, an insert through an ads URI that gets row ID 12 returns that URI with /12
		// appended and notifies it; observers of the ads URI hear it too, because it sits under
		// that URI.
		if (rowID >= 0) {
			resultUri = ContentUris.withAppendedId(uri, rowID);
			getContext().getContentResolver().notifyChange(resultUri, null);
			return resultUri;
		}

		// Reached only when rowID is -1, after nothing has been notified.
		throw new SQLException("Failed to insert row into " + uri);
	}

	/**
	 * Deletes rows matching the caller's selection from the table the URI code picks and returns
	 * the count. The UserData code also scopes the delete to the parent named in the URI, and
	 * unknown codes throw.
	 */
	@Override
	public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
		LOGV(TAG, "delete(uri=" + uri + ")");

		// Match URI
		UriCode uriCode = UriCode.fromInt(mURIMatcher.match(uri));

		// number of row affected
		int affected = 0;

		// Table name
		String tableName = "Ads";

		// Selected skin DB name
		String DBName = SeedPreferences.getSelectedSkin(this.getContext());

		Boolean embedded = false;

		if (!DBName.equals(EventApplication.getClientEventID()))
			embedded = true;

		String currentDBName;
		if(embedded || EventApplication.getDatabaseVersion(this.getContext()) == DBHelper.NO_VERSION)
			currentDBName = String.format("%1$s.sqlite", DBName);
		else
			currentDBName = String.format("%1$s_%2$s.sqlite", DBName, EventApplication.getDatabaseVersion(this.getContext()));

		// If its not the same switch the database
		if (!mOpenHelper.getDBName().equalsIgnoreCase(currentDBName)) 
		{
			mOpenHelper.close();
			if (embedded)
				mOpenHelper = new DBHelper(this.getContext(), DBName);
			else
				mOpenHelper = new DBHelper(this.getContext(), DBName, EventApplication.getDatabaseVersion(this.getContext()));
		}

		// Get the database and run the query
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();

		// delete the record
		switch (uriCode) {
		// The caller's selection is passed through unchanged, so a null selection deletes every
		// note.
		case Note:
			tableName = "Notes";
			affected = db.delete(tableName, selection, selectionArgs);
			break;
		case UserData:
			tableName = "UserData";
			// Parent scoping is built the same way as in update.
			StringBuilder sb = new StringBuilder();		
			// Add the selection
			if (!TextUtils.isEmpty(selection))
			{
				sb.append("(");
				sb.append(selection);
				sb.append(") AND ");
			}
			// Build 'where' section
			sb.append("(");
			sb.append("ParentID = ");
			sb.append(uri.getPathSegments().get(2));
			sb.append(" AND ParentType = ");
			sb.append(uri.getPathSegments().get(4));
			sb.append(")");
			// For example, selection "Rating > ?" with parent ID 5 and type 3 gives (Rating > ?)
			// AND (ParentID = 5 AND ParentType = 3). The added part has no placeholders, so
			// selectionArgs still line up with the caller's selection.
			affected = db.delete(tableName, sb.toString(), selectionArgs);
			break;
		case ScavengerList:
			tableName = "ScavengerItems";
			affected = db.delete(tableName, selection, selectionArgs);
			break;
		case Story:
			tableName = "StoryCache";
			affected = db.delete(tableName, selection, selectionArgs);
			break;
		case Weather:
			tableName = "WeatherItems";
			affected = db.delete(tableName, selection, selectionArgs);
			break;
		case TiledMapFlags:
			tableName = "MapPins";
			affected = db.delete(tableName, selection, selectionArgs);
			break;
		case UserDataTotals:
			tableName = "UserDataTotals";
			affected = db.delete(tableName, selection, selectionArgs);
			break;
		// Delete accepts only the codes listed above; any other URI throws before anything is
		// removed.
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// Observers are notified even when no rows were deleted.
		getContext().getContentResolver().notifyChange(uri, null);
		return affected;
	}

	/**
	 * Updates rows for the URI code and returns the affected count. Most codes pass the caller's
	 * selection through, UserData, TiledMapLayers and Asset scope it to IDs from the URI, and Sql
	 * runs a raw statement without notifying anyone.
	 */
	@Override
	public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		LOGV(TAG, "update(uri=" + uri + ", values=" + values.toString() + ")");

		// number rows affected
		int affected = 0;

		// Match URI
		UriCode uriCode = UriCode.fromInt(mURIMatcher.match(uri));

		// Table name
		String tableName = "Ads";

		// Flag for notification
		boolean notify = true;

		// Selected skin DB name
		String DBName = SeedPreferences.getSelectedSkin(this.getContext());

		Boolean embedded = false;

		if (!DBName.equals(EventApplication.getClientEventID()))
			embedded = true;

		String currentDBName;
		if(embedded || EventApplication.getDatabaseVersion(this.getContext()) == DBHelper.NO_VERSION)
			currentDBName = String.format("%1$s.sqlite", DBName);
		else
			currentDBName = String.format("%1$s_%2$s.sqlite", DBName, EventApplication.getDatabaseVersion(this.getContext()));

		// If its not the same switch the database
		if (!mOpenHelper.getDBName().equalsIgnoreCase(currentDBName)) 
		{
			mOpenHelper.close();
			if (embedded)
				mOpenHelper = new DBHelper(this.getContext(), DBName);
			else
				mOpenHelper = new DBHelper(this.getContext(), DBName, EventApplication.getDatabaseVersion(this.getContext()));
		}

		// Get the database and run the query
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();

		// update the record
		switch (uriCode) {
		// The selection goes through unchanged, so with a null selection every note row is
		// updated.
		case Note:
			tableName = "Notes";
			affected = db.update(tableName, values, selection, selectionArgs);
			break;
		// Uses the same parent scoping as delete, with segment 2 as the parent ID and segment 4 as
		// the parent type.
		case UserData:
			tableName = "UserData";
			StringBuilder sb = new StringBuilder();       
			// Add the selection
			if (!TextUtils.isEmpty(selection))
			{
				sb.append("(");
				sb.append(selection);
				sb.append(") AND ");
			}
			// Build 'where' section
			sb.append("(");
			sb.append("ParentID = ");
			sb.append(uri.getPathSegments().get(2));
			sb.append(" AND ParentType = ");
			sb.append(uri.getPathSegments().get(4));
			sb.append(")");
			affected = db.update(tableName, values, sb.toString(), selectionArgs);
			break;
		case TiledMapFlags:
			tableName = "MapPins";
			affected = db.update(tableName, values, selection, selectionArgs);
			break;
		case TiledMapLayers:
			tableName = "MapLayers";
			// Segment 1 is the layer ID. The caller's selection, if any, is added inside
			// parentheses, so selection "Visible = ?" gives _id = 4 AND (Visible = ?).
			affected = db.update(tableName, values, "_id = " + uri.getPathSegments().get(1) + (!StringUtils.isNullOrEmpty(selection) ? (" AND (" + selection + ")") : ""), selectionArgs);
			break;
		case ScavengerItem:
			tableName = "ScavengerItems";
			affected = db.update(tableName, values, selection, selectionArgs);
			break;
		case UserDataTotals:
			tableName = "UserDataTotals";
			affected = db.update(tableName, values, selection, selectionArgs);
			break;
		// Runs a raw statement that is not bound to any table, so no URI is notified for it.
		case Sql:
			// Reset
			affected = 0;
			notify = false;
			// The SQL statement is passed in the "sql" value
			try {
				// The statement is read from the "sql" key of values, and selection and
				// selectionArgs are ignored.
				db.execSQL(values.getAsString("sql"));
				// A count of 1 only signals that the statement ran without throwing; it is not a
				// count of changed rows.
				affected = 1;
			} catch (Exception e) {
				// A failed statement is logged and reported as 0 rather than thrown, so callers
				// must check the returned count.
				Log.w(TAG, e);
			}
			break;
		case Asset:
			tableName = "Assets";
			// Like the map-layer case: the asset ID from segment 1, plus the caller's selection
			// inside parentheses when it is not empty.
			affected = db.update(tableName, values,  "_id = " + uri.getPathSegments().get(1) + (!StringUtils.isNullOrEmpty(selection) ? (" AND (" + selection + ")") : ""), selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// Every code except Sql notifies the URI, even when nothing changed.
		if (notify) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return affected;
	}

	/**
	 * Runs all operations inside one transaction on the selected skin's database and returns their
	 * results in order. Each operation calls back into this provider's own insert, update or
	 * delete, which re-enter the synchronized lock on the same thread and get the same writable
	 * database from the helper, so they share the transaction.
	 */
	@Override
	public synchronized ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)throws OperationApplicationException {
		// Selected skin DB name
		String DBName = SeedPreferences.getSelectedSkin(this.getContext());

		Boolean embedded = false;

		if (!DBName.equals(EventApplication.getClientEventID()))
			embedded = true;

		String currentDBName;
		if(embedded || EventApplication.getDatabaseVersion(this.getContext()) == DBHelper.NO_VERSION)
			currentDBName = String.format("%1$s.sqlite", DBName);
		else
			currentDBName = String.format("%1$s_%2$s.sqlite", DBName, EventApplication.getDatabaseVersion(this.getContext()));

		// If its not the same switch the database
		if (!mOpenHelper.getDBName().equalsIgnoreCase(currentDBName)) 
		{
			mOpenHelper.close();
			if (embedded)
				mOpenHelper = new DBHelper(this.getContext(), DBName);
			else
				mOpenHelper = new DBHelper(this.getContext(), DBName, EventApplication.getDatabaseVersion(this.getContext()));
		}

		// Get writable DB
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();

		// The transaction must start before the first operation so that every write from the loop
		// joins it.
		db.beginTransaction();
		//Create result set
		ContentProviderResult[] results;
		try {
			final int numOperations = operations.size();
			// The results array is passed to each operation, so later operations can refer back to
			// results of earlier ones by index.
			results = new ContentProviderResult[numOperations];
			for (int i = 0; i < numOperations; i++) {
				try{
					// Each result is stored before the next operation runs, which is what makes
					// those back references work.
					results[i] = operations.get(i).apply(this, results, i);
				}catch(Exception ex){
					// A failed operation fails the batch: nothing of it is committed
					throw new OperationApplicationException(ex.getMessage(), ex);
				}
			}
			// Reached only if every operation succeeded; without this call the endTransaction
			// below rolls everything back.
			db.setTransactionSuccessful();
		} finally {
			// Runs on both success and failure, committing or rolling back and ending the
			// transaction.
			db.endTransaction();
		}
		// On success there is one result per operation, in the same order as the input list.
		return results;
	}
}
