/*
 * Binds the feed screen to the SocialFeedManager singleton, the SocialFeed loader id and ad
 * destination, and ad screen 22.
 */
package com.melvoto.android.core.fragment;

import android.text.TextUtils;

import com.symenix.android.base.interfaces.AdDestination;
import com.melvoto.android.core.R;
import com.melvoto.android.core.bll.SocialFeedManager;

public class SocialFeedFragment extends DoverNewsFeedFragment {
    @Override
    protected int getAdScreen() {
        return 22;
    }


    @Override
    public SocialFeedManager getFeedManager() {
        return SocialFeedManager.getInstance();
    }

    @Override
    public int getLoaderId() {
        return StatsBaseFragment.LoaderID.SocialFeed.getValue();
    }

    @Override
    public AdDestination getAdDestination() {
        return AdDestination.SocialFeed;
    }

    /**
     * Returns "" when the fragment is not added, null when the resource string is empty, and
     * otherwise that string, so callers see three distinct outcomes.
     */
    protected String getContentBlockTargetTitle() {
        String title = "";

        if (isAdded()) {
            title = getString(R.string.SocialContentBlockTargetActivityTitle);
            if (TextUtils.isEmpty(title)) {
                title = null;
            }
        }

        return title;
    }

}
