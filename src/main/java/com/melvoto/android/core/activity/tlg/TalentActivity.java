/*
 * Shows the talent list screen: it lays out the activity with the navigation menu, adds a
 * TalentListFragment on first creation, and binds a type 2 ad into the ad container.
 */
package com.melvoto.android.core.activity.tlg;

import android.os.Bundle;
import android.widget.LinearLayout;

import com.symenix.android.base.activity.BaseActivity;
import com.melvoto.android.core.R;
import com.melvoto.android.core.bll.GlobalAdManager;
import com.melvoto.android.core.fragment.tlg.TalentListFragment;

public class TalentActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithNavigationMenu(R.layout.activity_roster);

        // This runs only on a fresh start, because after recreation the fragment manager restores
        // the fragment it already holds, and adding again would stack a duplicate.
        if (savedInstanceState == null) {
            final TalentListFragment oNlf = new TalentListFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainter, oNlf).commit();

        }
        final LinearLayout adParentLayout = (LinearLayout) findViewById(R.id.adParentLayout);

        // ad type 2
        GlobalAdManager.INSTANCE.bindAd(2, this, adParentLayout, null, null, null);
    }


}
