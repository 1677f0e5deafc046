/*
 * Mutable tag entry with a display name, a code and a default-enabled flag, read by
 * NotificationTagGroup to build its arrays.
 */
package com.symenix.android.base.interfaces;

public class NotificationTags {
    private String tagName;
    private String tagCode;
    /**
     * Read by NotificationTagGroup to pick out the default-enabled codes.
     */
    private boolean isTagDefaultEnabled;

    public NotificationTags() {
        tagName = null;
        tagCode = null;
        isTagDefaultEnabled = false;
    }

    /**
     * Leaves the flag at its field default, false, so the tag starts out not default-enabled.
     */
    public NotificationTags(String title, String code){
        tagName = title;
        tagCode = code;
    }

    public NotificationTags(String title, String code, boolean isDefaultEnabled){
        tagName = title;
        tagCode = code;
        this.isTagDefaultEnabled = isDefaultEnabled;
    }

    public String getTagCode() {
        return tagCode;
    }

    public void setTagCode(String tagCode) {
        this.tagCode = tagCode;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public boolean isTagDefaultEnabled() {
        return isTagDefaultEnabled;
    }

    public void setTagDefaultEnabled(boolean tagDefaultEnabled) {
        isTagDefaultEnabled = tagDefaultEnabled;
    }
}
