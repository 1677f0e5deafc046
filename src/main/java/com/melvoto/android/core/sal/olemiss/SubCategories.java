/*
 * Describes one sub category read from JSON, with read-only getters for its display title, sort
 * order, codes, feed and stats values.
 */
package com.melvoto.android.core.sal.olemiss;

/**
 * JSON model of a sub category.
 */
public class SubCategories {
    /**
     * Flags such as enabled and isApi are ints rather than booleans, so callers compare them
     * against numbers.
     */
    private int enabled;

    private String displayTitle;

    private int sortOrder;

    private String categoryCode;

    private String stringId;

    private String contentValue;

    /**
     * Defaults to 1. The class has an implicit no-argument constructor, so Gson runs this
     * initializer and the value stays 1 when the key is absent.
     */
    private int isApi =1;

    private String feedName;

    private String playerStats;

    public int getEnabled ()
    {
        return enabled;
    }

    public String getDisplayTitle ()
    {
        return displayTitle;
    }

    public int getSortOrder ()
    {
        return sortOrder;
    }

    public String getCategoryCode ()
    {
        return categoryCode;
    }

    public String getStringId() {
        return stringId;
    }

    public String getContentValue() {
        return contentValue;
    }

    public int getIsApi() {
        return isApi;
    }

    public String getFeedName() {
        return feedName;
    }

    public String getPlayerStats() {
        return playerStats;
    }

    @Override
    public String toString()
    {
        // Prints only the first four fields; stringId, contentValue, isApi, feedName and
        // playerStats do not appear in the output.
        return "ClassPojo [enabled = "+enabled+", displayTitle = "+displayTitle+", sortOrder = "+sortOrder+", categoryCode = "+categoryCode+"]";
    }

}
