/*
 * Routes ad requests from screens and list rows to the ad provider the application reports as
 * supported, checking DFP first, then AerServ, then AdMob. Screen placements go through bindAd
 * into a per-provider switch over the integer placement constants. List rows go through
 * bindListPositionAd, which uses the DFP config to decide whether a row gets an ad. When a visible
 * row gets one, advanceCacheLoad re-runs that position logic on later rows with a null layout to
 * preload ads ahead of scrolling, tracking progress per placement in cachedPosition until
 * clearCache resets it.
 */
package com.melvoto.android.core.bll;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.symenix.android.base.app.BaseApplication;
import com.symenix.android.base.interfaces.AdLoadedListenrer;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.config.DFPConfig;

import java.util.LinkedHashMap;
import java.util.Map;

public enum GlobalAdManager {
    INSTANCE;

    public final int LISTEN_LIVE = 1;
    public final int MAIN_ACTIVITY = 2;
    public final int VENUE_ACTIVITY = 3;
    public final int REWARDS_ACTIVITY = 4;
    public final int WEBVIEW_ACTIVITY = 5;
    public final int FEED_LIST= 6;
    public final int VENUE_LISTING_ACTIVITY= 7;
    public final int SPONSER_MENU= 8;
    public final int SPONSER_STARTUP= 10;
    public final int MENU_ITEM_SPONSOR = 15;
    public final int PAGE_HEADER = 16;
    public final int SPONSOR_LOGIN = 18;
    public final int MY_PLANNER_ACTIVITY = 21;
    public final int SOCIAL_FEED_LIST= 22;
    public final String PARAMETER_SEPERATOR = "///";

    private final static int ADVANCE_CACHE_SIZE = 5;

    /**
     * Holds, per list placement type, the highest 1-based position handed to advanceCacheLoad. It
     * marks how far ahead ads have already been bound or preloaded.
     */
    private Map<Integer, Integer> cachedPosition;

    GlobalAdManager(){
        if(cachedPosition == null)
            cachedPosition = new LinkedHashMap<Integer, Integer>();
    }

    /**
     * Maps a placement type to the DFP helper's matching bind call. Only PAGE_HEADER uses id, only
     * SPONSER_STARTUP passes the listener, and a type with no case binds nothing.
     */
    private void bindDFPAdToScreen(int adType, LinearLayout mAdLayout, String id, String subDomain, AdLoadedListenrer onAdLoadListenrer){
        switch (adType){
            case LISTEN_LIVE:
                BaseApplication.theInstance().getDFPHelper().bindListenActivityDFPAd(mAdLayout);
                break;
            case MAIN_ACTIVITY:
                //if InterStital Ad is not shown yet and geoLocation is prompted
                if(!RunOnce.InterStitialAdShown.hasRun() && RunOnce.GeoLocationsPrompt.hasRun()) {
                    BaseApplication.theInstance().getDFPHelper().bindMainInterstitialAd();
                    // The interstitial flag is shared by all three provider switches. Once it is
                    // set, a later MAIN_ACTIVITY bind through any provider skips the interstitial
                    // and binds only the banner.
                    RunOnce.InterStitialAdShown.setHasRun();
                }
                BaseApplication.theInstance().getDFPHelper().bindMainActivityDFPAd(mAdLayout);
                break;
            case VENUE_ACTIVITY:
                BaseApplication.theInstance().getDFPHelper().bindVenueActivityDFPAd(mAdLayout);
                break;
            case REWARDS_ACTIVITY:
                // The rewards banner is bound only when the DFP helper says this screen needs it.
                // Otherwise the layout is left untouched.
                if(BaseApplication.theInstance().getDFPHelper().requireDfpInRewards())
                    BaseApplication.theInstance().getDFPHelper().bindRewardActivityDFPAd(mAdLayout);
                break;
            case WEBVIEW_ACTIVITY:
                BaseApplication.theInstance().getDFPHelper().bindWebActivityDFPAd(mAdLayout);
                break;
            case VENUE_LISTING_ACTIVITY:
                BaseApplication.theInstance().getDFPHelper().bindVenueListingActivityDfpAd(mAdLayout);
                break;
            case SPONSER_MENU:
                BaseApplication.theInstance().getDFPHelper().bindMenuSponserDFPAd(mAdLayout);
                break;
            case SPONSER_STARTUP:
                BaseApplication.theInstance().getDFPHelper().bindLaunchSponserBannerDfpAd(mAdLayout, onAdLoadListenrer);
                break;
            case PAGE_HEADER:
                BaseApplication.theInstance().getDFPHelper().bindPageHeaderDFPAd(mAdLayout, id);
                break;
            case SPONSOR_LOGIN:
                BaseApplication.theInstance().getDFPHelper().bindLoginSponsorDfpAd(mAdLayout);
                break;
        }
    }

    private void bindDFPAdToListPosition(int adType, LinearLayout mAdLayout, String subDomain, boolean atStartItem, int pos){
        switch (adType){
            case FEED_LIST:
                BaseApplication.theInstance().getDFPHelper().bindFeedDfpAd(mAdLayout, subDomain, "news", atStartItem, pos);
                break;
            case SOCIAL_FEED_LIST:
                BaseApplication.theInstance().getDFPHelper().bindFeedDfpAd(mAdLayout, subDomain, "social", atStartItem, pos);
                break;
        }
    }

    private void bindAerServAdToScreen(int adType, Context context, LinearLayout mAdLayout){
        switch (adType){
            case LISTEN_LIVE:
                BaseApplication.theInstance().getAerServHelper().bindListenActivityAerServAd(context, mAdLayout);
                break;
            case MAIN_ACTIVITY:
                //if InterStital Ad is not shown yet and geoLocation is prompted
                if(!RunOnce.InterStitialAdShown.hasRun() && RunOnce.GeoLocationsPrompt.hasRun()) {
                    BaseApplication.theInstance().getAerServHelper().bindMainInterstitialAd(context);
                    RunOnce.InterStitialAdShown.setHasRun();
                }
                BaseApplication.theInstance().getAerServHelper().bindMainActivityAerServAd(context, mAdLayout);
                break;
            case VENUE_ACTIVITY:
                BaseApplication.theInstance().getAerServHelper().bindVenueActivityAerServAd(context, mAdLayout);
                break;
            case REWARDS_ACTIVITY:
                BaseApplication.theInstance().getAerServHelper().bindRewardActivityAerServAd(context, mAdLayout);
                break;
            case WEBVIEW_ACTIVITY:
                BaseApplication.theInstance().getAerServHelper().bindWebActivityAerServAd(context, mAdLayout);
                break;
            case FEED_LIST:
                BaseApplication.theInstance().getAerServHelper().bindFeedAerServAd(context, mAdLayout);
                break;
            case VENUE_LISTING_ACTIVITY:
                BaseApplication.theInstance().getAerServHelper().bindVenueListingActivityAerServAd(context, mAdLayout);
                break;
        }
    }

    private void bindAdMobAdToScreen(int adType, Context context, LinearLayout mAdLayout){
        switch (adType){
            case LISTEN_LIVE:
                BaseApplication.theInstance().getAdMobHelper().bindListenActivityAdMobAd(context, mAdLayout);
                break;
            case MAIN_ACTIVITY:
                //if InterStital Ad is not shown yet and geoLocation is prompted
                if(!RunOnce.InterStitialAdShown.hasRun() && RunOnce.GeoLocationsPrompt.hasRun()) {
                    BaseApplication.theInstance().getAdMobHelper().bindMainInterstitialAd(context);
                    RunOnce.InterStitialAdShown.setHasRun();
                }
                BaseApplication.theInstance().getAdMobHelper().bindMainActivityAdMobAd(context, mAdLayout);
                break;
            case VENUE_ACTIVITY:
                BaseApplication.theInstance().getAdMobHelper().bindVenueActivityAdMobAd(context, mAdLayout);
                break;
            case REWARDS_ACTIVITY:
                BaseApplication.theInstance().getAdMobHelper().bindRewardActivityAdMobAd(context, mAdLayout);
                break;
            case WEBVIEW_ACTIVITY:
                BaseApplication.theInstance().getAdMobHelper().bindWebActivityAdMobAd(context, mAdLayout);
                break;
            case FEED_LIST:
                BaseApplication.theInstance().getAdMobHelper().bindFeedAdMobAd(context, mAdLayout);
                break;
            case VENUE_LISTING_ACTIVITY:
                BaseApplication.theInstance().getAdMobHelper().bindVenueListingActivityAdMobAd(context, mAdLayout);
                break;
        }
    }

    /**
     * Exactly one provider is used per call, chosen by the first support check that passes. If
     * none passes, the call does nothing.
     */
    public void bindAd(int adType, Context context, LinearLayout mAdLayout, String id, String subDomain, AdLoadedListenrer onAdLoadListenrer){
        if(BaseApplication.theInstance().isDFPAdSupported()){
            bindDFPAdToScreen(adType, mAdLayout, id, subDomain, onAdLoadListenrer);
        }else if(BaseApplication.theInstance().isAerServAdSupported()){
            bindAerServAdToScreen(adType, context, mAdLayout);
        }else if(BaseApplication.theInstance().isAdMobAdSupported()){
            bindAdMobAdToScreen(adType, context, mAdLayout);
        }
    }

    /**
     * Menu item sponsor ads are bound only when DFP is supported. The other branch has an empty
     * body.
     */
    public void bindMenuItemAd(LinearLayout mAdLayout, String source, String id, String menuId, AdLoadedListenrer onAdLoadListenrer){
        if(BaseApplication.theInstance().isDFPAdSupported()){
            bindMenuItemDFPAdToScreen(mAdLayout, source, id, menuId, onAdLoadListenrer);
        }else if(!BaseApplication.theInstance().isAerServAdSupported() && BaseApplication.theInstance().isAdMobAdSupported()){
        }
    }

    private void bindMenuItemDFPAdToScreen(LinearLayout mAdLayout, String source, String id, String menuId, AdLoadedListenrer onAdLoadListenrer){
        BaseApplication.theInstance().getDFPHelper().bindMenuItemSponsorDFPAd(mAdLayout, source, id, menuId, onAdLoadListenrer);
    }

    /**
     * Clearing cachedPosition makes the next visible list ad start preloading again from its own
     * position instead of a stale frontier.
     */
    public void clearCache(){
        cachedPosition.clear();
        if(BaseApplication.theInstance().isDFPAdSupported()){
            BaseApplication.theInstance().getDFPHelper().clearCache();
        }else if(!BaseApplication.theInstance().isAerServAdSupported() && BaseApplication.theInstance().isAdMobAdSupported()){
        }
    }

    /**
     * Takes a 0-based row index and the list length, hides the row's ad layout, and rebinds an ad
     * only if the row falls on a configured ad position. A null mAdLayout is how advanceCacheLoad
     * asks for a preload without any view.
     */
    public void bindListPositionAd(int adType, LinearLayout mAdLayout, String subDomain, int pos, int totalCount){
        boolean atStartItem = false;
        // atStartItem is set only for the last row index, for example pos 4 when totalCount is 5.
        if(pos == totalCount - 1)
            atStartItem = true;

        // The default gap of 9 matters only if adAt is also set. Without a DFP feed config, adAt
        // stays null and the method returns before any binding.
        int adGap = 9;
        int[] adAt = null;

        switch (adType) {
            case FEED_LIST:
            case SOCIAL_FEED_LIST:
                if(BaseApplication.theInstance().isDFPAdSupported()){
                    adGap = ((DFPConfig)BaseApplication.theInstance().getDFPHelper().getConfig()).getAdGap().getFeed();
                    adAt = ((DFPConfig)BaseApplication.theInstance().getDFPHelper().getConfig()).getAdPosition().getFeed();
                }else if(!BaseApplication.theInstance().isAerServAdSupported() && BaseApplication.theInstance().isAdMobAdSupported()){
                }
                break;
        }

        // The layout is cleared and hidden before any ad is rebound. A recycled row therefore
        // never shows a stale ad. Binding an ad below makes it visible again.
        if(mAdLayout!=null) {
            mAdLayout.removeAllViews();
            mAdLayout.setVisibility(View.GONE);
        }
        // From here on pos is 1-based, matching the positions listed in the DFP config.
        pos++;

        // a null layout only preloads the ad into the cache
        if(adAt == null || adAt.length <= 0){
            return;
        }else if(atStartItem && pos < adAt[0]){
            bindDfpToListPosWithAdvanceCacheLoad(adType, mAdLayout ,subDomain, totalCount, adGap, true, pos);
            return;
        } else {
            int adEndPosition = adAt[adAt.length - 1];
            for (int i = 0; i < adAt.length; i++) {
                // Each configured position is offset by its own index, so the match happens at pos
                // = adAt[i] - i - 1. With adAt {3, 8}, pos 2 matches the first entry and pos 6 the
                // second. Only the first match passes the true flag.
                if (pos+i+1 == adAt[i]) {
                    bindDfpToListPosWithAdvanceCacheLoad(
                            adType,
                            mAdLayout,
                            subDomain,
                            totalCount,
                            adGap,
                            i == 0 ? true : false,
                            pos);
                    return;
                }
            }

            // After the fixed positions run out, ads repeat every adGap rows. With adAt {3, 8} and
            // adGap 9, lastAdUpdatedListIndex is 6. The test holds when pos >= 15 and (pos - 5) %
            // 9 == 1, giving pos 15, 24, 33 and so on.
            int lastAdUpdatedListIndex = adEndPosition - adAt.length;
            if (lastAdUpdatedListIndex + adGap <= pos && (((pos - lastAdUpdatedListIndex + 1) % adGap) - 1 == 0)) {
                if (mAdLayout != null) {
                    mAdLayout.setVisibility(View.VISIBLE);
                }
                bindDfpToListPosWithAdvanceCacheLoad(adType, mAdLayout, subDomain, totalCount, adGap, false, pos);
            }
        }
    }

    /**
     * Order matters here. The ad for this row is bound first, and only then does preloading look
     * ahead from pos.
     */
    private void bindDfpToListPosWithAdvanceCacheLoad(int adType, LinearLayout mAdLayout, String subDomain, int listLength, int adGap, boolean atStartItem, int pos){
        if (mAdLayout != null) {
            mAdLayout.setVisibility(View.VISIBLE);
        }
        bindAdToListPos(adType, mAdLayout, subDomain, atStartItem, pos);
        advanceCacheLoad(adType, mAdLayout, subDomain, listLength, adGap, atStartItem, pos);
    }

    /**
     * Raises the per-type frontier to pos, so the map always has a key before
     * isCachingRequiredToPos reads it. Preload calls arrive with a null layout. They only update
     * the frontier and never loop again, which stops the recursion through bindListPositionAd.
     */
    private void advanceCacheLoad(int adType, LinearLayout mAdLayout, String subDomain, int listLength, int adGap, boolean atStartItem, int pos){
        if(!cachedPosition.containsKey(adType) || cachedPosition.get(adType) < pos)
            cachedPosition.put(adType, pos);

        if(mAdLayout!=null && isCachingRequiredToPos(pos, adType, adGap)) {
            int catchingPosition = cachedPosition.get(adType);
            // With ADVANCE_CACHE_SIZE 5, the target becomes pos + 4 * adGap when atStartItem is
            // set. Otherwise it is pos + 2 * adGap + 3 * adGap, for example 15 + 45 = 60 when
            // adGap is 9.
            int cacheUntilPos = (pos + (atStartItem ? 0 : adGap * (ADVANCE_CACHE_SIZE - 1) / 2)) + (adGap * (atStartItem ? (ADVANCE_CACHE_SIZE - 1) : ADVANCE_CACHE_SIZE - 2));

            // The start is read once before the loop, so frontier updates made by the preload
            // calls inside do not shift it. Each i is passed as a 0-based index, and i <
            // listLength keeps the loop within the list.
            for(int i = catchingPosition+1; i<= cacheUntilPos && i < listLength; i++) {
                bindListPositionAd(adType, null, subDomain, i, listLength);
            }
        }
    }

    /**
     * Returns true once the shown position comes within two gaps of the preloaded frontier. For
     * example, with the frontier at 60 and adGap 9, any pos from 42 up triggers more preloading. A
     * placement with no entry returns false.
     */
    private boolean isCachingRequiredToPos(int pos, int adType, int adGap){
        if(cachedPosition.containsKey(adType))
            return (cachedPosition.get(adType) - (adGap * (ADVANCE_CACHE_SIZE - 1) / 2)) <= pos;
        else
            return false;
    }

    /**
     * List ads are bound only through the DFP helper, and only for FEED_LIST and SOCIAL_FEED_LIST.
     * Any other case falls through with nothing bound.
     */
    private void bindAdToListPos(int adType, LinearLayout mAdLayout, String subDomain, boolean atStartItem, int pos){

        if(BaseApplication.theInstance().isDFPAdSupported()){
            bindDFPAdToListPosition(adType, mAdLayout, subDomain, atStartItem, pos);
        }else if(!BaseApplication.theInstance().isAerServAdSupported() && BaseApplication.theInstance().isAdMobAdSupported()){
        }
    }

    /**
     * Support is checked through CoreApplication, while the helpers come from BaseApplication. The
     * first supported provider decides whether the fragment's ad area is shown or gone. A null
     * layout is never touched.
     */
    public void validateAdAreaInFragment(int fragment, LinearLayout mAdLayout){
        if(CoreApplication.theInstance().isDFPAdSupported() && mAdLayout != null)
            mAdLayout.setVisibility(
                    BaseApplication.theInstance().getDFPHelper().requireDfpInFragment(fragment) ? View.VISIBLE : View.GONE
            );
        else if(CoreApplication.theInstance().isAerServAdSupported() && mAdLayout != null)
            mAdLayout.setVisibility(
                    BaseApplication.theInstance().getAerServHelper().requireAerServInFragment(fragment) ? View.VISIBLE : View.GONE
            );
        else if(CoreApplication.theInstance().isAdMobAdSupported() && mAdLayout != null)
            mAdLayout.setVisibility(
                    BaseApplication.theInstance().getAdMobHelper().requireAdMobInFragment(fragment) ? View.VISIBLE : View.GONE
            );
    }
}
