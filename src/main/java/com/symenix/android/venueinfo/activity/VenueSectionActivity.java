/*
 * Hosts a VenueSectionFragment inside the navigation-menu layout, and on each resume, if config
 * flag 1010 is on, reports the screen to both analytics trackers under the same name.
 */
package com.symenix.android.venueinfo.activity;

import android.os.Bundle;
import android.text.TextUtils;

import com.symenix.android.base.activity.BaseActivity;
import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.Config;
import com.symenix.android.venueinfo.R;
import com.melvoto.android.core.bll.AdobeAnalyticsHelper;

public class VenueSectionActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithNavigationMenu(R.layout.activity_venue_listing);
        // The fragment is added on first create only; recreation with a saved state restores it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container,new VenueSectionFragment()).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Config.Instance.getConfigBoolVal(1010) ) {
            // The screen name is the activity title, or "Venue Information (Info)" when the title
            // is null or empty, so both trackers always receive a non-empty name.
            AnalyticsManager.Instance.trackAnalyticsScreenView(TextUtils.isEmpty(getActivityTitle())?("Venue Information (Info)"):getActivityTitle(), this);
            AdobeAnalyticsHelper.INSTANCE.trackAdobeAnalyticsScreenEvent(TextUtils.isEmpty(getActivityTitle())?("Venue Information (Info)"):getActivityTitle(), this);
        }
    }
}
