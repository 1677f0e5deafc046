/*
 * Adds a live score tab to the feed tab strip: when the fragment is attached and the application
 * reports live scorecard support, a new LiveScoreFragment goes into the live score container,
 * tagged with ScoreCardFragment.TAG.
 */
package com.symenix.android.sports.fragment;

import android.support.v4.app.FragmentTransaction;

import com.symenix.android.sports.R;
import com.symenix.android.sports.app.SportsCoreApplication;
import com.melvoto.android.core.fragment.FeedTabsStripFragment;
import com.melvoto.android.core.fragment.olemiss.ScoreCardFragment;

public class SportFeedTabStripFragment extends FeedTabsStripFragment {
    @Override
    protected void setUpDynamicFragment() {
        // only add the live score tab when the app supports a live scorecard
        if (isAdded() && ((SportsCoreApplication)SportsCoreApplication.getInstance()).supportsLiveScorecard()) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.add(R.id.fragTabLiveScore, new LiveScoreFragment(), ScoreCardFragment.TAG);
            // commit schedules the transaction, so the child fragment is added asynchronously
            // rather than at this call.
            transaction.commit();
        }
    }
}
