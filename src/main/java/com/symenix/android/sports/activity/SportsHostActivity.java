/*
 * Picks one fragment from the launch URI's host and adds it to the container on first creation;
 * after recreation the fragment manager restores it. Also gives the Twitter and Instagram callback
 * URLs, both under the scores host of the app's configured scheme.
 */
package com.symenix.android.sports.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.symenix.android.base.activity.BaseActivity;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.util.IntentUri;
import com.symenix.android.sports.R;
import com.symenix.android.sports.fragment.ScheduleCalendarFragment;
import com.symenix.android.sports.fragment.ScheduleListFragment;
import com.symenix.android.sports.fragment.SportFeedTabStripFragment;
import com.symenix.android.sports.fragment.SportsFeedListFragment;
import com.symenix.android.sports.fragment.VenueInfoFragment;
import com.melvoto.android.core.interfaces.InstagramCallback;
import com.melvoto.android.core.interfaces.TwitterCallback;

/**
 * Hosts one sports screen, picked by the launch URI's host: "schedule" the team schedule
 * (scheme://schedule/calendar its month calendar), "myplanner" and "myplannerwinter" the event
 * schedule, "scores" the feed tabs under the live score, "venue" the venue links.
 */
public class SportsHostActivity extends BaseActivity implements TwitterCallback, InstagramCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithNavigationMenu(R.layout.activity_generic_feed);

        // A recreated activity keeps its restored fragment, so no second one is added.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainter, getFragmentForUri(getIntentUri())).commit();
        }
    }

    private Fragment getFragmentForUri(IntentUri uri) {
        String host = uri.getHost();
        // The calendar segment switches the schedule host from the list to the month calendar.
        if ("schedule".equals(host)) {
            return uri.containsSegment("calendar") ? new ScheduleCalendarFragment() : new ScheduleListFragment();
        } else if ("scores".equals(host)) {
            return new SportFeedTabStripFragment();
        } else if ("venue".equals(host)) {
            return new VenueInfoFragment();
        }
        // Every other host, including myplanner, myplannerwinter and a null host, gets the feed
        // list.
        return new SportsFeedListFragment();
    }

    @Override
    public String getTwitterCallbackUrl() {
        return String.format("%s://scores/twittercallback", Config.Instance.getConfigStrVal(5));
    }

    @Override
    public String getInstagramCallbackUrl() {
        return String.format("%s://scores/instagramcallback", Config.Instance.getConfigStrVal(5));
    }
}
