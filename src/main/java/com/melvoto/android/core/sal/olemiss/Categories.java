/*
 * Holds one category entry with display, ordering, image, notification and stream settings, plus
 * an array of SubCategories nested beneath it. Every field is private and reached through plain
 * getters and setters that store or return the value as given, with no validation or copying, so
 * arrays handed in stay shared with the caller. toString reports only a subset of the fields.
 */
package com.melvoto.android.core.sal.olemiss;

import com.symenix.android.base.interfaces.NotificationTags;

public class Categories{
    /**
     * Integer ordering key; the class never sorts by it, so ordering is up to callers.
     */
    private int  sortOrder;

    /**
     * Stored as an int rather than a boolean, as is enabled below; the class attaches no meaning
     * to particular values, so callers decide which numbers count as on.
     */
    private int  showInSideMenu;

    private int  enabled;

    private String  displayTitle;

    private String  categoryCode;

    private String  contentImageType;

    /**
     * Held by reference: setSubcategories and getSubcategories pass the same array object in and
     * out, so changes made through either are seen by both.
     */
    private SubCategories[]  subcategories;

    /**
     * Free text kept with the object; nothing in this class derives it from, or applies it to, the
     * other fields.
     */
    private String  json;

    private String  stringId;

    private String categoryImageBase;

    private String categoryImageAndroid;

    private int categoryId;

    /**
     * Selection state lives on the object itself, so every holder of the same instance sees a
     * change made through setIsSelected.
     */
    private boolean isSelected;

    private String notificationJson;

    private NotificationTags[] notificationTags;

    private String liveStreamUrl;

    public String getContentImageType() {
        return this.contentImageType;
    }

    public void setContentImageType(final String contentImageType) {
        this.contentImageType = contentImageType;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setCategoryImageBase(String categoryImageBase){
        this.categoryImageBase = categoryImageBase;
    }

    public String getCategoryImageAndroid(){
        return categoryImageAndroid;
    }

    /**
     * The argument, whatever its name, is stored in categoryImageAndroid; categoryImageBase is a
     * separate field set only by setCategoryImageBase.
     */
    public void setCategoryImageAndroid(final String featuredImageId){
        this.categoryImageAndroid  = featuredImageId;
    }

    public int getShowInSideMenu ()
    {
        return showInSideMenu;
    }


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


    public SubCategories[] getSubcategories ()
    {
        return subcategories;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public String getStringId() {
        return stringId;
    }

    public void setStringId(String stringId) {
        this.stringId = stringId;
    }

    public String getCategoryImageBase() {
        return categoryImageBase;
    }

    public void setShowInSideMenu (int showInSideMenu)
    {
        this.showInSideMenu = showInSideMenu;
    }

    public void setEnabled (int enabled)
    {
        this.enabled = enabled;
    }

    public void setDisplayTitle (String displayTitle)
    {
        this.displayTitle = displayTitle;
    }

    public void setSortOrder (int sortOrder)
    {
        this.sortOrder = sortOrder;
    }

    public void setCategoryCode (String categoryCode)
    {
        this.categoryCode = categoryCode;
    }

    public void setSubcategories (SubCategories[] subcategories)
    {
        this.subcategories = subcategories;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public String getNotificationJson() {
        return notificationJson;
    }

    public void setNotificationJson(String notificationJson) {
        this.notificationJson = notificationJson;
    }

    public NotificationTags[] getNotificationTags() {
        return notificationTags;
    }

    public void setNotificationTags(NotificationTags[] notificationTags) {
        this.notificationTags = notificationTags;
    }

    public String getLiveStreamUrl() {
        return liveStreamUrl;
    }

    public void setLiveStreamUrl(String liveStreamUrl) {
        this.liveStreamUrl = liveStreamUrl;
    }

    @Override
    public String toString()
    {
        // Arrays are concatenated directly, so subcategories prints as the array's default
        // identity text rather than its elements; contentImageType, json, both image fields,
        // categoryId, selection, notification and stream fields are left out.
        return "ClassPojo [showInSideMenu = "+showInSideMenu+", enabled = "+enabled+", displayTitle = "+displayTitle+", sortOrder = "+sortOrder+", categoryCode = "+categoryCode+", subcategories = "+subcategories+", stringId = "+stringId+"]";
    }
}
