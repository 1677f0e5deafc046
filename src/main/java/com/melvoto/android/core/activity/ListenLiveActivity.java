/*
 * Hosts the listen-live fragment under the navigation menu. It stores each new launch intent as
 * the current one and forwards it to the fragment when that fragment exists.
 */
package com.melvoto.android.core.activity;

import android.content.Intent;
import android.os.Bundle;

import com.symenix.android.base.activity.BaseActivity;
import com.melvoto.android.core.R;
import com.melvoto.android.core.fragment.ListenLiveFragment;

public class ListenLiveActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    	setContentViewWithNavigationMenu(R.layout.activity_listen_live);
    }
    
    @Override
	public void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
    	// Updating the stored intent makes later getIntent calls return the newest one.
    	setIntent(intent);
    	
    	ListenLiveFragment fragment = (ListenLiveFragment)getSupportFragmentManager().findFragmentById(R.id.listenLiveFragment); 
    	if (fragment != null) {
    		fragment.onActivityNewIntent(intent);
    	}
    }

}
