/*
 * Binds the shared list or grid feed screen to the NewsFeedManager singleton, the NewsFeed loader
 * id and ad destination, and turns on both Twitter and Instagram content.
 */
package com.melvoto.android.core.fragment;

import com.symenix.android.base.interfaces.AdDestination;
import com.melvoto.android.core.bll.NewsFeedManager;

public class NewsFeedFragment extends ListGridFragmentFragment {

	@Override
	public NewsFeedManager getFeedManager() {
		return NewsFeedManager.getInstance();
	}

	@Override
	public int getLoaderId() {
		return StatsBaseFragment.LoaderID.NewsFeed.getValue();
	}

	@Override
	public AdDestination getAdDestination() {
		return AdDestination.NewsFeed;
	}

	@Override
	public boolean supportTwitter() {
	  	return true;
	}


	@Override
	public boolean supportInstagram() {
		return true;
	}
}
