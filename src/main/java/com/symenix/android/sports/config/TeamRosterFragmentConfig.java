/*
 * Team roster screen settings: a style type (default 1), the text placed between stats (empty by
 * default), and a flag (off by default) for the newer player image URL format.
 */
package com.symenix.android.sports.config;

import com.symenix.android.base.config.BaseConfig;

public class TeamRosterFragmentConfig extends BaseConfig {
    private int styleType = 1;
    private String statSeparator = "";
    private boolean useNewFormatPlayerImagesURLs = false;

    public int getStyleType() {
        return styleType;
    }

    public String getStatSeparator() {
        return statSeparator;
    }

    public boolean shouldUseNewFormatPlayerImageURLs() {
        return useNewFormatPlayerImagesURLs;
    }
}
