/*
 * Holds a titled, identified group of NotificationTags and derives arrays from it: tag titles, tag
 * codes, default-enabled flags, and the codes of default-enabled tags. Each derived array is
 * rebuilt on every call from the tags array, and each returns null rather than an empty array when
 * the tags are null or empty.
 */
package com.symenix.android.base.interfaces;

import java.util.ArrayList;
import java.util.List;

public class NotificationTagGroup {
    private String groupTitle;
    private String groupID;
    /**
     * Package-private, and getTags returns this same array, so changes made through either are
     * seen by the group.
     */
    NotificationTags[] tags;

    public NotificationTagGroup(){
        groupTitle = null;
        groupID = null;
        tags = null;
    }

    public NotificationTagGroup(String title, String id, NotificationTags[] tags){
        groupTitle = title;
        groupID = id;
        this.tags = tags;
    }

    public String getGroupTitle(){
        return groupTitle;
    }

    public String getGroupID(){
        return groupID;
    }

    public NotificationTags[] getTags(){
        return tags;
    }

    public String[] getNotificationTagTitles(){
        return getTitlesByType(1 /*Title*/);
    }

    public String[] getNotificationTagCodes(){
        return getTitlesByType(2 /*Code*/);
    }

    public Boolean[] getDefaultEnabledProperty(){
        Boolean[] enabled = null;
        if (tags != null && tags.length != 0){
            enabled = new Boolean[tags.length];
            for (int x = 0; x < tags.length; x++){
                enabled[x] = tags[x].isTagDefaultEnabled();
            }
        }

        return enabled;
    }

    public String[] getDefaultEnabledNotificationTagCodes(){
        String[] ac = null;
        if (tags != null && tags.length != 0){
            List<String> defaultEnabledCodes = new ArrayList<>();
            for (NotificationTags t : tags){
                if (t.isTagDefaultEnabled()){
                    defaultEnabledCodes.add(t.getTagCode());
                }
            }

            // Null, not an empty array, when no tag is default-enabled; e.g. three tags that are
            // all disabled give null.
            if (!defaultEnabledCodes.isEmpty()){
                ac = defaultEnabledCodes.toArray(new String[defaultEnabledCodes.size()]);
            }
        }

        return ac;
    }

    private String[] getTitlesByType(int type){
        String[] titles = null;
        if (tags != null && tags.length != 0){
            titles = new String[tags.length];
            /*
                1 indicates title,
                2 indicates code
             */
            for (int x = 0; x < tags.length; x++){
                // Type 1 picks names and any other value picks codes, so index x in the titles and
                // codes arrays refers to the same tag.
                titles[x] = (type == 1) ? tags[x].getTagName() : tags[x].getTagCode();
            }
        }
        return titles;
    }
}
