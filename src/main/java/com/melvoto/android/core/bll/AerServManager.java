package com.melvoto.android.core.bll;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.aerserv.sdk.AerServBanner;
import com.aerserv.sdk.AerServConfig;
import com.aerserv.sdk.AerServInterstitial;
import com.aerserv.sdk.AerServSdk;
import com.symenix.android.base.app.BaseApplication;
import com.symenix.android.base.config.ConfigLoader;
import com.symenix.android.base.interfaces.AerServHelper;
import com.melvoto.android.core.R;
import com.melvoto.android.core.config.AerServAdConfig;

/**
 * Enum singleton, so every caller shares one config. init() must run before any bind, interstitial
 * or fragment check, since those read mConfig directly.
 */
public enum AerServManager implements AerServHelper {

    INSTANCE;

    private AerServAdConfig mConfig;

    /**
     * Initialize the AerServ manager which loads the config for the AerServ ad block
     */
    @Override
    public void init() {

        // Loads the config only once. Later calls keep the first loaded config.
        if (mConfig == null) {

            mConfig = ConfigLoader.getConfigObject(BaseApplication.theInstance(),
                                                   R.raw.aerserv_config,
                                                   AerServAdConfig.class);
        }
    }


    /**
     * Load and show aerServ ad inside a LinearLayout view
     * @param adParentLayout The LinearLayout view that the aerServ ad will be embedded
     * @param mContext Application context
     * @param placementId The aerServ ad placement ID
     */
    @Override
    public void bindAerServAd(final LinearLayout adParentLayout,
                              final Context mContext,
                              final String placementId) {

        // The context must be an Activity. The cast runs before the checks below, so a
        // non-Activity context throws even when the placement ID is empty.
        Activity mActivity = (Activity) mContext;

        // A null layout or an empty placement ID makes this a silent no-op.
        if (adParentLayout != null && !TextUtils.isEmpty(placementId)) {

            // Only visible containers get a banner. Hidden ones keep their current children.
            if (adParentLayout.getVisibility() == View.VISIBLE) {

                // clear out old views
                adParentLayout.removeAllViews();

                // initialize the AerServ SDK
                AerServSdk.init(mActivity, mConfig.getAerServAppKey());

                // create a banner configuration for this placement ID
                AerServConfig bannerConfig = new AerServConfig(mActivity, placementId);

                // The SDK is initialised with the app key on every bind, before the banner is
                // built and configured.
                AerServBanner banner = new AerServBanner(mActivity);

                // configure() returns the banner, so show() runs on the configured instance before
                // it is attached.
                banner.configure(bannerConfig).show();

                // add the banner to the current view
                adParentLayout.addView(banner);
           }
        }
    }

    /**
     * Load and show AerServ interstitial ad
     * @param mContext Application context
     * @param placementId AerServ placement ID
     */
    @Override
    public void getInterstitial(Context mContext, String placementId) {

        // The context must be an Activity, and the cast happens before the placement ID check.
        Activity mActivity = (Activity) mContext;

        if (!TextUtils.isEmpty(placementId)) {

            // create a interstitial configuration for this placement ID
            AerServConfig interstitialConfig = new AerServConfig(mActivity, placementId);

            // construct the interstitial
            AerServInterstitial interstitial = new AerServInterstitial(interstitialConfig);

            // show the interstitial
            interstitial.show();
        }
    }

    /**
     * Interstitial, feed and generic placements each read their own ID from the config's placement
     * block.
     */
    @Override
    public void bindMainInterstitialAd(Context mContext) {

        getInterstitial(mContext,
                mConfig.getPlacementId().getInterstitial());
    }

    @Override
    public void bindFeedAerServAd(Context mContext, LinearLayout parent) {
        bindAerServAd(parent,
                mContext,
                mConfig.getPlacementId().getFeedBannerId());
    }

    @Override
    public void bindGenericAerServAd(Context mContext, LinearLayout parent) {
        bindAerServAd(parent,
                mContext,
                mConfig.getPlacementId().getGenericBannerId());
    }

    /**
     * The per-screen methods below all use the generic banner placement.
     */
    @Override
    public void bindMainActivityAerServAd(Context mContext, LinearLayout parent) {
        bindGenericAerServAd(mContext, parent);
    }

    @Override
    public void bindWebActivityAerServAd(Context mContext, LinearLayout parent) {
        bindGenericAerServAd(mContext, parent);
    }

    @Override
    public void bindListenActivityAerServAd(Context mContext, LinearLayout parent) {
        bindGenericAerServAd(mContext, parent);
    }

    @Override
    public void bindRewardActivityAerServAd(Context mContext, LinearLayout parent) {
        bindGenericAerServAd(mContext, parent);
    }

    @Override
    public void bindVenueActivityAerServAd(Context mContext, LinearLayout parent) {
        bindGenericAerServAd(mContext, parent);
    }

    @Override
    public void bindVenueListingActivityAerServAd(Context mContext, LinearLayout parent) {
        bindGenericAerServAd(mContext, parent);
    }

    @Override
    public boolean requireAerServInFragment(int fragmentId) {

        // A fragment needs AerServ only when its ID is in the configured list. An empty list means
        // none do.
        int[] aerServFragmentsIds = mConfig.getAerServAdFragments();

        if (aerServFragmentsIds.length > 0) {

            for (int i = 0; i < aerServFragmentsIds.length; i++) {

                if (fragmentId == aerServFragmentsIds[i])
                    return true;
            }

        }

        return false;
    }
}
