/*
 * Holds an optional array of loginItemRequire values for the venue screen, null when not
 * configured.
 */
package com.symenix.android.sports.config;

import com.symenix.android.base.config.BaseConfig;

public class VenueFragmentConfig extends BaseConfig {
    private int[] loginItemRequire = null;

    public int[] getLoginItemRequire()
    {
        return loginItemRequire;
    }
}
