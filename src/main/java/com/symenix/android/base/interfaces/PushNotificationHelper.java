/*
 * Contract for push notifications: init with the Application, user opt-in, tag add, remove and
 * list, and tag groups exposed as NotificationTagGroup and SwitchItem lists. Complex notifications
 * are indexed by group and subgroup and can be set or looked up per NotificationType; the nested
 * enum maps those types to fixed ids.
 */
package com.symenix.android.base.interfaces;

import android.app.Application;
import android.content.Context;

import java.util.List;
import java.util.Set;

public interface PushNotificationHelper {

    public enum NotificationType {
        Static(1),
        RemoteConfig(2),
        MyGroups(3);

        /**
         * Fixed id returned by getValue and read back by fromInt.
         */
        private final int id;
        NotificationType(int value){
            id = value;
        }

        public int getValue(){
            return id;
        }

        /**
         * Maps 2 to RemoteConfig and 3 to MyGroups; 1 and any other value, e.g. 0, give Static, so
         * the result is never null.
         */
        public static NotificationType fromInt(int i) {
            NotificationType state;
            switch (i) {
                case 2:
                    state = NotificationType.RemoteConfig;
                    break;
                case 3:
                    state = NotificationType.MyGroups;
                    break;
                case 1:
                default:
                    state = NotificationType.Static;
            }

            return state;
        }
    }

    void init(Application application);
    void enableGeoTracking(boolean enabled);
    void setUserPushPreference(boolean enable);
    boolean getUserPushPreference();
    String getBaseNotificationTagGroupTitle();
    NotificationTagGroup getBaseNotificationTagGroup(Context context);
    List<SwitchItem> getSwitchItemsForGroup(Context context, NotificationTagGroup group);
    List<SwitchItem> getDefaultSwitchItemsForGroup(Context context, NotificationTagGroup group);
    void addTag(Context context, String tag);
    void addTags(Context context, Set<String> tags);
    void removeTag(Context context, String tag);
    void removeTags(Context context, Set<String> tags);
    /**
     * Tags are passed and returned as a Set, so duplicates collapse.
     */
    Set<String> getTags(Context context);
    String getPushNotificationOpenedAction();

    int getComplexNotificationCount();
    String getComplexNotificationTitle(int groupIndex);
    String getComplexNotificationColor1(int groupIndex);
    String getComplexNotificationColor2(int groupIndex);
    String getComplexNotificationColor3(int groupIndex);
    int getComplexNotificationType(int groupIndex);
    String[] getComplexNotificationTitles();
    String[] getRemoteComplexNotificationIds(NotificationType type);
    boolean setComplexNotificationTagGroups(NotificationType type, NotificationTagGroup[] groups);
    int getComplexNotificationGroupCount(int groupIndex);
    NotificationTagGroup getComplexNotificationTagGroup(int groupIndex, int subGroupIndex);
    NotificationTagGroup getComplexNotificationTagGroupById(NotificationType type, String tagGroupId);

    boolean isNotificationFooterEnabled();
    void addAllTags(Context context);
    void transferUATagsToPW();
}
