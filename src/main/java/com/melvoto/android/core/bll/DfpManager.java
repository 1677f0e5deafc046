/*
 * Builds, loads and places Google Mobile Ads publisher banners and interstitials for fixed app
 * places, using ad unit ids and sizes read from a raw JSON config. Each bind method looks up its
 * place's unit id and size lists and passes them, with fixed targeting values, to bindDFPAd.
 * bindDFPAd either reattaches a cached view or creates a view, sends a request with sect, page and
 * pos extras, and places the view when the listener reports a load. Cached views and in-flight
 * request keys are state shared by the singleton, keyed by place plus targeting. init must run
 * first, since the config and the cache start null.
 */
package com.melvoto.android.core.bll;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.symenix.android.base.app.BaseApplication;
import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.ConfigLoader;
import com.symenix.android.base.interfaces.AdLoadedListenrer;
import com.symenix.android.base.interfaces.DFPHelper;
import com.symenix.android.base.util.Logger;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;
import com.melvoto.android.core.R;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.config.DFPConfig;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This implementation is for application wide ads management.
 */

public enum DfpManager implements DFPHelper {

    INSTANCE;
    /**
     * Loaded by init and read by every lookup helper, so any bind or requirement check made before
     * init dereferences null.
     */
    private DFPConfig mConfig;
    /**
     * Holds keys of caching requests still in flight. A second bindDFPAd with the same key returns
     * early until the load succeeds or fails. Only non-null keys are ever added.
     */
    private ArrayList<String> ongoingRequest = new ArrayList<>();
    private boolean isInterstitialAdReadyToShow;
    /**
     * Maps a cache key to the ad view it last loaded. It is insertion-ordered so saveToCahedMap
     * can trim by position.
     */
    private Map<String, PublisherAdView> cachedMap;

    @Override
    public void init() {
        // The config is read only on the first call, but the cache below is replaced on every
        // call, so a repeated init drops all cached views.
        if (mConfig == null) {
            //load dfp config
            mConfig = ConfigLoader.getConfigObject(BaseApplication.theInstance(), R.raw.dfp_config, DFPConfig.class);
        }
        cachedMap = new LinkedHashMap<>();
    }

    @Override
    public DFPConfig getConfig() {
        return mConfig;
    }

    @Override
    public boolean isConfigJsonDriven() {
        // Type 1 makes requireDfpInFragment take the fragment id list from the config; any other
        // value makes it read the resource array instead.
        return (mConfig.getType() == 1);
    }

    @Override
    public void clearCache() {
        cachedMap.clear();
    }

    /**
     * Utils method to trigger a DFP Ad request
     *
     * @param adParentLayout   - the parent layout which will hold an ad
     * @param widthArray       - desired widths
     * @param heightArray      - desired heights
     * @param adUnitId         - ad unit id, optionally followed by "///" and a tag
     * @param showBeforeLoad   - adds the ad view to the parent - true - immediately, false - after ad loads
     * @param analyticsEvent   - analytics event tracked when the ad loads
     * @param dfpPlace         - defines where in app ad is placed
     * @param sectValue        - optional section param.
     * @param isStartPos       - decide the position of the view in a list
     * @param pageTarget       - page targeting params
     * @param isCachingRequired - specifies if this particular ad to be cached
     * @param onAdLoadListenrer - callback interface.
     */
    @Override
    @SuppressLint("MissingPermission")
    public void bindDFPAd(final LinearLayout adParentLayout, final int[] widthArray, final int[] heightArray,
                          String adUnitId, boolean showBeforeLoad, final String analyticsEvent,
                          final DFPPlace dfpPlace, final String sectValue, final boolean isStartPos, final
                          String pageTarget, final int listItemPos, final boolean isCachingRequired, final AdLoadedListenrer
                                  onAdLoadListenrer) {
        // Both null and empty ids stop here, which is how a place with no configured unit id,
        // where getAddUnitId returns null, ends up requesting nothing.
        if (adUnitId == null || TextUtils.isEmpty(adUnitId)) {
            return;
        }
        final String cachedKey;
        String adUnitResId;
        String TAG = null;
        // Splits off an optional tag: "unitA///promo" gives the unit "unitA" and the tag "promo".
        // Without the separator the array holds the whole string and the tag stays null. The tag
        // is only ever used inside the cache key.
        String[] dataArray = adUnitId.split("///");
        if (dataArray != null && dataArray.length > 1) {
            TAG = dataArray[1];
        }
        if (isCachingRequired) {
            cachedKey = generateCachedMapKey(sectValue, pageTarget, listItemPos, dfpPlace, TAG);
        } else {
            cachedKey = null;
        }
        adUnitId = dataArray[0];

        adUnitResId = adUnitId;

        // Deduplicates concurrent requests for the same slot. Non-caching calls have a null key,
        // so they are never tracked or blocked.
        if (isCachingRequired && ongoingRequest.contains(cachedKey)) {
            return;//request already sent for the same ad
        } else if (cachedKey != null) {
            ongoingRequest.add(cachedKey);
        }

        final PublisherAdView adView;
        // if we have ad stored for use in cache
        if (isCachingRequired) {
            // A hit skips the network entirely; a miss falls through to a fresh request.
            adView = getCachedDFPAd(cachedKey);
        } else {
            adView = null;
        }

        // Removing all child views from the parent layout - can be improved further.
        if (adParentLayout != null) {
            // Clearing runs before the cache check, so the parent never shows an older ad next to
            // the reattached or new one.
            adParentLayout.removeAllViews();
        }
        //if cached required and cached ad found
        if (isCachingRequired && adView != null) {
            if (adParentLayout != null) {
                // An Android view can have only one parent. A cached view still attached to an
                // earlier layout must be detached first, or addView throws IllegalStateException.
                if (adView.getParent() != null) {
                    ((ViewGroup) adView.getParent()).removeView(adView);
                }
                adParentLayout.setVisibility(View.VISIBLE);
                adParentLayout.addView(adView);
                onAdLoad(onAdLoadListenrer, adView);
                showParentView(adParentLayout, dfpPlace);
            }
            // Cache hits finish synchronously, so the in-flight marker added above is cleared
            // here.
            ongoingRequest.remove(cachedKey);
            return;
        }

        //create a new ad and cache it
        final PublisherAdView mAdView = new PublisherAdView(CoreApplication
                .theInstance());
        // With no configured sizes for the place, no request is made.
        if (widthArray == null || heightArray == null) {
            return;
        }

        final List<AdSize> sizeList = new ArrayList<>();
        // Widths and heights are paired by index: widths [320, 300] with heights [50, 250] request
        // 320x50 and 300x250. Arrays that are empty or of unequal length skip the request
        // entirely.
        if (widthArray.length > 0 && heightArray.length > 0 && (widthArray.length == heightArray.length)) {
            for (int i = 0; i < widthArray.length; i++) {
                AdSize size = new AdSize(widthArray[i], heightArray[i]);
                sizeList.add(size);
            }
            mAdView.setAdSizes(sizeList.toArray(new AdSize[sizeList.size()]));
            mAdView.setAdUnitId(adUnitResId);

            // Returns null when neither section nor page is set; a plain request without extras is
            // then built below.
            Bundle bundle = getTargetingBundle(dfpPlace, sectValue, isStartPos, pageTarget);
            //use data extra to pass additional data
            Logger.d(String.format("DFP AD REQUEST WITH PARAM: Ad Unit id -> %s, target -> %s Ad size - > %s",
                    adUnitResId, (bundle == null ? " " : bundle.toString()), sizeList.toString()));

            // The targeting bundle is attached as AdMob network extras; without a bundle a bare
            // request is built.
            PublisherAdRequest adRequest = (bundle != null) ? new PublisherAdRequest.Builder().addNetworkExtras(new
                    AdMobExtras(bundle)).build() : new PublisherAdRequest.Builder().build();

            mAdView.loadAd(adRequest);

            //show immediately
            if (adParentLayout != null && showBeforeLoad) {
                adParentLayout.addView(mAdView);
            }
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // Code to be executed when an ad finishes loading.
                    super.onAdLoaded();

                    if (isCachingRequired) {
                        // Only successfully loaded views enter the cache, so a later bind with the
                        // same key reuses a filled ad.
                        saveToCahedMap(mAdView, cachedKey);
                    }
                    // Runs for non-caching requests too; with a null key nothing is removed.
                    ongoingRequest.remove(cachedKey);

                    if (adParentLayout != null) {
                        showParentView(adParentLayout, dfpPlace);
                        // Views shown before load are already attached. The others replace
                        // whatever the parent holds at load time.
                        if (!showBeforeLoad) {
                            adParentLayout.removeAllViews();
                            adParentLayout.addView(mAdView);
                        }
                    }

                    onAdLoad(onAdLoadListenrer, mAdView);

                    if (dfpPlace == DFPPlace.Feed)
                        mAdView.setBackgroundColor(Color.parseColor("#ffffff"));
                    // Load events carry the caller's event name with the unit id as label, while
                    // clicks below use the fixed name "Ad Click".
                    AnalyticsManager.Instance.trackGoogleEvent("Ads", analyticsEvent, adUnitResId, 0, "0", true);
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                    // Leaving the app after a tap is counted as a click.
                    AnalyticsManager.Instance.trackGoogleEvent("Ads", "Ad Click", adUnitResId, 0, "0", false);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    // Only feed ads hide their container on failure; other places keep the parent
                    // as it is.
                    if (isListingAd(dfpPlace)) {
                        // hide ad, for listing if ad not loaded
                        if (adParentLayout != null) {
                            adParentLayout.setVisibility(View.GONE);
                        }
                    }
                    // Clearing the key lets the same slot request again on a later bind.
                    ongoingRequest.remove(cachedKey);
                }
            });
        }

    }


    /**
     * Builds the targeting extras: sect and page are added only when non-empty, then pos for feed
     * ads. Example: sect "news", an empty page and a feed ad at the start give {sect=news,
     * pos=top}. With both empty the result is null, so even a feed ad then sends no pos.
     */
    protected Bundle getTargetingBundle(DFPPlace dfpPlace, String sectValue, boolean isStartPos,
                                        String pageTarget) {
        Bundle bundle = null;
        if (!TextUtils.isEmpty(sectValue)) {
            bundle = new Bundle();
            bundle.putString("sect", sectValue);
        }
        if (!TextUtils.isEmpty(pageTarget)) {
            if (bundle == null) {
                bundle = new Bundle();
            }
            bundle.putString("page", pageTarget);
        }

        return getPosBundle(dfpPlace, bundle, isStartPos);
    }

    /**
     * Adds pos only to an existing bundle and never creates one just for the position.
     */
    private Bundle getPosBundle(DFPPlace dfpPlace, Bundle bundle, boolean isStartPos) {
        if (bundle != null && dfpPlace == DFPPlace.Feed) {
            bundle.putString("pos", (isStartPos) ? "top" : "bottom");
        }
        return bundle;
    }

    private void showParentView(final LinearLayout adParentLayout, DFPPlace dfpPlace) {
        // Only the launch and menu sponsor places make the layout's parent visible; other places
        // leave it unchanged.
        if (dfpPlace == DFPPlace.SponsorLaunch || dfpPlace == DFPPlace.SponsorMenu) {
            View parentView = (ViewGroup) adParentLayout.getParent();
            if (parentView != null) {
                parentView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Null listeners are allowed. Both the cache-hit path and the load callback report through
     * here.
     */
    private void onAdLoad(AdLoadedListenrer onAdLoadListenrer, PublisherAdView
            adView) {
        if (onAdLoadListenrer != null) {
            onAdLoadListenrer.onAdLoad(adView);
        }
    }

    /**
     * Only the feed counts as a listing, which decides whether a failed load hides the container.
     */
    private boolean isListingAd(DFPPlace dfpPlace) {
        return (dfpPlace == DFPPlace.Feed);
    }

    private PublisherAdView getCachedDFPAd(String key) {
        // Returns null on an empty map or a missing key. A stored view may still be attached
        // elsewhere, which bindDFPAd handles by detaching it.
        return cachedMap.size() > 0 && cachedMap.containsKey(key) ? cachedMap.get(key) : null;
    }

    private void saveToCahedMap(PublisherAdView publisherAdView, String key) {
        // The trim runs only when the map already holds more than 50 entries, before the new put.
        // With 51 keys at indexes 0..50, the loop collects indexes 50 down to 46, and the put then
        // brings the size to 47. Order is by first insertion, so the most recently added keys are
        // the ones dropped.
        if (cachedMap.size() > 50) {
            // trim the cache back to its first 46 entries
            List<String> keyList = new ArrayList<String>(cachedMap.keySet());
            Set<String> set = new HashSet<>();
            for (int i = keyList.size() - 1; i > 45; i--) {
                set.add(keyList.get(i));
            }
            cachedMap.keySet().removeAll(set);
        }
        cachedMap.put(key, publisherAdView);
    }

    @NonNull
    private String generateCachedMapKey(String sectName, String page, int listItemPos, DFPPlace dfpPlace, String tag) {
        // Joins the place value with whichever of tag, section, page and a positive list position
        // are present, comma separated. Tag "promo", no section, page "home" and position 3 give
        // the place value followed by ",promo,home,3". A position of 0 or less adds nothing.
        StringBuilder key = new StringBuilder("");

        key.append(dfpPlace.getValue());

        if (!TextUtils.isEmpty(tag))
            key.append("," + tag);
        if (!TextUtils.isEmpty(sectName))
            key.append("," + sectName);
        if (!TextUtils.isEmpty(page))
            key.append("," + page);
        if (listItemPos > 0)
            key.append("," + String.valueOf(listItemPos));
        return key.toString();
    }


    /**
     * Helper method to load and show an Interstitial ad
     *
     * @param addId - ad unit id
     */
    @Override
    @SuppressLint("MissingPermission")
    public void getInterstitialAd(final String addId) {
        // Empty or null ids request nothing.
        if (TextUtils.isEmpty(addId)) {
            return;
        }
        // Each call creates a fresh interstitial and keeps no reference to it after the listener.
        // A failed load does nothing.
        final PublisherInterstitialAd mPublisherInterstitialAd = new PublisherInterstitialAd(CoreApplication.theInstance());
        mPublisherInterstitialAd.setAdUnitId(addId);
        PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
        mPublisherInterstitialAd.loadAd(adRequest);
        mPublisherInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Code to be executed when when the interstitial ad is closed.
                AnalyticsManager.Instance.trackGoogleEvent("Ads", "Close Full Screen Ad", addId, 0, "0", true);
            }

            @Override
            public void onAdLoaded() {
                if (mPublisherInterstitialAd != null) {
                    // Showing from onAdLoaded displays the ad as soon as it is ready, rather than
                    // at a later point chosen by the caller.
                    mPublisherInterstitialAd.show();
                    AnalyticsManager.Instance.trackGoogleEvent("Ads", "Display Full Screen Ad", addId, 0, "0", true);
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {

            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                AnalyticsManager.Instance.trackGoogleEvent("Ads", "Ad Click", addId, 0, "0", false);
            }
        });
    }

    @Override
    public void bindMenuSponserDFPAd(LinearLayout parent) {
        final DFPPlace dfpPlace = DFPPlace.SponsorMenu;

        // Menu sponsor ads are attached only after load, with sect "sponsor" and page "menu". They
        // are not cached and report to no listener.
        bindDFPAd(parent, getAdSupportedWidths(dfpPlace), getAdSupportedHeight(dfpPlace), getAddUnitId(dfpPlace),
                false, "Display Menu Ad", dfpPlace, "sponsor", false, "menu", 0,
                false, null);
    }

    @Override
    public void bindMenuItemSponsorDFPAd(LinearLayout parent, String sect, String page, String dfpAdunit,
                                         AdLoadedListenrer adLoadedListenrer) {

        // The caller's suffix is appended to the configured id before bindDFPAd splits on "///". A
        // suffix starting with "///" therefore becomes the tag, and any other suffix becomes part
        // of the unit id. Caching is off here, so the tag never reaches a cache key.
        bindDFPAd(parent, getAdSupportedWidths(DFPPlace.MenuItemSponsor), getAdSupportedHeight
                        (DFPPlace.MenuItemSponsor), getAddUnitId(DFPPlace.MenuItemSponsor)+dfpAdunit, false, "Display Menu Item Ad",
                DFPPlace.MenuItemSponsor, sect, false, page, 0,
                false, adLoadedListenrer);
    }

    @Override
    public void bindPageHeaderDFPAd(LinearLayout parent, String pageTarget) {
        bindPageHeaderAd(parent, "sponsor", pageTarget);
    }

    @Override
    public void bindLaunchSponserBannerDfpAd(LinearLayout parent, AdLoadedListenrer onAdLoadListenrer) {
        // Does nothing when init has not loaded a config.
        if (mConfig != null) {
            final DFPPlace dfpPlace = DFPPlace.SponsorLaunch;
            bindDFPAd(parent, getAdSupportedWidths(dfpPlace), getAdSupportedHeight(dfpPlace), getAddUnitId(dfpPlace),
                    false, "Display Sponsor Ad", dfpPlace, null, false, "launch", 0,
                    false, onAdLoadListenrer);
        }
    }

    private void bindPageHeaderAd(LinearLayout parent, String section, String pageTarget) {

        // Page headers are the only place that both shows the view before load and caches it,
        // keyed by place and page target.
        bindDFPAd(parent, getAdSupportedWidths(DFPPlace.PageHeader), getAdSupportedHeight(DFPPlace.PageHeader), getAddUnitId(DFPPlace.PageHeader),
                true, "Display Page Header Ad", DFPPlace.PageHeader, null, false, pageTarget, 0,
                true, null);
    }

    @Override
    public void bindLoginSponsorDfpAd(LinearLayout parent) {
        bindDFPAd(parent, getAdSupportedWidths(DFPPlace.SponsorLogin), getAdSupportedHeight(DFPPlace.SponsorLogin), getAddUnitId(DFPPlace.SponsorLogin),
                false, "Display Login Sponsor Ad", DFPPlace.SponsorLogin, "sponsor", false
                , "login", 0, false
                , null);
    }

    @Override
    public void bindFeedDfpAd(LinearLayout parent, String targetVal, String pageTarget, boolean isStartPosition, int listItemPos) {
        // Feed ads are cached per place, page target and list position, so each row position keeps
        // its own view. isStartPosition becomes pos top or bottom only when a page target is
        // given.
        bindDFPAd(parent, getAdSupportedWidths(DFPPlace.Feed), getAdSupportedHeight(DFPPlace.Feed),
                getAddUnitId(DFPPlace.Feed), false, "Display In-Feed Ad",
                DFPPlace.Feed, null, isStartPosition, pageTarget
                , listItemPos, true, null);
    }

    @Override
    public void bindMainInterstitialAd() {
        // The interstitial has no size entry; only the unit id is looked up.
        String interstitialAdId = getAddUnitId(DFPPlace.Interstitial);
        getInterstitialAd(interstitialAdId);
    }

    @Override
    public void bindGenericActivityDFPAd(LinearLayout parent, boolean showBeforeLoad) {
        // Banner requests carry no section or page, so the targeting bundle is null and the
        // request has no extras.
        bindDFPAd(parent, getAdSupportedWidths(DFPPlace.Banner), getAdSupportedHeight(DFPPlace.Banner),
                getAddUnitId(DFPPlace.Banner), showBeforeLoad, "Display Banner Ad", DFPPlace.Banner, null, false, null
                , 0, false, null);
    }

    @Override
    public void bindMainActivityDFPAd(LinearLayout parent) {
        bindGenericActivityDFPAd(parent, false);
    }

    @Override
    public void bindWebActivityDFPAd(LinearLayout parent) {
        bindGenericActivityDFPAd(parent, false);
    }

    @Override
    public void bindListenActivityDFPAd(LinearLayout parent) {
        bindGenericActivityDFPAd(parent, false);
    }

    @Override
    public void bindRewardActivityDFPAd(LinearLayout parent) {
        bindGenericActivityDFPAd(parent, false);
    }

    @Override
    public void bindVenueActivityDFPAd(LinearLayout parent) {
        bindGenericActivityDFPAd(parent, false);
    }

    @Override
    public void bindVenueListingActivityDfpAd(LinearLayout parent) {
        // This is the only activity bind gated by a config flag; the other generic binds always
        // request.
        if (mConfig.requireDfpInVenueListing()) {
            bindGenericActivityDFPAd(parent, false);
        }
    }

    /**
     * Returns null when the config has no ad unit section or the place has no case, and bindDFPAd
     * then returns before doing any work.
     */
    private String getAddUnitId(DFPPlace dfpPlace) {
        String addUnitId = null;
        switch (dfpPlace) {
            case SponsorLaunch:
                if (mConfig.getAdUnitId() != null) {
                    addUnitId = mConfig.getAdUnitId().getSponserLaunch();
                }
                break;
            case Banner:
                if (mConfig.getAdUnitId() != null) {
                    addUnitId = mConfig.getAdUnitId().getGenericActivity();
                }
                break;
            case SponsorMenu:
                if (mConfig.getAdUnitId() != null) {
                    addUnitId = mConfig.getAdUnitId().getSponsorMenu();
                }
                break;
            case Feed:
                if (mConfig.getAdUnitId() != null) {
                    addUnitId = mConfig.getAdUnitId().getFeed();
                }
                break;
            case Interstitial:
                if (mConfig.getAdUnitId() != null) {
                    addUnitId = mConfig.getAdUnitId().getInterstitialAd();
                }
                break;

            case MenuItemSponsor:
                if (mConfig.getAdUnitId() != null) {
                    addUnitId = mConfig.getAdUnitId().getMenuItemSponsor();
                }
                break;

            case PageHeader:
                if (mConfig.getAdUnitId() != null) {
                    addUnitId = mConfig.getAdUnitId().getPageHeader();
                }
                break;

            case SponsorLogin:
                if (mConfig.getAdUnitId() != null) {
                    addUnitId = mConfig.getAdUnitId().getSponsorLogin();
                }
                break;
            default:
                break;
        }
        return addUnitId;
    }

    /**
     * Widths and heights come from the same size entry for each place, so bindDFPAd can pair them
     * by index. Interstitial and any other unmatched place yield null, which stops the request.
     */
    private int[] getAdSupportedWidths(DFPPlace dfpPlace) {
        int[] sizes = null;
        DFPConfig.AddSizes adSizes = mConfig.getAdSizes();
        if (adSizes != null) {
            switch (dfpPlace) {
                case SponsorLaunch:
                    if (adSizes.getSponsorLaunch() != null) {
                        sizes = adSizes.getSponsorLaunch().width;
                    }
                    break;
                case Banner:
                    if (adSizes.getMain() != null) {
                        sizes = adSizes.getMain().width;
                    }
                    break;
                case SponsorMenu:
                    if (adSizes.getSponsorMenu() != null) {
                        sizes = adSizes.getSponsorMenu().width;
                    }
                    break;
                case Feed:
                    if (adSizes.getFeed() != null) {
                        sizes = adSizes.getFeed().width;
                    }
                    break;
                case MenuItemSponsor:
                    if (adSizes.getMenuItemSponsor() != null) {
                        sizes = adSizes.getMenuItemSponsor().width;
                    }
                    break;

                case PageHeader:
                    if (adSizes.getPageHeader() != null) {
                        sizes = adSizes.getPageHeader().width;
                    }
                    break;

                case SponsorLogin:
                    if (adSizes.getSponsorLogin() != null) {
                        sizes = adSizes.getSponsorLogin().width;
                    }
                    break;
                default:
                    break;
            }
        }
        return sizes;
    }

    /**
     * Mirrors getAdSupportedWidths case by case. A place handled in only one of the two switches
     * would leave one array null and skip its request.
     */
    private int[] getAdSupportedHeight(DFPPlace dfpPlace) {
        int[] sizes = null;
        DFPConfig.AddSizes adSizes = mConfig.getAdSizes();
        if (adSizes != null) {
            switch (dfpPlace) {
                case SponsorLaunch:
                    if (adSizes.getSponsorLaunch() != null) {
                        sizes = adSizes.getSponsorLaunch().height;
                    }
                    break;
                case Banner:
                    if (adSizes.getMain() != null) {
                        sizes = adSizes.getMain().height;
                    }
                    break;
                case SponsorMenu:
                    if (adSizes.getSponsorMenu() != null) {
                        sizes = adSizes.getSponsorMenu().height;
                    }
                    break;
                case Feed:
                    if (adSizes.getFeed() != null) {
                        sizes = adSizes.getFeed().height;
                    }
                    break;
                case MenuItemSponsor:
                    if (adSizes.getMenuItemSponsor() != null) {
                        sizes = adSizes.getMenuItemSponsor().height;
                    }
                    break;

                case PageHeader:
                    if (adSizes.getPageHeader() != null) {
                        sizes = adSizes.getPageHeader().height;
                    }
                    break;

                case SponsorLogin:
                    if (adSizes.getSponsorLogin() != null) {
                        sizes = adSizes.getSponsorLogin().height;
                    }
                    break;
                default:
                    break;
            }
        }
        return sizes;
    }

    @Override
    public boolean requireDfpInFragment(int fragmentId) {
        int[] dfpFragmentsIds;
        // Takes the list from the JSON config when its type is 1, otherwise from a bundled integer
        // array resource. A linear scan then reports whether the id appears.
        if (isConfigJsonDriven()) {
            dfpFragmentsIds = mConfig.getDfpAdFragments();
        } else {
            dfpFragmentsIds = CoreApplication.getInstance().getResources().getIntArray(R.array
                    .activity_dfp_ad_fragments);
        }

        if (dfpFragmentsIds.length > 0) {
            for (int i = 0; i < dfpFragmentsIds.length; i++) {
                if (fragmentId == dfpFragmentsIds[i]) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean requireDfpInRewards() {
        return mConfig.requireDfpInRewards();
    }

}
