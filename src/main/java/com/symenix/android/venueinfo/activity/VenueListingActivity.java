/*
 * Hosts a VenueListFragment in a layout with the navigation menu, and on every resume, when config
 * flag 1010 is set, reports a screen view to both analytics helpers.
 */
package com.symenix.android.venueinfo.activity;

import android.os.Bundle;
import android.text.TextUtils;

import com.symenix.android.base.activity.BaseActivity;
import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.Config;
import com.symenix.android.venueinfo.R;
import com.symenix.android.venueinfo.fragment.VenueListFragment;
import com.melvoto.android.core.bll.AdobeAnalyticsHelper;

public class VenueListingActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithNavigationMenu(R.layout.activity_venue_listing);
        // The fragment is added only on first creation; after recreation the fragment
        // manager restores the existing one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new VenueListFragment()).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(Config.Instance.getConfigBoolVal(1010)) {
            // The screen name is the activity title, or "Venues" when the title is null or empty.
            AnalyticsManager.Instance.trackAnalyticsScreenView(TextUtils.isEmpty(getActivityTitle()) ? "Venues" : getActivityTitle(), this);
            AdobeAnalyticsHelper.INSTANCE.trackAdobeAnalyticsScreenEvent(TextUtils.isEmpty(getActivityTitle()) ? "Venues" : getActivityTitle(), this);
        }
    }
}
