package com.symenix.android.cbslive.tracking;

import android.content.Context;

/**
 * Adobe Analytics screen tracking. The Adobe SDK is not part of this build, so nothing is sent.
 */
public enum AdobeAnalyticsManager {
    INSTANCE;

    public void init(Context context) {
    }

    /**
     * Accepts any screen name and drops it.
     */
    public void trackScreenEventForAdobeAnalytics(String screenName) {
    }
}
