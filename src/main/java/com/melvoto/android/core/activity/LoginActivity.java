/*
 * Hosts a LoginFragment in the container of a layout that shows an up button, and closes when that
 * up button is pressed. On each resume, it reports a screen view to analytics when flag 1010 is
 * on. It also tells the base activity that it supports neither ads nor live scorecard monitoring.
 */
package com.melvoto.android.core.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MenuItem;

import com.symenix.android.base.activity.BaseActivity;
import com.symenix.android.base.analytics.AnalyticsEvent;
import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.Config;
import com.melvoto.android.core.R;
import com.melvoto.android.core.bll.AdobeAnalyticsHelper;
import com.melvoto.android.core.fragment.LoginFragment;

public class LoginActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewWithUp(R.layout.activity_login);

		FragmentManager fm = getSupportFragmentManager();
		// The fragment is created on every call, but it is only used on a fresh launch.
		Fragment frag = new LoginFragment();
		// The fragment is added only when savedInstanceState is null; otherwise the restored one is kept.
		if (savedInstanceState == null) {
			fm.beginTransaction().add(R.id.container, frag).commit();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 1010: analytics enabled flag
		if (Config.Instance
				.getConfigBoolVal(1010)){
			//track analytics screen view
			AnalyticsManager.Instance.trackAnalyticsScreenView("Login with Email", this);

            AdobeAnalyticsHelper.INSTANCE.trackAdobeAnalyticsScreenEvent("Login with Email", this);
			
			//record flurry analytics
			AnalyticsManager.Instance.recordFlurryAnalytics(AnalyticsEvent.VIEW_LOGIN_SIGNIN.toString(), null);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home (up) item finishes the activity and consumes the event; any other item falls
		// through to the base class.
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}


	//-----------------------------------------------------------------------------------------
	// Ads and Score cards

	@Override
	protected boolean supportAds() {
		// Both hooks answer false, so this screen reports that it supports neither ads nor live
		// scorecard monitoring.
		return false;
	}
	@Override
	protected boolean monitorLiveScorecard() {
		return false;
	}

}
