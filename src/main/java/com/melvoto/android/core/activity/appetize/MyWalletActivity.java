/*
 * Hosts the wallet screen inside the navigation-menu layout by placing a MyWalletFragment that
 * receives the activity's intent extras, and records wallet screen views when config value 1010 is
 * true.
 */
package com.melvoto.android.core.activity.appetize;

import android.os.Bundle;

import com.symenix.android.base.activity.BaseActivity;
import com.symenix.android.base.analytics.AnalyticsEvent;
import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.Config;
import com.melvoto.android.core.R;
import com.melvoto.android.core.bll.AdobeAnalyticsHelper;
import com.melvoto.android.core.fragment.appetize.MyWalletFragment;

public class MyWalletActivity extends BaseActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentViewWithNavigationMenu(R.layout.activity_my_wallet);

		// Only on a fresh start; after recreation the fragment manager restores the existing
		// fragment, so adding one here again would stack a second copy.
		if (savedInstanceState == null)
		{
			MyWalletFragment frag = new MyWalletFragment();
			frag.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainter, frag).commit();
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Runs on every resume, so each return to this screen is counted as another view by all
		// three trackers.
		if (Config.Instance.getConfigBoolVal(1010))
		{
			AnalyticsManager.Instance.recordEvent(AnalyticsEvent.VIEW_MY_WALLET);
			AnalyticsManager.Instance.trackAnalyticsScreenView("My Wallet", this);
			AdobeAnalyticsHelper.INSTANCE.trackAdobeAnalyticsScreenEvent("My Wallet", this);
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}
}
