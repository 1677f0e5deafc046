/*
 * Loads a configured set of server feeds into a singleton multi-feed manager, fetching one feed
 * page at a time and handing each result to the base class's data load task. Feed names, group
 * types, page size and ad support come from a config object read from a raw resource when the
 * singleton is first created. loadFeedFromServer picks the block and response classes for the
 * current group type and passes them to loadFeedFromServerImpl. Its callback then yields to a
 * pending request, skips an empty feed to the next index, runs the data task, or reports an error.
 */
package com.melvoto.android.core.bll;

import com.symenix.android.base.config.ConfigLoader;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.config.bll.GenericFeed1Config;
import com.melvoto.android.core.interfaces.LoadStatus;
import com.melvoto.android.core.interfaces.OperationDataListener;
import com.melvoto.android.core.sal.GenericPaginatedServiceResponse;
import com.melvoto.android.core.sal.feed.FeedBlockData;
import com.melvoto.android.core.sal.feed.FeedService;
import com.melvoto.android.core.sal.feed.sports.PlayerBlock;
import com.melvoto.android.core.sal.feed.sports.PlayerBlockArrayResponse;

public class GenericFeedManager1 extends MultiFeedManager 
{
	private static GenericFeedManager1 instance = null;
	/**
	 * Filled in by getInstance just before the constructor runs, because the constructor reads
	 * feed names and group types from it.
	 */
	private static GenericFeed1Config mConfig = null;
	int mType = 0;

	protected GenericFeedManager1(int type)
	{	
		mType = type;
		mFeeds = mConfig.getFeedNames();
        mFeedGroupTypes = mConfig.getFeedGroupTypes();
	}
	
	/**
	 * Only the type given on the first call is kept; later calls return the existing instance
	 * whatever type they pass.
	 */
	public static GenericFeedManager1 getInstance(int type)
	{
		if (instance == null)
		{
			mConfig = ConfigLoader.getConfigObject(CoreApplication.getInstance().getApplicationContext(), 
													com.melvoto.android.core.R.raw.generic_feed_manager1, 
													GenericFeed1Config.class);
			instance = new GenericFeedManager1(type);		
		}
		return instance;
	}

	@Override
	protected long getSortNumber1ForBlock(FeedBlockData block)
	{
		long sortNumber = 0;
		if (block != null)
		{
			// Only type 4 yields a sort key, the id of the player's first team: a player with
			// teams [12, 30] sorts by 12. Any other type, a null block or a player with no teams
			// sorts as 0.
			switch (mType)
			{
                case 4:
                    PlayerBlock player = (PlayerBlock)block;

                    if (player != null && player.getTeams() != null && player.getTeams().length > 0) {
                        sortNumber = player.getTeams()[0].getId();
                    }
                    break;
			    default:
			        break;
			}
		}
		
		return sortNumber;
	}

    @Override
    protected void loadFeedFromServer(final String[] activeFeeds, final FeedManager.FeedGroupType[] activeGroupTypes, final int currentIndex, final FeedManager.REQUEST_TYPE requestType, final String csvTargets, final int pageNumber, int pageCount)
    {
        Class objectClass = null;
        Class responseClass = null;
        // The group type decides which block and response classes the generic loader deserialises
        // the server reply into.
        switch (activeGroupTypes[currentIndex]) {
            case Chef:
                objectClass = PlayerBlock.class;
                responseClass = PlayerBlockArrayResponse.class;
                break;
            default:
                break;
        }

        loadFeedFromServerImpl(objectClass, responseClass, activeFeeds, activeGroupTypes, currentIndex, requestType, csvTargets, pageNumber, pageCount);
    }

	protected <T extends FeedBlockData, R extends GenericPaginatedServiceResponse<T>> void loadFeedFromServerImpl(final Class<T> objectClassName, final Class<R> responseClassName, final String[] activeFeeds, final FeedManager.FeedGroupType[] activeGroupTypes, final int currentIndex, final FeedManager.REQUEST_TYPE requestType, final String csvTargets, int pageNumber, int pageCount)
	{
        final String feedName = activeFeeds[currentIndex];
		FeedService.Instance.getFeedByName(feedName, csvTargets, pageNumber, pageCount, responseClassName, new OperationDataListener<R>() {
            @Override
            public void onOperationComplete(int errorCode, String errorMsg, R response) {
                // A newer request queued while this one was in flight wins, so this response is
                // dropped, status goes back to Idle and the pending request is started.
                if (mPendingRequest != null)
                {
                    setStatus(LoadStatus.Idle);
                    broadcast(FEED_ACTION_UPDATE_FINISHED_BACKGROUND);
                    processPendingRequest();
                }
                else if (response != null && response.isSuccess)
                {
                    T[] data = response.getData();

                    if (data == null || data.length == 0)
                    {
                        // nothing in this feed, continue with the next one
                        loadNextFeed(activeFeeds, activeGroupTypes, currentIndex + 1, requestType, csvTargets);
                        return;
                    }

                    // The current index and the response's total count go to the task so it can
                    // carry on paging or move to the next feed.
                    MultiFeedDataLoadTask<T> dataTask = new MultiFeedDataLoadTask<T>(activeFeeds, activeGroupTypes, currentIndex, objectClassName, requestType, feedName, csvTargets, true, response.totalCount);
                    dataTask.execute(data);
                }
                else
                {
                    setStatus(LoadStatus.Error);
                    broadcast(FEED_ACTION_UPDATE_ERROR);
                }
            }
        });
	}
	
	@Override
	protected String getFeedName()
	{
		return mConfig.getFeedNames()[0];
	}

	@Override
	public FeedGroupType getFeedGroupType()
	{
		return mConfig.getFeedGroupTypes()[0];
	}
	
	@Override
	protected boolean areFeedAdsSupported()
	{
		// Ads are shown only when both the base class and this feed's config allow them.
		return super.areFeedAdsSupported() ? mConfig.areAdsSupported() : false;
	}
	
	@Override
	protected int getServerRequestPageSize()
	{
		return mConfig.getFeedDefaultPageSize();
	}
}
