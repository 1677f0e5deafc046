/*
 * Holds AerServ ad settings: an app key, an int array, and a nested set of placement ids whose
 * getters unwrap SmartEnvVal values and return null for any placement left unset.
 */
package com.melvoto.android.core.config;

import com.symenix.android.base.config.BaseConfig;
import com.symenix.android.base.config.SmartEnvVal;

public class AerServAdConfig extends BaseConfig {
    private int[] aerServAdFragments;
    private String aerservAppKey;
    private PlacementId placementId;

    public int[] getAerServAdFragments() {
        return aerServAdFragments;
    }

    public PlacementId getPlacementId() {
        return placementId;
    }

    public String getAerServAppKey() {
        return aerservAppKey;
    }

    /**
     * Non-static inner class, so each instance is tied to an enclosing AerServAdConfig; all three
     * getters share the same null guard.
     */
    public class PlacementId {
        private SmartEnvVal genericBanner;
        private SmartEnvVal feedBanner;
        private SmartEnvVal interstitial;

        public String getGenericBannerId() {
            return genericBanner == null ? null : genericBanner.getVal();
        }

        public String getFeedBannerId() {
            return feedBanner == null ? null : feedBanner.getVal();
        }

        public String getInterstitial() {
            return interstitial == null ? null : interstitial.getVal();
        }
    }
}
