package com.symenix.android.base.interfaces;

/**
 * Helper for classes to interact with native ad delegate.
 *
 *
 */
public interface NativeAdHelper {

    /**
     * Register for ads.  There should be a map of screens to ad tags. When a
     * fragment is created, it should query this service for banners.
     *
     * @param adDestination  what source this is coming from.
     * @param adPosition     Top, bottom or in between?
     */
    public void registerForAds(AdDestination adDestination, AdPosition adPosition);

    /**
     * Register for ads in case where you can't register with position.
     *
     * @param adTypes enumeration of ad types
     */
    public void registerForAds(AdType[] adTypes);

    /**
     * Schedules a full screen ad for display.  The second parameter is a title key for the ad.
     * The key is shared between this method and the implementation of the native app ad
     * delegate.
     *
     * @param title key for delegate to recognize ad unit.
     * @param adUnitID ad unit to look up
     */
    public void scheduleFullScreenAd(String title, String adUnitID);

    /**
     * Once app act able ad displayed, clear ad request.
     */
    public void unregisterFromAds();

    /**
     * React to ad banner click by sending notice to proper UI action.  Examples
     * may be opening News feed, or webpage, or opening the Wish List, etc.
     */
    public void onAdBannerClick();
}
