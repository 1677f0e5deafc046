/*
 * Holds settings shared by activity configs: left navigation, an up-navigation intent name and a
 * toolbar sponsor flag, defaulting to off and null.
 */
package com.melvoto.android.core.config.activity;

import com.symenix.android.base.config.BaseConfig;

public class ActivityBaseConfig extends BaseConfig {
    boolean leftNavigationEnabled = false;
    String navigateUpIntent = null;
    boolean showSponsorOnToolbar = false;

    public boolean isLeftNavigationEnabled() {
        return leftNavigationEnabled;
    }

    public String getNavigateUpIntent() {
        return navigateUpIntent;
    }

    public boolean shouldShowSponsorOnToolbar() { return showSponsorOnToolbar; }
}
