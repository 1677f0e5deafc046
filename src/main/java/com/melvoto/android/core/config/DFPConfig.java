/*
 * Holds DFP ad settings: ad unit ids and ad sizes per placement, feature flags, an interstitial
 * delay, and feed ad position and gap rules. Unit ids are stored as SmartEnvVal wrappers and
 * unwrapped to strings on read, giving null for any unset slot. Positions and gap fall back to
 * built-in defaults when absent, so getAdPosition and getAdGap never return null, while
 * getAdUnitId, getAdSizes and the individual size entries can.
 */
package com.melvoto.android.core.config;

import com.symenix.android.base.config.BaseConfig;
import com.symenix.android.base.config.SmartEnvVal;

public class DFPConfig extends BaseConfig {
    private String moreMenuPageName;
    private int[] dfpAdFragments;
    private boolean requireDfpInRewards;
    private boolean requireDfpInVenueListing;
    private boolean requireDfpInVenueSectiion;
    /**
     * Defaults to 5000 unless overwritten; unlike the feed gap, a stored 0 is returned as is.
     */
    private int interstitialAdLoadDelay = 5000;
    private AdPositions adPosition;
    private AdGap adGap;

    public String getMoreMenuPageName() {
        return moreMenuPageName;
    }

    private AddUnitId adUnitId;
    private AddSizes adSizes;

    public AddUnitId getAdUnitId() {
        return adUnitId;
    }

    public AddSizes getAdSizes() {
        return adSizes;
    }

    public int[] getDfpAdFragments() {
        return dfpAdFragments;
    }

    public boolean requireDfpInRewards() {
        return requireDfpInRewards;
    }

    public boolean requireDfpInVenueListing() {
        return requireDfpInVenueListing;
    }

    public boolean requireDfpInVenueSectiion() {
        return requireDfpInVenueSectiion;
    }

    public int getInterstitialAdLoadDelay() { return interstitialAdLoadDelay; }

    public AdPositions getAdPosition() {
        // A missing section yields a new AdPositions on each call that is never stored, so its
        // getFeed then supplies the default {2}.
        return adPosition == null ? new AdPositions() : adPosition;
    }

    public AdGap getAdGap() {
        return adGap == null ? new AdGap() : adGap;
    }

    /**
     * Every getter here returns null when its slot is unset, instead of calling getVal on a null
     * wrapper.
     */
    public class AddUnitId {
        private SmartEnvVal genericActivity;
        private SmartEnvVal feed;
        private SmartEnvVal interstitialAd;
        private SmartEnvVal sponserLaunch;
        private SmartEnvVal sponserMenu;
        private SmartEnvVal menuItemSponsor;
        private SmartEnvVal pageHeader;
        private SmartEnvVal sponsorLogin;

        public String getSponserLaunch() {
            return sponserLaunch == null ? null : sponserLaunch.getVal();
        }
        public String getSponsorMenu() {
            return sponserMenu == null ? null : sponserMenu.getVal();
        }
        public String getGenericActivity() {
            return genericActivity == null ? null : genericActivity.getVal();
        }

        public String getFeed() { return feed == null ? null : feed.getVal(); }
        public String getInterstitialAd() { return interstitialAd == null ? null : interstitialAd.getVal(); }
        public String getMenuItemSponsor() {
            return menuItemSponsor == null ? null : menuItemSponsor.getVal();
        }
        public String getPageHeader() { return pageHeader == null ? null : pageHeader.getVal(); }
        public String getSponsorLogin() { return sponsorLogin == null ? null : sponsorLogin.getVal(); }
    }

    public class AdPositions {
        private int[] feed;

        /**
         * Null falls back to {2}; an empty array is returned unchanged, so callers then get no
         * positions rather than the default.
         */
        public int[] getFeed() { return feed == null ? new int[]{2} : feed; }
    }

    public class AdGap {
        private int feed;

        /**
         * 0 counts as unset, so a gap of 0 reads as 5, while 3 reads as 3 and negative values pass
         * through unchanged.
         */
        public int getFeed() { return feed == 0 ? 5 : feed; }
    }

    /**
     * Getters return the stored Params directly, so any size that is not configured comes back
     * null.
     */
    public class AddSizes {
        private Params sponserLaunch;
        private Params sponserMenu;
        private Params main;
        private Params feed;
        private Params feedHomePage;
        private Params menuItemSponsor;
        private Params pageHeader;
        private Params sponsorLogin;

        public Params getSponsorLaunch() {
            return sponserLaunch;
        }
        public Params getSponsorMenu() {
            return sponserMenu;
        }
        public Params getMain() {
            return main;
        }
        public Params getFeed() {
            return feed;
        }
        public Params getFeedHomepage() {
            return feedHomePage;
        }
        public Params getMenuItemSponsor() {
            return menuItemSponsor;
        }
        public Params getPageHeader() {
            return pageHeader;
        }
        public Params getSponsorLogin() { return sponsorLogin; }

        /**
         * Public arrays with no defaults and no null guard, so readers must check them before use.
         */
        public class Params {
            public int[] height;
            public int[] width;
        }
    }
}
