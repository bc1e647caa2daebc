/*
 * Holds one list's filter and sort choices, stores them as JSON in preferences, and turns them
 * into SQL WHERE fragments. The settings-backed constructors either start from defaults through
 * init(null) or load the JSON saved under prefix + "SavedFilter" + instance ID. When nothing is
 * stored or parsing fails, restoring falls back to the defaults. Public fields carry the persisted
 * state, while the methods marked @JsonIgnore are kept out of the Jackson mapping. Each
 * append*Query method adds its clause to a shared StringBuilder, joining with " AND " when the
 * builder already has text, so the methods can be chained. Saving is skipped for custom filters
 * and while My Schedule is shown.
 */
package com.obvavia.kidschoicesports.models;

import android.util.Log;
import android.widget.Toast;

import com.obvavia.kidschoicesports.EventApplication;
import com.obvavia.kidschoicesports.enums.DataType;
import com.obvavia.kidschoicesports.enums.ListHeaderType;
import com.obvavia.kidschoicesports.enums.OptionSettingsFlags;
import com.obvavia.kidschoicesports.enums.UserDataTotalsType;
import com.obvavia.kidschoicesports.util.SeedPreferences;
import com.obvavia.kidschoicesports.util.SeedUtils;
import com.obvavia.kidschoicesports.util.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.ObjectWriter;

public class FilterSettingsObject {

    public List<FilterObject> selectedLocations;
    public List<FilterObject> selectedTags;
    public List<FilterObject> selectedFeeds;
    public boolean showFavoritesChecked;
    public long startDate;
    public long endDate;
    public String searchString;
    public boolean selectAllLocations;
    public boolean selectAllTags;
    public boolean selectAllFeeds;
    public Map<String, List<FilterObject>> sectionMap;
    public UserDataTotalsType userDataToSortBy;
    public boolean isDirty = false;
    public boolean isDefaultDirty = false;
    // Appended to the preference key so each instance keeps its own saved filter
    private String mInstanceIDString = "";
    /**
     * Set only through setIsShowingMySchedule; while true, saveCurrentSettingObject writes
     * nothing, so the filter stored before entering My Schedule is left in preferences.
     */
    private boolean mIsMySchedule = false;
    /**
     * Set only by the four-argument constructor; like mIsMySchedule, it stops every save.
     */
    private boolean mIsCustomFilter = false;
    /**
     * Stays null on an object built by the no-arg constructor, so saving, restoring and
     * appendTagQuery need an instance made with settings.
     */
    private SeedPreferences mSettings;
    /**
     * Assigned only by the four-argument constructor; toString uses it to choose "Bookmarks" for
     * events, and with null it falls to "Favorites".
     */
    private DataType mDataType;
    private String mSettingsPrefix;

    /**
     * Leaves every list null; Jackson uses this constructor when restoreSavedSettingsObject reads
     * the saved JSON back.
     */
    public FilterSettingsObject() {

    }

    /**
     * Starts from defaults and does not read any saved filter, even though it has the settings and
     * prefix.
     */
    public FilterSettingsObject(SeedPreferences settings, DataType dataType, String settingsPrefix, boolean isCustomFilter) {
        mSettings = settings;
        mDataType = dataType;
        mSettingsPrefix = settingsPrefix;
        mIsCustomFilter = isCustomFilter;
        init(null);
    }

    public FilterSettingsObject(SeedPreferences settings, String settingsPrefix) {
        mSettings = settings;
        mSettingsPrefix = settingsPrefix;
        restoreSavedSettingsObject();
    }

    /**
     * The ID becomes part of the preference key, e.g. instance 42 reads and writes prefix +
     * "SavedFilter42", so each instance has a separate stored filter.
     */
    public FilterSettingsObject(SeedPreferences settings, String settingsPrefix, long instanceID) {
        mSettings = settings;
        mSettingsPrefix = settingsPrefix;
        mInstanceIDString = String.valueOf(instanceID);
        restoreSavedSettingsObject();
    }

    /**
     * With null, every option is reset to "show everything". Otherwise the list references are
     * taken over from the given object, not copied. In both cases searchString becomes "", so a
     * saved search is never carried back in, and startDate, endDate and sectionMap are left
     * untouched.
     */
    private void init(FilterSettingsObject filterSettingsObject) {
        if (filterSettingsObject == null) {
            selectedLocations = new ArrayList<FilterObject>();
            selectedTags = new ArrayList<FilterObject>();
            selectedFeeds = new ArrayList<FilterObject>();
            showFavoritesChecked = false;
            searchString = "";
            selectAllLocations = true;
            selectAllTags = true;
            selectAllFeeds = true;
            userDataToSortBy = UserDataTotalsType.NONE;
            isDirty = false;
            isDefaultDirty = false;
        } else {
            selectedLocations = filterSettingsObject.selectedLocations;
            selectedTags = filterSettingsObject.selectedTags;
            selectedFeeds = filterSettingsObject.selectedFeeds;
            showFavoritesChecked = filterSettingsObject.showFavoritesChecked;
            searchString = "";
            selectAllLocations = filterSettingsObject.selectAllLocations;
            selectAllTags = filterSettingsObject.selectAllTags;
            selectAllFeeds = filterSettingsObject.selectAllFeeds;
            userDataToSortBy = filterSettingsObject.userDataToSortBy;
            isDirty = filterSettingsObject.isDirty;
            isDefaultDirty = filterSettingsObject.isDefaultDirty;
        }
    }

    @JsonIgnore
    public void saveCurrentSettingObject() {
        // My Schedule is a view of its own: the saved filter stays as it was
        if (!mIsCustomFilter && !mIsMySchedule) {
            // Jackson serializes this object's public fields and any non-ignored accessors; a new
            // mapper is built on each save.
            ObjectWriter ow = new ObjectMapper().writer().withDefaultPrettyPrinter();

            String json = null;
            try {
                json = ow.writeValueAsString(this);
            } catch (JsonGenerationException e) {
                e.printStackTrace();
            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // json stays null only when serialization threw, and then the previously stored value
            // is kept.
            if (json != null) {
                // commit() writes synchronously and must use the same key format as
                // restoreSavedSettingsObject.
                mSettings.edit().putString(mSettingsPrefix + "SavedFilter" + mInstanceIDString, json).commit();
            }
        }
    }

    @JsonIgnore
    public void restoreSavedSettingsObject() {
        // A missing key gives null, which skips parsing and leads to init(null) below.
        String json = mSettings.getString(mSettingsPrefix + "SavedFilter" + mInstanceIDString, null);
        FilterSettingsObject filterObj = null;
        if (json != null) {
            ObjectMapper mapper = new ObjectMapper();
            try {
                // Deserializes into a fresh object through the no-arg constructor; only its field
                // values are then copied into this one by init.
                filterObj = mapper.readValue(json, FilterSettingsObject.class);
            } catch (IOException e) {
                // Something happened, reset the filter object to null so it
                // will just use the default filter.
                String className = FilterSettingsObject.class.getSimpleName();
                // Jackson maps non-ignored getters and setters as JSON properties, which is why
                // the message points at @JsonIgnore.
                Log.e(className, "The following stack trace could be because of missing @JsonIgnore attributes on one or more " + className
                        + " methods.");

                e.printStackTrace();

                // And remove their bogus settings so we don't mess up later
                mSettings.edit().putString(mSettingsPrefix + "SavedFilter" + mInstanceIDString, null).commit();

                // And make sure the developer is notified.
                Toast.makeText(EventApplication.getContext(), "Error:  Filter settings not restored.  See log output.", Toast.LENGTH_LONG).show();

            }

        }
        // If we got the saved filter object, use it.  Otherwise, set a null object and the default object will be used.
        init(filterObj);
    }

    @JsonIgnore
    public void resetSettingObject() {
        // Restores the defaults and persists them, unless this is a custom filter or My Schedule
        // is active.
        init(null);
        saveCurrentSettingObject();
    }

    @JsonIgnore
    public boolean isFiltering() {
        // True when any option differs from its default, so a sort on its own also counts as
        // filtering.
        return (showFavoritesChecked || !selectAllLocations || !selectAllTags || !selectAllFeeds || userDataToSortBy != UserDataTotalsType.NONE || !StringUtils.isNullOrEmpty(searchString));
    }

    @JsonIgnore
    public boolean isOnlySorting() {
        boolean isOnlySorting = false;
        // True only when a sort is chosen and every other option is at its default, e.g. sort
        // VOTES with all locations, tags and feeds, no favorites and no search.
        if (!showFavoritesChecked && selectAllLocations && selectAllTags && selectAllFeeds && userDataToSortBy != UserDataTotalsType.NONE
                && StringUtils.isNullOrEmpty(searchString)) {
            isOnlySorting = true;
        }
        return isOnlySorting;
    }

    @JsonIgnore
    public boolean isSorting() {
        boolean isSorting = false;
        if (userDataToSortBy != UserDataTotalsType.NONE) {
            isSorting = true;
        }
        return isSorting;
    }

    @JsonIgnore
    public void setIsShowingMySchedule(boolean isShowingMySchedule) {
        // Turning My Schedule on wipes the in-memory filter down to favorites-only. Turning it off
        // only clears the flag, so the favorites-only state stays until restoreSavedSettingsObject
        // is called.
        if (isShowingMySchedule) {
            // If "My Schedule" is set, then reset the filter  and make it show only bookmarks.
            init(null);
            showFavoritesChecked = true;
        }
        mIsMySchedule = isShowingMySchedule;
    }

    @JsonIgnore
    public boolean isShowingMySchedule() {
        return mIsMySchedule;
    }

    @Override
    @JsonIgnore
    public String toString() {
        // Return the filter in a user friendly format.
        StringBuilder filterString = new StringBuilder();

        if (isFiltering()) {
            int filterCount = 0;
            // Only favorites and the select-all flags produce the "Filtering by" prefix; sort and
            // search are worded further down.
            if (showFavoritesChecked || !selectAllLocations || !selectAllTags || !selectAllFeeds) {
                filterString.append("Filtering by");
                if (showFavoritesChecked) {
                    filterCount++;
                    if (mDataType == DataType.Event) {
                        filterString.append(" Bookmarks");
                    } else {
                        filterString.append(" Favorites");
                    }
                }
                if (!selectAllLocations) {
                    // Items after the first are preceded by a comma, e.g. favorites plus
                    // restricted tags on events gives "Filtering by Bookmarks, Categories".
                    if (filterCount > 0) {
                        filterString.append(",");
                    }
                    filterCount++;
                    filterString.append(" Locations");
                }
                if (!selectAllTags) {
                    if (filterCount > 0) {
                        filterString.append(",");
                    }
                    filterCount++;
                    filterString.append(" Categories");
                }
                if (!selectAllFeeds) {
                    // When feeds are restricted and at least one is selected, the text built so
                    // far is replaced by the first selected feed's name.
                    if (!selectedFeeds.isEmpty()) {
                        filterString = new StringBuilder();
                        filterString.append(selectedFeeds.iterator().next().name);
                        filterCount++;
                    }
                }
            }

            if (userDataToSortBy != UserDataTotalsType.NONE || !StringUtils.isNullOrEmpty(searchString)) {
                if (userDataToSortBy != UserDataTotalsType.NONE) {
                    filterString.append("Sorting by");
                    if (userDataToSortBy == UserDataTotalsType.FAVORITES) {
                        filterString.append(" Favorites. ");
                    }
                    if (userDataToSortBy == UserDataTotalsType.AVERAGERATING) {
                        filterString.append(" Ratings. ");
                    }
                    if (userDataToSortBy == UserDataTotalsType.VOTES) {
                        filterString.append(" Votes.  ");
                    }
                }

                if (!StringUtils.isNullOrEmpty(searchString)) {
                    // With no filter or sort text before it, the search stands alone, e.g. search
                    // "ball" gives "Searching for ball.".
                    if (filterString.length() > 0) {
                        filterString.append(" and Searching for " + searchString + ".");
                    } else {
                        filterString.append("Searching for " + searchString + ".");
                    }
                }
            }
        }
        return filterString.toString();
    }

    @JsonIgnore
    public void setSearchString(String searchString) {
        // A null argument is stored as "", and the value is persisted at once, subject to the same
        // save conditions.
        this.searchString = searchString == null ? "" : searchString;
        saveCurrentSettingObject();
    }

    @JsonIgnore
    public String getSearchString() {
        return searchString;
    }

    @JsonIgnore
    public UserDataTotalsType getUserDataSort() {
        return userDataToSortBy;
    }

    /**
     * Appends to the existing list without clearing it and without changing selectAllLocations, so
     * the IDs affect appendLocationQuery only after setShowAllLocations(false). Null or empty
     * arrays are ignored, and only _id is filled in.
     */
    public void setLocationsByIntegerArray(int[] locations) {
        if (locations != null && locations.length > 0) {
            for (int i = 0; i < locations.length; i++) {
                FilterObject fo = new FilterObject();
                fo._id = locations[i];
                selectedLocations.add(fo);
            }
        }

    }

    public void setTagsByIntegerArray(int[] tags) {
        if (tags != null && tags.length > 0) {
            for (int i = 0; i < tags.length; i++) {
                FilterObject fo = new FilterObject();
                fo._id = tags[i];
                selectedTags.add(fo);
            }
        }

    }

    /**
     * The sort is changed in memory only; no save follows.
     */
    public void setSortTypeByInt(int sortType) {
        this.userDataToSortBy = UserDataTotalsType.fromInt(sortType);

    }

    /**
     * Changes only the in-memory flag; nothing is saved.
     */
    public void setFavoritesOnly(boolean isFavoritesOnly) {
        this.showFavoritesChecked = isFavoritesOnly;

    }

    @JsonIgnore
    public boolean isShowingFavorites() {
        return showFavoritesChecked;
    }

    @JsonIgnore
    public boolean isCustomFiltered() {
        return mIsCustomFilter;
    }

    @JsonIgnore
    public StringBuilder appendSearchQuery(StringBuilder whereClause, DataType dataType, int headerID) {
        // Whether title and description are searched is read per data type and header from the
        // option flags.
        boolean useTitle = SeedPreferences.hasFlag(dataType, headerID, OptionSettingsFlags.SearchTitle);
        boolean useDescription = SeedPreferences.hasFlag(dataType, headerID, OptionSettingsFlags.SearchDescription);
        String infoTable = SeedUtils.getInfoTableNameForDataType(dataType, headerID);
        if (!StringUtils.isNullOrEmpty(searchString)) {
            // Single quotes and backslashes are removed before the text goes inside the quoted
            // LIKE literal, e.g. "Kid's" is matched as "Kids".
            String sanitizedSearch = searchString.replace("'", "");
            sanitizedSearch = sanitizedSearch.replace("\\", "");
            if (whereClause.length() > 0) {
                whereClause.append(" AND ");
            }

            // With both flags and info table T, search "ball" appends "((T.Name LIKE '%ball%') OR
            // (T.Description LIKE '%ball%'))".
            if (useTitle && useDescription) {
                whereClause.append("((");
                whereClause.append(infoTable);
                whereClause.append(".Name LIKE '%");
                whereClause.append(sanitizedSearch);
                whereClause.append("%')");
                whereClause.append(" OR (");
                whereClause.append(infoTable);
                whereClause.append(".Description LIKE '%");
                whereClause.append(sanitizedSearch);
                whereClause.append("%'))");
            } else if (useTitle) {
                whereClause.append("(");
                whereClause.append(infoTable);
                whereClause.append(".Name LIKE '%");
                whereClause.append(sanitizedSearch);
                whereClause.append("%')");
            } else if (useDescription) {
                whereClause.append("(");
                whereClause.append(infoTable);
                whereClause.append(".Description LIKE '%");
                whereClause.append(sanitizedSearch);
                whereClause.append("%')");
            }
        }
        return whereClause;
    }

    @JsonIgnore
    public StringBuilder appendLocationQuery(StringBuilder whereClause) {
        // A clause is added only when locations are restricted and at least one is selected, e.g.
        // IDs 3 and 7 give "(Locations._id = 3 OR Locations._id = 7)".
        if (selectedLocations.size() > 0) {
            if (!selectAllLocations) {
                if (whereClause.length() > 0) {
                    whereClause.append(" AND ");
                }
                whereClause.append("(");
                for (int i = 0; i < selectedLocations.size(); i++) {
                    FilterObject item = selectedLocations.get(i);
                    if (i != 0) {
                        whereClause.append(" OR ");
                    }
                    whereClause.append("Locations._id = ");
                    whereClause.append(item._id);
                }
                whereClause.append(")");
            }
        }
        return whereClause;
    }

    @JsonIgnore
    public StringBuilder appendTagQuery(StringBuilder whereClause, DataType dataType, int headerID) {
        if (selectedTags.size() > 0) {
            if (!selectAllTags) {
                if (whereClause.length() > 0) {
                    whereClause.append(" AND ");
                }
                whereClause.append("(");
                // The list header type from settings decides the matching: category lists compare
                // the item name with Header, and all other types match tag IDs through
                // TagAssociations.
                if (ListHeaderType.getHeaderTypeFromSettings(mSettings, dataType, headerID) == ListHeaderType.Categories) {
                    // For categories, match on the list header
                    for (int i = 0; i < selectedTags.size(); i++) {
                        FilterObject item = selectedTags.get(i);
                        if (i != 0) {
                            whereClause.append(" OR ");
                        }

                        whereClause.append("Header");
                        whereClause.append(" = '");
                        // Escape quotes so names containing apostrophes stay inside the literal
                        whereClause.append(String.valueOf(item.name).replace("'", "''"));
                        whereClause.append("'");
                    }
                } else {
                    // For tags, set up the where clause to pull from the tag associations
                    whereClause.append(SeedUtils.getInfoTableNameForDataType(dataType, headerID));
                    // Selects rows of the info table whose _id is the ParentID of an association
                    // with one of the selected tags.
                    whereClause.append("._id IN (SELECT ParentID FROM TagAssociations WHERE ParentType = '");
                    // Events flagged to use item info look up associations stored under the Item
                    // type's integer code; otherwise the data type value itself is written into
                    // the string.
                    if (dataType == DataType.Event && SeedPreferences.hasFlag(DataType.Event, headerID, OptionSettingsFlags.UseItemInfo)) {
                        whereClause.append(DataType.Item.toInt());
                    } else {
                        whereClause.append(dataType);
                    }
                    whereClause.append("' AND (");

                    for (int i = 0; i < selectedTags.size(); i++) {
                        FilterObject item = selectedTags.get(i);
                        if (i != 0) {
                            whereClause.append(" OR ");
                        }

                        whereClause.append(" TagID = ");
                        whereClause.append(String.valueOf(item._id));
                    }
                    whereClause.append("))");
                }
                whereClause.append(")");
            }
        }
        return whereClause;
    }

    @JsonIgnore
    public StringBuilder appendFavoritesShowingQuery(StringBuilder whereClause) {
        if (showFavoritesChecked) {
            if (whereClause.length() > 0) {
                whereClause.append(" AND ");
            }
            // The result set being filtered must expose a Favorite column holding 1 for favorites.
            whereClause.append("Favorite = 1");
        }
        return whereClause;
    }

    /**
     * The Boolean parameter is unboxed on assignment, so passing null throws a
     * NullPointerException; this setter and the two after it do not save.
     */
    public void setShowAllLocations(Boolean showAllLocations) {
        this.selectAllLocations = showAllLocations;
    }

    public void setShowAllTags(Boolean showAllTags) {
        this.selectAllTags = showAllTags;
    }

    public void setShowAllFeeds(Boolean showAllFeeds) {
        this.selectAllFeeds = showAllFeeds;
    }
}
