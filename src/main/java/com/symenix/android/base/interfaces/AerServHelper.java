/*
 * Contract for placing AerServ ads, parallel to the AdMob one: per-screen bind methods fill a
 * LinearLayout, bindAerServAd and getInterstitial take a placement string, and
 * requireAerServInFragment answers per fragment location. The nested AerServPlacement enum gives
 * each placement a fixed integer id.
 */
package com.symenix.android.base.interfaces;

import android.content.Context;
import android.widget.LinearLayout;

public interface AerServHelper {

    public enum AerServPlacement {
        Feed(1),
        Main(2),
        Interstitial(3);

        /**
         * Fixed integer id, returned by getValue and matched by fromInt.
         */
        private final int id;
        AerServPlacement(int value){
            id = value;
        }

        public int getValue(){
            return id;
        }

        /**
         * Maps 1 to Feed, 2 to Main and 3 to Interstitial; any other value, e.g. 0 or 7, also
         * yields Feed, so this never returns null and only inverts getValue for 1 to 3.
         */
        public static AerServPlacement fromInt(int i) {
            AerServPlacement state;
            switch (i) {
                case 2:
                    state = AerServPlacement.Main;
                    break;
                case 3:
                    state = AerServPlacement.Interstitial;
                    break;
                case 1:
                default:
                    state = AerServPlacement.Feed;
            }

            return state;
        }
    }

    public void init();
    public boolean requireAerServInFragment(int fragmentLocation);
    public void bindFeedAerServAd(Context context, LinearLayout adBox);
    public void bindMainInterstitialAd(Context context);
    public void bindMainActivityAerServAd(Context context, LinearLayout adBox);
    public void bindGenericAerServAd(Context context, LinearLayout adBox);
    public void bindListenActivityAerServAd(Context context, LinearLayout adBox);
    public void bindVenueActivityAerServAd(Context context, LinearLayout adBox);
    public void bindRewardActivityAerServAd(Context context, LinearLayout adBox);
    public void bindWebActivityAerServAd(Context context, LinearLayout adBox);
    public void bindVenueListingActivityAerServAd(Context context, LinearLayout adBox);

    public void bindAerServAd(LinearLayout adBox, Context context, String aerServPlacement);
    public void getInterstitial(Context context, String aerServPlacement);


}
