package com.melvoto.android.core.bll;

import android.content.Context;

import com.symenix.android.base.config.Config;
import com.symenix.android.cbslive.tracking.AdobeAnalyticsManager;

/**
 * Enum singleton that wraps screen tracking behind a config flag.
 */
public enum AdobeAnalyticsHelper  {

    INSTANCE;

    /**
     * Track an Adobe Analytic event for each screen
     * @param screenName Screen name
     * @param mContext Application context
     */
    public void trackAdobeAnalyticsScreenEvent(String screenName, Context mContext) {

        // config flag 1023 enables Adobe Analytics tracking
        if(Config.Instance.getConfigBoolVal(1023))
            AdobeAnalyticsManager.INSTANCE.trackScreenEventForAdobeAnalytics(screenName);
    }
}
