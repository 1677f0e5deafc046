package com.melvoto.android.core.config.activity;

import com.symenix.android.base.config.SmartEnvVal;

/**
 * Holds an array of web view links, each with its own title, host, URL, fork option, navigation,
 * analytics and ad settings.
 */
public class WebViewActivityConfig extends ActivityBaseConfig {
    private WebViewLink[] deepLinks;
    /**
     * Returns the deepLinks field, which is null when no links are configured.
     */
    public WebViewLink[] getWebLinks() { return deepLinks; }

    /**
     * Declares its own leftNavigationEnabled and navigateUpIntent, separate from the inherited
     * fields of the same names; getUrl returns null when no URL wrapper is set.
     */
    public class WebViewLink {
        private String title = null;
        private String host = null;
        private SmartEnvVal url = null;
        private String forkOption = null;
        private boolean leftNavigationEnabled = false;
        private String navigateUpIntent = null;
        private String analyticsEvent = null;
        private boolean showDFPAds = false;

        public String getTitle() {
            return title;
        }
        public String getHost() { return host; }
        public String getUrl() { return url == null ? null : url.getVal(); }
        public String getForkOption() { return forkOption; }
        public boolean isLeftNavigationEnabled() { return leftNavigationEnabled; }
        public String getNavigateUpIntent() { return navigateUpIntent; }
        public String getAnalyticsEvent() { return analyticsEvent; }

        public boolean showDFPAds() {
            return showDFPAds;
        }
    }

}
