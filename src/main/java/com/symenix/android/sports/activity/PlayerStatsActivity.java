/*
 * Opens a toolbar-less player stats screen and keeps a reference to its embedded
 * PlayerSliderFragment.
 */
package com.symenix.android.sports.activity;

import android.os.Bundle;
import android.view.Window;

import com.symenix.android.base.activity.BaseActivity;
import com.symenix.android.sports.R;
import com.symenix.android.sports.fragment.PlayerSliderFragment;

public class PlayerStatsActivity extends BaseActivity {

	PlayerSliderFragment mFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, so this precedes the layout
		// call below.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);
		setContentViewWithoutToolbar(R.layout.activity_player_stats);
		
		// Null when the layout has no fragment with this ID.
		mFragment = (PlayerSliderFragment)getSupportFragmentManager().findFragmentById(R.id.playerSlider);
	
	}
}
