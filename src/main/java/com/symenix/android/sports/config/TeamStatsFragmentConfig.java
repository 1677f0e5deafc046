/*
 * Team stats screen settings; only the style type, which defaults to 1, is exposed.
 */
package com.symenix.android.sports.config;

import com.symenix.android.base.config.BaseConfig;

public class TeamStatsFragmentConfig extends BaseConfig {
    private int styleType = 1;
    private boolean useNewFormatPlayerImagesURLs = false;

    public int getStyleType() { return styleType; }
}
