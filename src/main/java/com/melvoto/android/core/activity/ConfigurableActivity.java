package com.melvoto.android.core.activity;

import android.os.Bundle;
import android.text.TextUtils;

import com.symenix.android.base.activity.BaseActivity;
import com.melvoto.android.core.config.activity.ActivityBaseConfig;

public abstract class ConfigurableActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate so that getConfig() has its values before the layout choice
		// below reads them.
		initConfig();
		
		super.onCreate(savedInstanceState);
		
		// An up intent takes priority; the left menu is only used when no up intent is set.
		if (TextUtils.isEmpty(getConfig().getNavigateUpIntent())) {
			// The up navigation intent has not been set, so we can concentrate on the left menu
			if (getConfig().isLeftNavigationEnabled()) {
				setContentViewWithNavigationMenu(getActivityLayoutID());
			} else {
				setContentView(getActivityLayoutID());
			}
		} else {
			setContentViewWithUp(getActivityLayoutID());
		}
	}
	
	/**
	 * Initialize anything necessary for your config.
	 */
	protected abstract void initConfig();
	
	/**
	 * Return the {@link ActivityBaseConfig} that holds the configuration information for the
	 * activity.
	 * @return The {@link ActivityBaseConfig}
	 */
	protected abstract ActivityBaseConfig getConfig();
	
	/**
	 * Get the ID of the layout resource for this configurable activity.
	 * @return The ID of the layout resource
	 */
	protected abstract int getActivityLayoutID();
}
