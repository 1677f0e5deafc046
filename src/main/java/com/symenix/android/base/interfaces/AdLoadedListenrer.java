/*
 * Callback that hands over the PublisherAdView once an ad has loaded.
 */
package com.symenix.android.base.interfaces;

import com.google.android.gms.ads.doubleclick.PublisherAdView;

public interface AdLoadedListenrer {
    void onAdLoad(PublisherAdView view);
}
