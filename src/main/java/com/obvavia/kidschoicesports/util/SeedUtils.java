package com.obvavia.kidschoicesports.util;

import android.content.Context;

import com.obvavia.kidschoicesports.enums.DataType;
import com.obvavia.kidschoicesports.enums.ListHeaderType;
import com.obvavia.kidschoicesports.enums.OptionSettingsFlags;

/**
 * Table names and the join/where pieces of the list queries, and pixel scaling.
 */
public class SeedUtils {
	// Skin art is drawn for this screen density (xhdpi)
	private static final float SKIN_DENSITY = 2f;

	/**
	 * These names go into the SQL unquoted. Types not listed give the empty string.
	 */
	public static String getTableNameForDataType(DataType dataType) {
		switch (dataType) {
			case Event:
				return "Events";
			case Item:
				return "Items";
			case SubItem:
				return "SubItems";
			case Vendor:
				return "Vendors";
			case VendorItem:
				return "VendorItems";
			case Sponsor:
				return "Sponsors";
			case List:
				return "Lists";
			case Location:
				return "Locations";
			default:
				return "";
		}
	}

	/**
	 * The table holding the name and description of a type's records: Items for events that use item info.
	 */
	public static String getInfoTableNameForDataType(DataType dataType, int index) {
		// The UseItemInfo flag is read from the event list settings at this index.
		if (dataType == DataType.Event && SeedPreferences.hasFlag(dataType, index, OptionSettingsFlags.UseItemInfo)) {
			return getTableNameForDataType(DataType.Item);
		}
		return getTableNameForDataType(dataType);
	}

	/**
	 * Joins the Locations and Instances of a type's records: events through their location (only
	 * events with a location), the others through their own InstanceID and LocationID.
	 */
	public static String getJoinStringForInstanceTable(DataType dataType) {
		String table = getTableNameForDataType(dataType);
		if (dataType == DataType.Event) {
			// An inner JOIN drops events with no location. The instance comes from the location,
			// not from the event.
			return " JOIN Locations ON Events.LocationID = Locations._id LEFT JOIN Instances ON Locations.InstanceID = Instances._id";
		}
		// For example, Vendor gives " LEFT JOIN Locations ON Vendors.LocationID = Locations._id
		// LEFT JOIN Instances ON Vendors.InstanceID = Instances._id". LEFT keeps records that lack
		// either.
		return String.format(" LEFT JOIN Locations ON %1$s.LocationID = Locations._id LEFT JOIN Instances ON %1$s.InstanceID = Instances._id", table);
	}

	/**
	 * The join that gives the list its "Header" column. Categories: the names of the record's tags
	 * (of all instances or the given one); a record with several tags is listed under each.
	 */
	public static String getJoinStringForHeaderData(ListHeaderType headerType, DataType dataType, String tableName, int instanceID) {
		if (headerType != ListHeaderType.Categories) {
			// Other header types add no join, so the query has no Header column from here.
			return "";
		}
		// The LEFT JOIN keeps records with no tags; their Header is null.
		StringBuilder sb = new StringBuilder(" LEFT JOIN (SELECT TagAssociations.ParentID AS HeaderParentID, Tags.Name AS Header");
		sb.append(" FROM TagAssociations JOIN Tags ON TagAssociations.TagID = Tags._id WHERE TagAssociations.ParentType = ");
		sb.append(dataType.toInt());
		// Tags with InstanceID 0 are listed for every instance.
		sb.append(" AND (Tags.InstanceID = 0 OR Tags.InstanceID = ");
		sb.append(instanceID);
		sb.append(")) AS Headers ON Headers.HeaderParentID = ");
		sb.append(tableName);
		sb.append("._id");
		return sb.toString();
	}

	/**
	 * The join that links a list's records to their parent: events and items through Participants.
	 * Records other than events also get their Locations (the location filter's column), which
	 * events have from the instance join.
	 */
	public static String getJoinStringForListQueriesWithParent(DataType dataType, DataType parentType) {
		if (dataType == DataType.Event) {
			// The alias ParentLink must match the columns that
			// getWhereClauseForListQueriesWithParent filters on.
			return parentType == DataType.Item ? " JOIN Participants AS ParentLink ON Events._id = ParentLink.EventID" : "";
		}
		String locations = String.format(" LEFT JOIN Locations ON %1$s.LocationID = Locations._id", getTableNameForDataType(dataType));
		if (dataType == DataType.Item && parentType == DataType.Event) {
			return " JOIN Participants AS ParentLink ON Items._id = ParentLink.ItemID" + locations;
		}
		return locations;
	}

	/**
	 * The where clause that keeps a list's records of one parent: events of an item or location,
	 * items of an event, sub items of an item, vendor items of a vendor.
	 */
	public static String getWhereClauseForListQueriesWithParent(DataType dataType, DataType parentType, int parentId) {
		String column;
		if (dataType == DataType.Event && parentType == DataType.Item) {
			column = "ParentLink.ItemID";
		} else if (dataType == DataType.Item && parentType == DataType.Event) {
			column = "ParentLink.EventID";
		} else if (dataType == DataType.Event && parentType == DataType.Location) {
			column = "Events.LocationID";
		} else if (dataType == DataType.SubItem && parentType == DataType.Item) {
			column = "SubItems.ItemID";
		} else if (dataType == DataType.VendorItem && parentType == DataType.Vendor) {
			column = "VendorItems.VendorID";
		} else {
			// Callers must accept an empty clause for pairs not listed.
			return "";
		}
		// For example, sub items of item 7 give "SubItems.ItemID = 7".
		return column + " = " + parentId;
	}

	/**
	 * Density independent pixels to screen pixels.
	 */
	public static int getScaledPixels(int dips, Context context) {
		// Adding 0.5 rounds to nearest for non-negative input. For example, 3 dips at density 1.5
		// gives 4.5 + 0.5 = 5.
		return (int) (dips * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * A size measured on the skin's art to screen pixels.
	 */
	public static int getScaledSkinDimension(int pixels, Context context) {
		// For example, 100 art pixels at density 3 gives 100 * 3 / 2 + 0.5, which is 150. At
		// density 2 the size is unchanged.
		return (int) (pixels * context.getResources().getDisplayMetrics().density / SKIN_DENSITY + 0.5f);
	}
}
