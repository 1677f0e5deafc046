/*
 * Holds AdMob settings: an ad unit id read through SmartEnvVal and an int array, both exposed by
 * getters only.
 */
package com.melvoto.android.core.config;

import com.symenix.android.base.config.BaseConfig;
import com.symenix.android.base.config.SmartEnvVal;

public class AdMobConfig extends BaseConfig {
    private SmartEnvVal adUnitId;
    private int[] adMobAdFragments;

    public int[] getAdMobAdFragments() {
        return adMobAdFragments;
    }

    public String getAddUnitId() {
        // Returns null when no ad unit value is set, instead of calling getVal on a missing
        // wrapper.
        return adUnitId == null ? null : adUnitId.getVal();
    }
}
