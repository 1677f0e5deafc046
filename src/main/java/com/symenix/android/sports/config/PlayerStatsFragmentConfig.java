/*
 * Player stats screen settings: a style type that defaults to 1, and a flag (off by default) for
 * the newer player image URL format.
 */
package com.symenix.android.sports.config;

import com.symenix.android.base.config.BaseConfig;

public class PlayerStatsFragmentConfig extends BaseConfig {
    private int styleType = 1;
    private boolean useNewFormatPlayerImagesURLs = false;

    public int getStyleType() {
        return styleType;
    }

    public boolean shouldUseNewFormatPlayerImageURLs()
    {
        return useNewFormatPlayerImagesURLs;
    }
}
