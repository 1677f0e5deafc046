/*
 * Contract for placing AdMob ads: per-screen bind methods fill a given LinearLayout, bindAdMobAd
 * takes an explicit ad unit id and AdSize, and separate methods request interstitials. init and
 * requireAdMobInFragment, which answers per ad id, round out the set; the interface itself states
 * no call order.
 */
package com.symenix.android.base.interfaces;

import android.content.Context;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdSize;

public interface AdMobHelper {
    public void bindMainActivityAdMobAd(Context context, LinearLayout adBox);
    public void bindGenericAdMobAd(Context context, LinearLayout adBox);
    public void bindListenActivityAdMobAd(Context context, LinearLayout adBox);
    public void bindVenueActivityAdMobAd(Context context, LinearLayout adBox);
    public void bindRewardActivityAdMobAd(Context context, LinearLayout adBox);
    public void bindWebActivityAdMobAd(Context context, LinearLayout adBox);
    public void bindVenueListingActivityAdMobAd(Context context, LinearLayout adBox);
    public void bindFeedAdMobAd(Context context, LinearLayout adBox);
    public void bindAdMobAd(LinearLayout adBox, Context context, String adUnitId, AdSize size);
    public void bindMainInterstitialAd(Context context);
    public void init();
    public boolean requireAdMobInFragment(int adId);
    public void getInterstitial(Context context, String appId);
}
