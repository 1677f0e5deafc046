/*
 * Holds push-notification settings: a subscriber tag name and an AppNotifications set with default
 * group IDs, static tags, a basic tag group, a footer flag and an array of ComplexNotification
 * entries. Lookups on AppNotifications find a ComplexNotification by matching its integer action
 * type against a NotificationType value, then read or replace that entry's NotificationTagGroup
 * array. Apart from setNotificationTagGroups, nothing in these classes assigns the fields after
 * their initializers. AppNotifications and ComplexNotification are inner, not static, classes, so
 * each instance needs an enclosing PushNotificationConfig.
 */
package com.symenix.android.push.config;

import com.symenix.android.base.config.BaseConfig;
import com.symenix.android.base.interfaces.NotificationTagGroup;
import com.symenix.android.base.interfaces.PushNotificationHelper;

import java.util.ArrayList;

public class PushNotificationConfig extends BaseConfig {
	/// <summary>
    /// All Notifications
    /// </summary>
    private AppNotifications appNotifications = null;
	public AppNotifications getAppNotifications() { return this.appNotifications;}

    /// <summary>
    /// Pushwoosh Subscriber Key Name
    /// </summary>
    private String pushWooshTagName = null;
	public String getPushWooshTagName() { return this.pushWooshTagName; }

    public PushNotificationConfig()
    {
        
    }

    public class AppNotifications
    {
        /// <summary>
        /// Default Subscribe Groups
        /// </summary>
        private String[] defaultGroupIDs;
        public String[] getDefaultGroupIDs() { return this.defaultGroupIDs;}

        private NotificationTagGroup basicNotifications = null;
        public NotificationTagGroup getBasicNotifications() { return this.basicNotifications; }

        /// <summary>
        /// Notifications array
        /// </summary>
        private ComplexNotification[] complexNotifications = null;

        /**
         * Returns 0 when the array is null, so callers can loop up to this count without a null
         * check.
         */
        public int getComplexNotificationCount()
        {
            return complexNotifications == null? 0 : complexNotifications.length;
        }

        /**
         * Returns null, not an empty array, when there are no entries; otherwise titles keep the
         * array's order, so titles[i] belongs to getComplexNotification(i).
         */
        public String[] getComplexNotificationTitles()
        {
            if (complexNotifications == null || complexNotifications.length == 0) return null;
            String[] titles = new String[complexNotifications.length];
            for (int i = 0; i < complexNotifications.length; i++)
            {
                titles[i] = complexNotifications[i].getTitle();
            }
            return titles;
        }

        /**
         * Does no bounds check: nIndex must lie in 0 to getComplexNotificationCount() - 1 or the
         * array access throws, while a null array gives null for any index.
         */
        public ComplexNotification getComplexNotification(int nIndex)
        {
            return complexNotifications == null ? null : complexNotifications[nIndex];
        }

        /**
         * Finds the entry for the type, then returns its first group whose ID equals groupID; null
         * groups and groups without an ID are skipped, and a null groupID never matches because
         * equals(null) is false.
         */
        public NotificationTagGroup getComplexNotificationTagGroup(PushNotificationHelper.NotificationType type, String groupID)
        {
            ComplexNotification notification = getComplexNotificationByType(type);
            if (notification != null)
            {
                NotificationTagGroup[] groups = notification.getGroups();
                if (groups != null)
                {
                    for (NotificationTagGroup group : groups)
                    {
	                    if (group == null || group.getGroupID() == null) continue;
                        if (group.getGroupID().equals(groupID)) return group;
                    }
                }
            }
            return null;
        }

        /**
         * Gathers the non-null IDs of the type's groups in array order, so groups [A, null, B]
         * give {"A", "B"}. Returns null when the type has no entry or the entry has no group
         * array, but an empty array when every group is null or lacks an ID.
         */
        public String[] getDynamicComplexNotificationTagGroupIds(PushNotificationHelper.NotificationType type)
        {
            ComplexNotification notification = getComplexNotificationByType(type);
            ArrayList<String> groupIDs = new ArrayList<String>();
            if (notification != null)
            {
                NotificationTagGroup[] groups = notification.getGroups();
                if (groups != null)
                {
                    for(NotificationTagGroup group : groups)
                    {
	                    if (group == null || group.getGroupID() == null) continue;
                        groupIDs.add(group.getGroupID());
                    }
                    return groupIDs.toArray(new String[groupIDs.size()]);
                }
            }
            return null;
        }

	    /// <summary>
        /// Footer enabled
        /// </summary>
        private boolean footerEnabled = false;
        public boolean isFooterEnabled()
        {
            return footerEnabled;
        }

        /// <summary>
        /// Static Tags
        /// </summary>
        private String[] defaultStaticTags;
        public String[] getDefaultStaticTags() { return this.defaultStaticTags;}

        /**
         * Returns false and changes nothing when no entry has this type; otherwise the entry keeps
         * the given array reference itself, so later edits to that array show through getGroups.
         */
        public boolean setComplexNotificationGroups(PushNotificationHelper.NotificationType type, NotificationTagGroup[] groups)
        {
            ComplexNotification notification = getComplexNotificationByType(type);
            if (notification != null)
            {
                notification.setNotificationTagGroups(groups);
                return true;
            }
            return false;
        }

        /**
         * Linear scan returning the first entry whose actionType equals type.getValue(), so with
         * duplicate action types the later entries are never reached. type is only dereferenced
         * once a non-null entry is met.
         */
        public ComplexNotification getComplexNotificationByType(PushNotificationHelper.NotificationType type)
        {
            if (complexNotifications != null)
            {
                for (ComplexNotification notification : complexNotifications)
                {
	                if (notification == null) continue;
                    if (notification.getActionType() == type.getValue()) return notification;
                }
            }
            return null;
        }
    }

    public class ComplexNotification
    {
        /// <summary>
        /// Title
        /// </summary>
        private String title = null;
	    public String getTitle()
        {
            return title;
        }

        /// <summary>
        /// Groups
        /// </summary>
        private NotificationTagGroup[] groups = null;
	    public NotificationTagGroup[] getGroups()
        {
            return groups;
        }

	    /// <summary>
        /// Action Type
        /// </summary>
        private int actionType = 0;
	    public int getActionType()
        {
            return  actionType;
        }

        /// <summary>
        /// Hex Color 1
        /// </summary>
        private String hexColor1 = null;
	    public String getColor1()
        {
            return hexColor1;
        }

        /// <summary>
        /// Hex Color 2
        /// </summary>
        private String hexColor2 = null;
	    public String getColor2()
        {
            return hexColor2;
        }

        /// <summary>
        /// Hex Color 3
        /// </summary>
        private String hexColor3 = null;
	    public String getColor3()
        {
            return hexColor3;
        }

        public ComplexNotification() {}

        /**
         * The only mutator in these classes; setComplexNotificationGroups uses it to swap an
         * entry's groups in place.
         */
        public void setNotificationTagGroups(NotificationTagGroup[] notificationGroups)
        {
            groups = notificationGroups;
        }
    }
}
