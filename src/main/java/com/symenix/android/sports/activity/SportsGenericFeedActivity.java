package com.symenix.android.sports.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.symenix.android.base.activity.BaseActivity;
import com.symenix.android.sports.R;
import com.symenix.android.sports.fragment.SportsGenericFeedListFragment;

/**
 * A team's players, opened from a team row of the sports feed list (extras "data" = team id,
 * "TITLE", "sbBgColor", "abBgColor") or by scheme://players for the list's default team. The extras
 * become the list's arguments, and the two colours tint the status bar and the toolbar.
 */
public class SportsGenericFeedActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithUp(R.layout.activity_generic_feed);

        String sbBgColor = getIntent().getStringExtra("sbBgColor");
        if (sbBgColor != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.parseColor(sbBgColor));
        }
        String abBgColor = getIntent().getStringExtra("abBgColor");
        if (abBgColor != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(abBgColor)));
        }

        if (savedInstanceState == null) {
            Fragment fragment = new SportsGenericFeedListFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainter, fragment).commit();
        }
    }
}
