/*
 * Shows the live stream layout with the navigation menu and an indeterminate progress indicator in
 * the window.
 */
package com.melvoto.android.core.activity;

import android.os.Bundle;
import android.view.Window;

import com.symenix.android.base.activity.BaseActivity;
import com.melvoto.android.core.R;

public class LiveStreamActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// Window features have to be requested before any content is set, so this call comes ahead
    	// of super.onCreate.
    	requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

    	super.onCreate(savedInstanceState);
    	
        setContentViewWithNavigationMenu(R.layout.activity_live_stream);
    }
}
