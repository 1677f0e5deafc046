/*
 * Holds venue-info settings keyed by host, with each entry carrying a grid flag, a main title, an
 * image resource and an item list. Every public getter looks up the entry for the given host. If
 * the host is unknown, each getter returns false, null or 0 instead of failing.
 */
package com.symenix.android.venueinfo.config;

import android.text.TextUtils;

import com.symenix.android.base.config.SmartEnvVal;
import com.melvoto.android.core.config.activity.ActivityBaseConfig;

@SuppressWarnings("unused")
public class VenueInfoActivityConfig extends ActivityBaseConfig {

    private class VenueInfoInstance {

        private boolean useGridView = false;

        private String host = null;

        private String mainTitle = null;
        private String mainImageResource = null;

        private VenueInfoItem[] items = null;

        public VenueInfoInstance() {

        }

        public boolean useGridView() {
            return this.useGridView;
        }

        public String getHost() {
            return this.host;
        }

        public String getMainTitle() {
            return this.mainTitle;
        }

        public String getMainImageResource() {
            return this.mainImageResource;
        }

        public VenueInfoItem[] getItems() {
            return this.items;
        }

    }

    /**
     * One configured item. Its url is an environment value, and getUrl returns its resolved value
     * or null when it is unset.
     */
    public class VenueInfoItem {

        private String title = null;
        private String imageRes = null;
        private int actionType = 0;
        private String actionData = null;
        private String analyticsEvent = null;
        private SmartEnvVal url = null;

        public String getTitle() {
            return title;
        }

        public String getImageRes() {
            return imageRes;
        }

        public int getActionType() {
            return actionType;
        }

        public String getActionData() {
            return actionData;
        }

        public String getAnalyticsEvent() {
            return analyticsEvent;
        }

        public String getUrl() {
            return url == null ? null : url.getVal();
        }

    }

    private VenueInfoInstance[] venues = null;

    public VenueInfoActivityConfig() {

    }

    /**
     * Returns 0 when the host is unknown or its entry has no items.
     */
    public int getItemCount(String host) {
        VenueInfoItem[] items = getVenueInfoItems(host);
        return items == null ? 0 : items.length;
    }

    public boolean useGridView(String host) {
        VenueInfoInstance instance = getVenueInstance(host);
        return instance == null ? false : instance.useGridView();
    }

    public String getMainTitle(String host) {
        VenueInfoInstance instance = getVenueInstance(host);
        return instance == null ? null : instance.getMainTitle();
    }

    public String getMainImageResource(String host) {
        VenueInfoInstance instance = getVenueInstance(host);
        return instance == null ? null : instance.getMainImageResource();
    }

    /**
     * Returns null for an unknown host, missing items, or an index past the end. For example, with
     * three items, index 3 gives null.
     */
    public VenueInfoItem getItem(String host, int index) {
        VenueInfoItem[] items = getVenueInfoItems(host);
        return items != null && index < items.length ? items[index] : null;
    }

    private VenueInfoItem[] getVenueInfoItems(String host) {
        VenueInfoInstance instance = getVenueInstance(host);
        return instance == null ? null : instance.getItems();
    }

    private VenueInfoInstance getVenueInstance(String host) {

        // A null venues array or an empty host gives null, and null entries are skipped. The
        // comparison ignores case, so "Arena" matches "arena", and the first matching entry wins
        // when hosts repeat. An entry with a null host never matches, because
        // equalsIgnoreCase(null) is false.
        if (venues != null && !TextUtils.isEmpty(host)) {
            for (VenueInfoInstance instance : venues) {
                if (instance != null && host.equalsIgnoreCase(instance.getHost())) {
                    return instance;
                }
            }
        }

        return null;
    }

}
