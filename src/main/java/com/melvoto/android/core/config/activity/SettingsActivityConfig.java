/*
 * Describes the settings screen as named groups of items, each item carrying a title, a subtitle,
 * an integer action type with its data, and an analytics event name. The learn section uses
 * LearnItem, which adds a URL unwrapped from SmartEnvVal, a browser title and a deep-link segment.
 * Every group field defaults to null, so each group getter can return null.
 */
package com.melvoto.android.core.config.activity;

import com.symenix.android.base.config.SmartEnvVal;

public class SettingsActivityConfig extends ActivityBaseConfig {
    public class SettingsItem {
        private String title = null;
        private String subTitle = null;
        private int actionType = 0;
        private String actionData = null;
        private String analyticsEvent = null;

        public String getTitle() { return title; }
        public String getSubTitle() { return subTitle; }
        public int getActionType() { return actionType; }
        public String getActionData() { return actionData; }
        public String getAnalyticsEvent() { return analyticsEvent; }
    }

    public class SettingsGroup {
        private String title = null;
        private SettingsItem[] items = null;

        public String getTitle() { return title; }
        public SettingsItem[] getItems() { return items; }
    }

    /**
     * Inherits all SettingsItem getters, so a LearnItem can be used wherever a SettingsItem is
     * expected, including in getTitles.
     */
    public class LearnItem extends SettingsItem {
        private SmartEnvVal url = null;
        private String browserTitle = null;
        private String deepLinkSegment = null;

        public LearnItem() {
        }

        public String getBrowserTitle() {
            return browserTitle;
        }

        public String getUrl() { return url == null ? null : url.getVal(); }
        public String getDeepLinkSegment() {
            return deepLinkSegment;
        }
    }

    public class LearnGroup {
        private String title = null;
        private LearnItem[] items = null;

        public String  getTitle() { return title; }
        public LearnItem[] getItems() { return items; }
    }

    private SettingsGroup myProfile = null;
    private SettingsGroup connections = null;
    private SettingsGroup collegeSports = null;
    private SettingsGroup proximity = null;
    private LearnGroup learn = null;
    private SettingsGroup logout = null;

    public SettingsGroup getMyProfile() { return myProfile; }
    public SettingsGroup getCollegeSports() { return collegeSports; }
    public SettingsGroup getConnections() { return connections; }
    /**
     * Returns the field named proximity.
     */
    public SettingsGroup getGeo() { return proximity; }
    public LearnGroup getLearn() { return learn; }
    public SettingsGroup getLogoutSection() { return logout; }

    /**
     * Returns null for null or empty input, otherwise one title per item in order; three items
     * give a three-element array, with null where an item has no title.
     */
    public String[] getTitles(SettingsItem[] items) {
        String titles[] = null;
        if (items != null && items.length != 0) {
            titles = new String[items.length];

            for (int i = 0; i < items.length; i++)
                titles[i] = items[i].getTitle();
        }

        return titles;
    }
}
