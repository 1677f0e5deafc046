/*
 * Shows a box score screen: onCreate sets an action bar with up navigation, puts the box score
 * fragment into its frame and, when config flag 1010 is on, records a Flurry event. The up item
 * simply finishes the activity.
 */
package com.melvoto.android.core.activity.olemiss;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import com.symenix.android.base.activity.BaseActivity;
import com.symenix.android.base.analytics.AnalyticsEvent;
import com.symenix.android.base.analytics.AnalyticsEventProperty;
import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.Config;
import com.melvoto.android.core.R;
import com.melvoto.android.core.fragment.olemiss.ViewBoxScoreFragment;

import java.util.HashMap;
import java.util.Map;

public class ViewBoxScoreActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_view_box_score);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Zero elevation removes the shadow under the action bar.
        getSupportActionBar().setElevation(0);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        ViewBoxScoreFragment viewBoxScoreFragment = new ViewBoxScoreFragment();
        // The fragment is added only on first creation; after recreation the fragment
        // manager has already restored the one before.
        if (savedInstanceState == null) {
            fragmentTransaction.add(R.id.box_score_frame, viewBoxScoreFragment).commit();
        }
        // This runs on every onCreate, including when the activity is recreated.
        if(Config.Instance.getConfigBoolVal(1010)) {
            Map<AnalyticsEventProperty, String> flurryParams = new HashMap<>();
            flurryParams.put(AnalyticsEventProperty.app, AnalyticsEvent.APP_BOXSCORE.toString());
            AnalyticsManager.Instance.recordFlurryAnalytics(AnalyticsEvent.mobile_apps.toString(),flurryParams);
        }


        
    }

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean bRetVal;
		
		switch(item.getItemId()) {
			case android.R.id.home:
				// Up closes this screen and returns to whichever screen opened it.
				finish();
				bRetVal = true;
				break;
				
			default:
				bRetVal = super.onOptionsItemSelected(item);
				break;
		}
		
		return(bRetVal);
	}
}
