/*
 * Serves AdMob ads from one enum instance: init loads an AdMobConfig from a raw resource, and the
 * other methods read the ad unit ID from it. Every per-screen binder passes into bindAdMobAd, with
 * a medium rectangle for feeds and a banner elsewhere, while bindMainInterstitialAd goes through
 * getInterstitial. init must run before any method that reads mConfig, because until then the
 * field is null. requireAdMobInFragment checks a fragment ID against the configured list.
 */
package com.melvoto.android.core.bll;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.symenix.android.base.app.BaseApplication;
import com.symenix.android.base.config.ConfigLoader;
import com.symenix.android.base.interfaces.AdMobHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.melvoto.android.core.R;
import com.melvoto.android.core.config.AdMobConfig;

public enum AdMobManager implements AdMobHelper {

    INSTANCE;

    /**
     * Null until init runs; every binder and the interstitial read the same ad unit ID from it.
     */
    private AdMobConfig mConfig;

    /**
     * Initialize the AdMob manager which loads the config for the AdMob ad block
     */
    @Override
    public void init() {

        // Makes repeated init calls do nothing, so the resource is parsed only on the first call.
        if (mConfig == null) {

            mConfig = ConfigLoader.getConfigObject(BaseApplication.theInstance(),
                                                   R.raw.admob_config,
                                                   AdMobConfig.class);
        }
    }

    /**
     * Load and show AdMob ad inside a LinearLayout view
     * @param adParentLayout The LinearLayout view that the AdMob ad will be embedded
     * @param mContext Application context
     * @param adUnitId The AdMob ad unit ID
     * @param adSize Ad size - {@link AdSize}
     */
    @Override
    public void bindAdMobAd(final LinearLayout adParentLayout,
                                   final Context mContext,
                                   final String adUnitId,
                                   final AdSize adSize) {

        // A null parent or a null or empty ad unit ID makes the call do nothing.
        if (adParentLayout != null && !TextUtils.isEmpty(adUnitId)) {

            // A parent that is not visible keeps whatever views it already has, and no ad request
            // is made.
            if (adParentLayout.getVisibility() == View.VISIBLE) {

                // clear out old views
                adParentLayout.removeAllViews();

                // this is the custom view used to display ads
                final AdView mAdView = new AdView(mContext);

                mAdView.setAdSize(adSize);
                mAdView.setAdUnitId(adUnitId);

                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);
                adParentLayout.addView(mAdView);
            }
        }
    }

    /**
     * Load and show Interstitial ad
     * @param mContext Application context
     * @param adUnitId Interstitial ad unit ID
     */
    @Override
    public void getInterstitial(Context mContext, String adUnitId) {

        if (!TextUtils.isEmpty(adUnitId)) {

            final InterstitialAd mInterstitialAd = new InterstitialAd(mContext);
            mInterstitialAd.setAdUnitId(adUnitId);

            AdRequest adRequest = new AdRequest.Builder().build();
            mInterstitialAd.loadAd(adRequest);

            // The listener shows the interstitial as soon as onAdLoaded fires, so the caller needs
            // no further call; a load that never succeeds shows nothing.
            mInterstitialAd.setAdListener(new AdListener() {

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();

                    mInterstitialAd.show();
                }
            });
        }
    }


    @Override
    public void bindMainInterstitialAd(Context mContext) {

        getInterstitial(mContext,
                mConfig.getAddUnitId());
    }

    @Override
    public void bindFeedAdMobAd(Context mContext, LinearLayout parent) {
        // Feeds get the 300x250 medium rectangle; the other screens get a banner through
        // bindGenericAdMobAd.
        bindAdMobAd(parent,
                mContext,
                mConfig.getAddUnitId(),
                AdSize.MEDIUM_RECTANGLE);
    }

    @Override
    public void bindGenericAdMobAd(Context mContext, LinearLayout parent) {
        bindAdMobAd(parent,
                mContext,
                mConfig.getAddUnitId(),
                AdSize.BANNER);
    }

    /**
     * Each screen-specific binder from here on hands its arguments unchanged to
     * bindGenericAdMobAd, so they all show the same banner unit.
     */
    @Override
    public void bindMainActivityAdMobAd(Context mContext, LinearLayout parent) {
        bindGenericAdMobAd(mContext, parent);
    }

    @Override
    public void bindWebActivityAdMobAd(Context mContext, LinearLayout parent) {
        bindGenericAdMobAd(mContext, parent);
    }

    @Override
    public void bindListenActivityAdMobAd(Context mContext, LinearLayout parent) {
        bindGenericAdMobAd(mContext, parent);
    }

    @Override
    public void bindRewardActivityAdMobAd(Context mContext, LinearLayout parent) {
        bindGenericAdMobAd(mContext, parent);
    }

    @Override
    public void bindVenueActivityAdMobAd(Context mContext, LinearLayout parent) {
        bindGenericAdMobAd(mContext, parent);
    }

    @Override
    public void bindVenueListingActivityAdMobAd(Context mContext, LinearLayout parent) {
        bindGenericAdMobAd(mContext, parent);
    }

    @Override
    public boolean requireAdMobInFragment(int fragmentId) {

        int[] aerServFragmentsIds = mConfig.getAdMobAdFragments();

        if (aerServFragmentsIds.length > 0) {

            // A linear scan that returns on the first match. With configured IDs {3, 7},
            // fragmentId 7 returns true and 5 falls through to false, as does any ID when the
            // array is empty.
            for (int i = 0; i < aerServFragmentsIds.length; i++) {

                if (fragmentId == aerServFragmentsIds[i])
                    return true;
            }

        }

        return false;
    }
}
