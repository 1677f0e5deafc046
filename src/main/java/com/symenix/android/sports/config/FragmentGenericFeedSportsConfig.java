/*
 * Exposes a configured array of feed group types, null when not supplied.
 */
package com.symenix.android.sports.config;

import com.symenix.android.base.config.BaseConfig;

public class FragmentGenericFeedSportsConfig extends BaseConfig {
    private int[] feedGroupTypes;

    public int[] getFeedGroupTypes()
    {
        return feedGroupTypes;
    }
}
