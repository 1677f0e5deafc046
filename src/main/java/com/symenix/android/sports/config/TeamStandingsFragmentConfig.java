/*
 * Team standings screen settings: a style type and a column-one field selector, both defaulting to
 * 1, plus a flag (off by default) for the newer player image URL format.
 */
package com.symenix.android.sports.config;

import com.symenix.android.base.config.BaseConfig;

public class TeamStandingsFragmentConfig extends BaseConfig {
    private int styleType = 1;
    private boolean useNewFormatPlayerImagesURLs = false;
    private int column1Field = 1;

    public int getStyleType() {
        return styleType;
    }

    public boolean shouldUseNewFormatPlayerImageURLs() {
        return useNewFormatPlayerImagesURLs;
    }

    public int getColumn1Field() {
        return column1Field;
    }
}
