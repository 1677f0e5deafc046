/*
 * Shows a news feed backed by the OlemissFeedManager singleton, reusing the list, paging and
 * loader callbacks of DoverNewsFeedFragment. When the view is built, it takes the feed name from
 * preferences, wires up swipe-to-refresh and the list listeners, and starts the loader. The
 * selected category id from preferences becomes the feed's first sort number. A non-empty category
 * selection invalidates the manager's refresh state when the activity is created.
 */
package com.melvoto.android.core.fragment.olemiss;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.symenix.android.base.analytics.AnalyticsEvent;
import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.util.Logger;
import com.melvoto.android.core.R;
import com.melvoto.android.core.bll.olemiss.OlemissFeedManager;
import com.melvoto.android.core.bll.olemiss.SportSelectionManager;
import com.melvoto.android.core.db.PreferencesManager;
import com.melvoto.android.core.fragment.DoverNewsFeedFragment;

public class OlemissFeedFragment extends DoverNewsFeedFragment {

    private String mFeedName;
    protected ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_listgridfragment,
                container, false);
        // The feed name is read again every time the view is created and set on the manager before
        // the loader starts. It may be null when no feed has been chosen.
        mFeedName = PreferencesManager.Instance.retrieveValue(String.class, "Settings", "pref_selected_feed_name", null);
        getFeedManager().setFeedName(mFeedName);
        mSwipeRefreshLayout = (SwipeRefreshLayout) v
                .findViewById(R.id.swipeRefreshNews);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorSecondary);
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout
                    .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
                    {
                        @Override
                        public void onRefresh()
                        {
                            // forceRefresh reports whether a load will run. When it will not, the
                            // spinner is stopped here.
                            boolean willLoad = mFeedManager.forceRefresh();
                            if (!willLoad)
                                mSwipeRefreshLayout.setRefreshing(false);
                        }
                    });
        }

        mListView = (ListView) v.findViewById(android.R.id.list);

        initializePinPostHeader();

        mListView.setAdapter(mAdapter);

        mListView.setOnScrollListener(this);
        mListView.setOnItemClickListener(this);

        runloader();
        return v;
    }

    @Override
    protected void runloader()
    {
        try
        {
            // restartLoader discards any loader with the same id and starts a new one, so a
            // recreated view reloads its data instead of reusing the old cursor. Failures are only
            // logged.
            getLoaderManager().restartLoader(getLoaderId(), null, this);
        }
        catch (Exception ex)
        {
            Logger.logException(mLogTag, ex);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        if(!TextUtils.isEmpty(SportSelectionManager.Instance.getselectedCategoriesCode()))
        {
            // A non-empty category selection code invalidates the manager's refresh state.
            mFeedManager.invalidateRefresh();
        }
        recordAnalyticsData();

    }

    @Override
	protected void scheduleImmediateNudge()
	{
		// Only a load of the first page hides the list and shows the progress bar; later pages
		// keep the list visible.
		if (getFeedManager().getCurrentPage() == 0 && mListView != null)
		{
			mListView.setVisibility(View.GONE);
			showProgressBar(true);
		}
	}

	/**
	 * Left empty on purpose, so the base class's loading-start behavior does not run.
	 */
	@Override
	protected void feedLodingStarted()
	{
		// by pass default call

	}

    /**
     * record the news tab view event when event tracking is enabled
     */
    private void recordAnalyticsData()
    {
        if (Config.Instance.getConfigBoolVal(1010))
        {
            String subStr = this.getResources().getString(R.string.NEWS_FOR_ANALYTICS);
            AnalyticsManager.Instance.recordFlurryAnalytics(AnalyticsEvent.VIEW_TAB.toString() + "_" + subStr, null);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Rebinding is skipped when there is no cursor or the cursor is closed.
        if(mAdapter != null  && mAdapter.getCursor() != null && !mAdapter.getCursor().isClosed()) {
            mAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public OlemissFeedManager getFeedManager()
    {
        return OlemissFeedManager.getInstance();
    }

    @Override
    protected int getFeedSortNumber1() {
        // Returns -1 when the preference is missing or not a single integer. For example, "12"
        // gives 12, and "3,7" makes parseInt throw, which leaves -1.
        int selectedCatId = -1;
        String selectedCategoryId = PreferencesManager.Instance.retrieveValue(String.class, "Settings", "pref_selected_category_ids", null);
        if(selectedCategoryId != null) {
            try
            {
                selectedCatId = Integer.parseInt(selectedCategoryId);
            }
            catch (Exception e)
            {}
        }
        return selectedCatId;
    }
}
