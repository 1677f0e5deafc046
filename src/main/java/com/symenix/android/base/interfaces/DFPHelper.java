/*
 * Contract for binding DFP ads into LinearLayouts across launch, menu, menu item, feed, page
 * header, login and per-screen slots, plus interstitial requests, cache clearing and an untyped
 * config object. bindDFPAd is the most general form, and the narrower methods take fewer
 * arguments. The nested DFPPlace enum gives each placement a fixed integer id and converts back
 * from one.
 */
package com.symenix.android.base.interfaces;

import android.widget.LinearLayout;

public interface DFPHelper {
    public static final int MAP_CACHE_LIMIT = 50;
    public static final String PAGE_TARGET_LAUNCH = "launch";
    public static final String TARGET_KEY_SPONSOR = "sponsor";

    public enum DFPPlace {
        SponsorLaunch(1),
        SponsorMenu(2),
        Feed(3),
        Banner(4),
        Interstitial(5),
        MenuItemSponsor(6),
        PageHeader(7),
        SponsorLogin(8);

        private final int id;
        DFPPlace(int value){
            id = value;
        }

        public int getValue(){
            return id;
        }

        /**
         * Maps 1 to 8 onto the constants in declaration order; any other value falls back to Feed
         * (id 3), so e.g. fromInt(0) and fromInt(9) both return Feed and the result is never null.
         */
        public static DFPPlace fromInt(int i) {
            DFPPlace state;
            switch (i) {
                case 1:
                    state = DFPPlace.SponsorLaunch;
                    break;
                case 2:
                    state = DFPPlace.SponsorMenu;
                    break;
                case 3:
                    state = DFPPlace.Feed;
                    break;
                case 4:
                    state = DFPPlace.Banner;
                    break;
                case 5:
                    state = DFPPlace.Interstitial;
                    break;
                case 6:
                    state = DFPPlace.MenuItemSponsor;
                    break;
                case 7:
                    state = DFPPlace.PageHeader;
                    break;
                case 8:
                    state = DFPPlace.SponsorLogin;
                    break;
                default:
                    state = DFPPlace.Feed;
            }

            return state;
        }
    }

    public void init();
    public boolean isConfigJsonDriven();
    /**
     * The listener receives the loaded PublisherAdView through AdLoadedListenrer.onAdLoad.
     */
    public void bindLaunchSponserBannerDfpAd(LinearLayout adBox, AdLoadedListenrer adLisnter);
    public void bindMenuSponserDFPAd(LinearLayout adBox);
    public void bindMenuItemSponsorDFPAd(LinearLayout adBox, String title, String pageTarget, String targetKey, AdLoadedListenrer adLisnter);
    public void bindFeedDfpAd(LinearLayout adBox, String adUnitId, String pageTarget, boolean childSupportEnabled, int screenWidth);
    /**
     * Most general binder: its arguments cover size lists for normal and carousel layouts, one
     * targeting key and value pair, the placement, page target and feed id, with the listener told
     * when the ad view loads.
     */
    public void bindDFPAd(LinearLayout adBox, int[] normalSizes, int[] carouselSizes, String adUnitId, boolean isCarouselAd,
                          String targetKey, DFPPlace dfpPlacement, String targetValue, boolean centerAdMob, String pageTarget, int feedId, boolean childSupportEnabled, AdLoadedListenrer adLisnter);
    public void bindMainActivityDFPAd(LinearLayout adBox);
    public void bindGenericActivityDFPAd(LinearLayout adBox, boolean disableGoogleTracking);
    public void bindListenActivityDFPAd(LinearLayout adBox);
    public void bindVenueActivityDFPAd(LinearLayout adBox);
    public void bindRewardActivityDFPAd(LinearLayout adBox);
    public void bindWebActivityDFPAd(LinearLayout adBox);
    public void bindVenueListingActivityDfpAd(LinearLayout adBox);
    public void bindLoginSponsorDfpAd(LinearLayout adBox);
    public boolean requireDfpInFragment(int fragmentIndex);
    public void clearCache();
    public void getInterstitialAd(String interstitialAdUnitId);
    public void bindMainInterstitialAd();
    public void bindPageHeaderDFPAd(LinearLayout adBox, String pageTarget);
    public boolean requireDfpInRewards();
    public Object getConfig();
}
