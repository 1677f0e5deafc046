/*
 * Describes a sports feed list: its feed group types, planner icon and image display flags, a
 * filter and sort order shared by all categories, and an array of ScheduleCategory sections. Each
 * category can carry its own filter, sorting and four action label/state pairs. A ScheduleFilter
 * holds FilterValue choices, and each FilterValue can hold SubFilterValue refinements. The nested
 * types are non-static inner classes, so an instance can only be created with an enclosing
 * SportsFeedListConfig. No method here assigns the fields, and the getters return the stored
 * arrays and objects themselves.
 */
package com.symenix.android.sports.config;

import com.symenix.android.base.config.BaseConfig;

public class SportsFeedListConfig extends BaseConfig {

    private int[] feedGroupTypes = null;
    private boolean useAddToPlannerIcon = false;
    private boolean timeMandatoryForAddToPlanner = false;
    private boolean displayCircularImages = false;
    private boolean useDetailImageForThumbnail = false;
    private boolean useEventDataFromLocalDBForDateFilters = false;
    private ScheduleFilter commonFilter = null;
    private String commonSortOrder1 = null;
    private ScheduleCategory[] displayCategories = null;
    /**
     * Both category ids default to -1 when not configured.
     */
    private int dateCategoryId = -1;
    private int allCategoryId = -1;

    public boolean useAddToPlannerIcon() { return useAddToPlannerIcon; }

    public boolean isTimeMandatoryForAddToPlanner(){ return timeMandatoryForAddToPlanner; }

    public boolean convertImageToCircular() { return displayCircularImages; }

    public boolean detailImageUsedForThumbnail() { return useDetailImageForThumbnail; }

    /**
     * Returns the flag for building date filters from locally stored event data; it is false by
     * default.
     */
    public boolean shouldCreateDateFiltersDynamically()
    {
        return useEventDataFromLocalDBForDateFilters;
    }

    public int[] getFeedGroupTypes()
    {
        return feedGroupTypes;
    }

    public ScheduleCategory[] getDisplayCategories()
    {
        return displayCategories;
    }

    /**
     * Returns null when there are no categories or when the index is past the end, for example
     * index 3 with three categories. A negative index still reaches the array and throws
     * ArrayIndexOutOfBoundsException.
     */
    public ScheduleCategory getDisplayCategory(int index)
    {
        return (displayCategories != null && displayCategories.length > index)
                ? displayCategories[index] : null;
    }

    /**
     * Returns null, not an empty array, when the categories are missing or empty. Otherwise it
     * returns one title per category in array order, and a null element would throw
     * NullPointerException.
     */
    public String[] getDisplayCategoryTitles()
    {
        String[] displayCategoryTitles = null;

        if (displayCategories != null && displayCategories.length != 0) {
            displayCategoryTitles = new String[displayCategories.length];

            for (int i = 0; i < displayCategories.length; i++) {
                displayCategoryTitles[i] = displayCategories[i].getTitle();
            }
        }

        return displayCategoryTitles;
    }

    public ScheduleFilter getCommonFilter()
    {
        return commonFilter;
    }

    public String getCommonSortOrder1()
    {
        return commonSortOrder1;
    }

    public int getDateCategoryId()
    {
        return dateCategoryId;
    }

    public int getAllCategoryId()
    {
        return allCategoryId;
    }

    /**
     * One section of the feed: a title and type, feed group types, a database field/value pair to
     * filter on, two sort fields with their orders, a search flag, four action text/state pairs
     * defaulting to null and 0, and an optional ScheduleFilter.
     */
    public class ScheduleCategory
    {
        private String title = null;
        private String type = null;
        private int[] feedGroupType = null;
        private String filterDBField = null;
        private String filterDBFieldValue = null;
        private String sortDBField1 = null;
        private String sortOrder1 = null;
        private String sortDBField2 = null;
        private String sortOrder2 = null;
        private boolean searchEnabled = false;
        private String action1Text = null;
        private int action1State = 0;
        private String action2Text = null;
        private int action2State = 0;
        private String action3Text = null;
        private int action3State = 0;
        private String action4Text = null;
        private int action4State = 0;
        private ScheduleFilter filter = null;

        public String getTitle()
        {
            return title;
        }

        public String getType()
        {
            return type;
        }

        public int[] getFeedGroupType()
        {
            return feedGroupType;
        }

        public String getFilterDBField()
        {
            return filterDBField;
        }

        public String getFilterDBFieldValue()
        {
            return filterDBFieldValue;
        }

        public String getSortDBField1()
        {
            return sortDBField1;
        }

        public String getSortOrder1()
        {
            return sortOrder1;
        }

        public String getSortDBField2()
        {
            return sortDBField2;
        }

        public String getSortOrder2()
        {
            return sortOrder2;
        }

        public boolean isSearchEnabled()
        {
            return searchEnabled;
        }

        public String getAction1Text()
        {
            return action1Text;
        }

        public int getActionState1()
        {
            return action1State;
        }

        public String getAction2Text()
        {
            return action2Text;
        }

        public int getActionState2()
        {
            return action2State;
        }

        public String getAction3Text()
        {
            return action3Text;
        }

        public int getActionState3()
        {
            return action3State;
        }

        public String getAction4Text()
        {
            return action4Text;
        }

        public int getActionState4()
        {
            return action4State;
        }

        public ScheduleFilter getFilter()
        {
            return filter;
        }
    }

    /**
     * A filter on one database field, with a date format for date-based values and the list of
     * selectable FilterValue entries.
     */
    public class ScheduleFilter
    {
        private String type = null;
        private String dbField = null;
        private String filterDateFormat = null;
        private FilterValue[] filterValues = null;

        public String getType()
        {
            return type;
        }

        public String getDBField()
        {
            return dbField;
        }

        public String getfilterDateFormat() { return filterDateFormat; }

        public FilterValue[] getFilters()
        {
            return filterValues;
        }

        /**
         * Indexes the array directly with no null or range check, so filterValues must be non-null
         * and index must lie in [0, length).
         */
        public FilterValue getFilter(int index)
        {
            return filterValues[index];
        }

        /**
         * Follows the same rule as getDisplayCategoryTitles: null for a missing or empty array,
         * otherwise one title per filter value in order.
         */
        public String[] getFilterTitles() {
            String[] titleList = null;
            if (filterValues != null && filterValues.length != 0) {
                titleList = new String[filterValues.length];
                for (int i = 0; i < filterValues.length; i++) {
                    titleList[i] = filterValues[i].getTitle();
                }
            }
            return titleList;
        }
    }

    /**
     * One selectable filter choice: a title and value, optional sub-filters, and a timestamp that
     * can be changed.
     */
    public class FilterValue
    {
        private String title = null;
        private String value = null;
        private SubFilterValue[] subFilters = null;
        /**
         * This is the only field with a setter; it starts at 0 and neither constructor sets it.
         */
        private long timeInMillis;

        public FilterValue()
        {
            title = null;
            value = null;
            subFilters = null;
        }

        public FilterValue(String t, String v)
        {
            title = t;
            value = v;
            subFilters = null;
        }

        public String getTitle()
        {
            return title;
        }

        public String getValue()
        {
            return value;
        }

        public SubFilterValue[] getSubFilters()
        {
            return subFilters;
        }

        public long getTimeInMillis() {
            return timeInMillis;
        }

        public void setTimeInMillis(long timeInMillis) {
            this.timeInMillis = timeInMillis;
        }
    }

    /**
     * A refinement under a FilterValue: a type, a database field and up to two values.
     */
    public class SubFilterValue
    {
        private String type = null;
        private String dbField = null;
        private String value1 = null;
        private String value2 = null;

        public String getType()
        {
            return type;
        }

        public String getDBField()
        {
            return dbField;
        }

        public String getValue1()
        {
            return value1;
        }

        public String getValue2()
        {
            return value2;
        }
    }
}
