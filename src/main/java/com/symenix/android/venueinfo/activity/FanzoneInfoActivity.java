/*
 * Fanzone variant of the parallax venue info screen that changes only analytics. On resume it
 * records the fanzone view, a Google event and screen views. List clicks are recorded under
 * VIEW_FANZONE.
 */
package com.symenix.android.venueinfo.activity;

import android.text.TextUtils;

import com.symenix.android.base.analytics.AnalyticsEvent;
import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.Config;
import com.melvoto.android.core.bll.AdobeAnalyticsHelper;

public class FanzoneInfoActivity extends DoverVenueInfoActivity {
    @Override
    public void registerAnalyticsEvent() {
        // Replaces the base implementation without calling it, so the venue information event is
        // not recorded here. The screen name falls back to "Fanzone" when the activity title is
        // empty.
        if (Config.Instance.getConfigBoolVal(1010)) {
            AnalyticsManager.Instance.recordEvent(AnalyticsEvent.VIEW_FANZONE);
            AnalyticsManager.Instance.trackGoogleEvent("Fanzone", AnalyticsEvent.VIEW_FANZONE.toString(), "", false);
            AnalyticsManager.Instance.trackAnalyticsScreenView(TextUtils.isEmpty(getActivityTitle())? "Fanzone": getActivityTitle(), this);
            AdobeAnalyticsHelper.INSTANCE.trackAdobeAnalyticsScreenEvent(TextUtils.isEmpty(getActivityTitle())? "Fanzone": getActivityTitle(), this);
        }
    }
    @Override
    protected AnalyticsEvent getAnalyticsEventForListItemClick(){
        return AnalyticsEvent.VIEW_FANZONE;
    }
}
