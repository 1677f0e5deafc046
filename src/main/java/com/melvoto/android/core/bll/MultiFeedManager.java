/*
 * Loads several server feeds one after another, each paired with the group type at the same index,
 * and tracks one shared paging state and one Loading/Idle status. checkForStaleFeed asks the
 * server, feed by feed, whether content changed, and stops at the first changed feed.
 * requestNewFeed filters requests by status and elapsed time, then starts loadNextFeed at index 0.
 * loadNextFeed loads each feed page by page through loadNextFeedPage and the subclass's
 * loadFeedFromServer. The MultiFeedDataLoadTask completion then either asks for the next page or
 * moves to the next index. Every chain runs through asynchronous callbacks that carry the arrays
 * and index, and it sets the status back to Idle only when it ends or fails.
 */
package com.melvoto.android.core.bll;

import com.symenix.android.base.config.Config;
import com.symenix.android.base.helper.DateTimeHelper;
import com.symenix.android.base.util.Logger;
import com.melvoto.android.core.interfaces.LoadStatus;
import com.melvoto.android.core.interfaces.OperationDataListener;
import com.melvoto.android.core.sal.feed.FeedBlockData;

import java.util.Arrays;

public abstract class MultiFeedManager extends FeedManager {
    private static MultiFeedManager instance;

    /**
     * Parallel arrays: feed i is loaded with group type i, and both are checked for equal,
     * non-zero length before each run.
     */
    protected String[] mFeeds;
    protected FeedGroupType[] mFeedGroupTypes;

    public void setFeeds(String[] feeds) {
        this.mFeeds = feeds;
    }

    public String[] getFeeds() {
        return mFeeds;
    }

    public void setFeedGroupTypes(FeedGroupType[] feedGroupTypes) {
        this.mFeedGroupTypes = feedGroupTypes;
    }

    public FeedGroupType[] getFeedGroupTypes() {
        return mFeedGroupTypes;
    }

    @Override
    protected void checkForStaleFeed() {
        // Skipped while a load chain runs, because both chains share the status and the list
        // paging state.
        if (getStatus() == LoadStatus.Loading) {
            Logger.d(getLogTag(), String.format("Not checking for stale feed as the Feed[%s] is currently loading", Arrays.toString(getFeeds())));
        } else {
            String[] activeFeeds;
            FeedGroupType[] activeGroupTypes;

            activeFeeds = getFeeds();
            activeGroupTypes = getFeedGroupTypes();

            if ((activeFeeds == null || activeFeeds.length == 0) || (activeGroupTypes == null || activeFeeds.length != activeGroupTypes.length)) {
                Logger.e(getLogTag(), String.format("Error - invalid active feed information"));
            } else {
                // The interval is compared with a millisecond difference. For example, an interval
                // of 600000 and a refresh 120000 ms ago skips the check. A timestamp of 0 (never
                // refreshed) always checks.
                int autoRefreshInterval = Config.Instance.getConfigIntVal(205);
                long lastRefreshTime = this.getListUpdatedTimestamp();

                if (lastRefreshTime > 0 && (System.currentTimeMillis() - lastRefreshTime) < autoRefreshInterval) {
                    Logger.d(getLogTag(), String.format("Not checking for stale feed as the feed was updated recently [%s]", DateTimeHelper.getLocalTimestamp(lastRefreshTime)));
                } else {
                    // Marked Loading before the async chain starts, so overlapping calls are
                    // turned away by the guard above.
                    setStatus(LoadStatus.Loading);
                    this.broadcast(FEED_ACTION_UPDATING);
                    checkIfNextFeedIsStale(activeFeeds, activeGroupTypes, 0, getTargetsCSV());
                }
            }
        }
    }

    @Override
    protected boolean requestNewFeed(REQUEST_TYPE requestType) {
        boolean result = false;

        if (getStatus() == LoadStatus.Loading) {
            // While loading, an INVALIDATE is always queued, and a MANUAL is queued only once at
            // least one page has loaded; anything else is dropped.
            if (requestType == REQUEST_TYPE.INVALIDATE) {
                Logger.d(this.getLogTag(), "Setting Feed invalidate request to pending as the feed is currently loading");
                mPendingRequest = requestType;
            } else if (requestType == REQUEST_TYPE.MANUAL) {
                LoadInfo li = getListLoadInfo();

                if (li != null && li.getLastPage() != 0) {
                    Logger.d(this.getLogTag(), "Setting manual Feed request to pending as the feed is currently loading");
                    mPendingRequest = requestType;
                } else {
                    Logger.d(this.getLogTag(), "Ignoring manual request as the Feed is currently loading");
                }
            } else {
                Logger.d(this.getLogTag(), String.format("Ignoring request[%s] for feed info as the Feed is currently loading", requestType));
            }
        } else {
            long lastRefreshTime = this.getListUpdatedTimestamp();
            long elapsedTime = System.currentTimeMillis() - lastRefreshTime;

            // A NUDGE within 3 minutes of the last refresh is ignored, as is any other
            // non-INVALIDATE request within 3 seconds. For example, a MANUAL 2 s after a refresh
            // is dropped, while an INVALIDATE then proceeds.
            if ((requestType == REQUEST_TYPE.NUDGE) && (elapsedTime < 180000L)) {
                Logger.d(this.getLogTag(), String.format("Ignoring nudge to refresh feed as the feed was updated recently [%s]", DateTimeHelper.getLocalTimestamp(lastRefreshTime)));
            } else if (elapsedTime < 3000 && requestType != REQUEST_TYPE.INVALIDATE) {
                Logger.d(this.getLogTag(), String.format("Ignoring request[%s] for feed info as the threshold period has not been reached. Last feed update at [%s]", requestType, DateTimeHelper.getLocalTimestamp(lastRefreshTime)));
            } else {
                String[] activeFeeds;
                FeedGroupType[] activeGroupTypes;

                activeFeeds = getFeeds();
                activeGroupTypes = getFeedGroupTypes();

                if ((activeFeeds == null || activeFeeds.length == 0) || (activeGroupTypes == null || activeFeeds.length != activeGroupTypes.length)) {
                    Logger.e(this.getLogTag(), String.format("Error - invalid active feed information"));
                } else {
                    Logger.d(this.getLogTag(), String.format("Attempting to load feed data...request type[%s]", requestType));

                    setStatus(LoadStatus.Loading);
                    this.broadcast(FEED_ACTION_UPDATING);
                    loadNextFeed(activeFeeds, activeGroupTypes, 0, requestType, getTargetsCSV());
                }

                result = true;
            }
        }

        return result;
    }

    /**
     * Recursive through the server callback: each unchanged feed moves to the next index, and
     * reaching the array length means every feed is fresh. A null answer is an error, and the
     * first changed feed stops the walk with NEWCONTENT without loading anything.
     */
    private void checkIfNextFeedIsStale(final String[] activeFeeds, final FeedGroupType[] activeGroupTypes, final int currentIndex, final String targets) {
        if (activeFeeds.length == currentIndex) {
            Logger.d(this.getLogTag(), String.format("All feeds are fresh. Total feeds:%d", activeFeeds.length));
            this.setStatus(LoadStatus.Idle);
            this.broadcast(FEED_ACTION_UPDATE_FINISHED_BACKGROUND);
        } else {
            Logger.d(this.getLogTag(), String.format("Checking if the feed[%s] is stale...", activeFeeds[currentIndex]));

            this.hasServerContentChanged(activeFeeds[currentIndex], activeGroupTypes[currentIndex], targets, new OperationDataListener<Boolean>() {
                @Override
                public void onOperationComplete(int opId, String msg, Boolean serverIsDirty) {
                    if (serverIsDirty == null) {
                        MultiFeedManager.this.setStatus(LoadStatus.Idle);
                        MultiFeedManager.this.broadcast(FEED_ACTION_UPDATE_ERROR);
                    } else {
                        if (serverIsDirty) {
                            Logger.d(getLogTag(), String.format("Stale feed[%s] check completed. Items on the server have changed.", activeFeeds[currentIndex]));
                            setStatus(LoadStatus.Idle);
                            broadcast(FEED_ACTION_NEWCONTENT);
                        } else {
                            checkIfNextFeedIsStale(activeFeeds, activeGroupTypes, currentIndex + 1, targets);
                        }
                    }
                }
            });
        }
    }

    /**
     * Ends the chain at index == length by stamping the refresh time, going Idle and broadcasting
     * by request type; PAGE, NUDGE and AUTO all report a background finish.
     */
    protected void loadNextFeed(final String[] activeFeeds, final FeedGroupType[] activeGroupTypes, final int currentIndex, final REQUEST_TYPE requestType, final String csvTargets) {
        if (activeFeeds.length == currentIndex) {
            Logger.d(this.getLogTag(), String.format("Done loading all feeds. Total feeds:%d", activeFeeds.length));

            this.updateListTimestamp();
            this.setStatus(LoadStatus.Idle);

            switch (requestType) {
                case MANUAL:
                    this.broadcast(FEED_ACTION_UPDATE_FINISHED_MANUAL);
                    break;
                case INVALIDATE:
                    this.broadcast(FEED_ACTION_UPDATE_FINISHED_INVALIDATE);
                    break;
                case PAGE:
                    this.broadcast(FEED_ACTION_UPDATE_FINISHED_BACKGROUND);
                    break;
                case NUDGE:
                case AUTO:
                    this.broadcast(FEED_ACTION_UPDATE_FINISHED_BACKGROUND);
                    break;
            }
        } else if (requestType == REQUEST_TYPE.NUDGE) {
            // A NUDGE reloads only the feeds whose server content changed and skips unchanged
            // ones.
            this.hasServerContentChanged(activeFeeds[currentIndex], activeGroupTypes[currentIndex], csvTargets, new OperationDataListener<Boolean>() {
                @Override
                public void onOperationComplete(int opId, String msg, Boolean serverIsDirty) {
                    if (serverIsDirty == null) {
                        MultiFeedManager.this.broadcast(FEED_ACTION_UPDATE_ERROR);
                        MultiFeedManager.this.setStatus(LoadStatus.Idle);
                    } else {
                        if (serverIsDirty) {
                            // Resets the paging state before this feed's first page is requested,
                            // so each feed is paged independently.
                            setListLoadInfo(new LoadInfo());
                            loadNextFeedPage(activeFeeds, activeGroupTypes, currentIndex, requestType, csvTargets);
                        } else {
                            loadNextFeed(activeFeeds, activeGroupTypes, currentIndex + 1, requestType, csvTargets);
                        }
                    }
                }
            });
        } else {
            this.setListLoadInfo(new LoadInfo());
            this.loadNextFeedPage(activeFeeds, activeGroupTypes, currentIndex, requestType, csvTargets);
        }
    }

    /**
     * A feed is done once a known total is reached. For example, with 45 total items and a page
     * size of 20, loaded counts of 20 and 40 request pages 2 and 3, and 45 moves on. A total of 0
     * (not yet known) always requests another page.
     */
    private void loadNextFeedPage(final String[] activeFeeds, final FeedGroupType[] activeGroupTypes, final int currentIndex, final REQUEST_TYPE requestType, String csvTargets) {
        int pageCount;
        LoadInfo loadInfo;

        pageCount = this.getServerRequestPageSize();
        loadInfo = this.getListLoadInfo();

        if (loadInfo.getTotalItems() > 0 && loadInfo.getItemsLoaded() >= loadInfo.getTotalItems()) {
            Logger.d(this.getLogTag(), String.format("All feed[%s] loaded. Currently loaded items:%d, Total Items:%d", activeFeeds[currentIndex], loadInfo.getItemsLoaded(), loadInfo.getTotalItems()));

            // All items for this feed loaded. Move on to the next feed.
            loadNextFeed(activeFeeds, activeGroupTypes, currentIndex + 1, requestType, csvTargets);
        } else {
            this.loadFeedFromServer(activeFeeds, activeGroupTypes, currentIndex, requestType, csvTargets, loadInfo.getLastPage() + 1, pageCount);
        }
    }

    /**
     * The chain only advances when the started load calls back into loadNextFeedPage or
     * loadNextFeed, for example through MultiFeedDataLoadTask; otherwise the status stays Loading.
     */
    protected abstract void loadFeedFromServer(final String[] activeFeeds, final FeedGroupType[] activeGroupTypes, final int currentIndex, final REQUEST_TYPE requestType, String csvTargets, int page, int pageSize);

    /**
     * Carries the arrays and index so that its completion can resume the multi-feed chain where it
     * left off.
     */
    protected class MultiFeedDataLoadTask<T extends FeedBlockData> extends FeedManager.FeedDataLoadTask {
        String[] mActiveFeeds;
        FeedGroupType[] mActiveGroupTypes;
        int mCurrentIndex;

        public MultiFeedDataLoadTask(String[] activeFeeds, FeedGroupType[] activeGroupTypes, int currentIndex, Class<T> className, REQUEST_TYPE reqType, String feedName, String targets, boolean loadMoreFromServer, int totalCount) {
            super(className, reqType, feedName, activeGroupTypes[currentIndex], targets, loadMoreFromServer, totalCount);

            this.mActiveFeeds = activeFeeds;
            this.mActiveGroupTypes = activeGroupTypes;
            this.mCurrentIndex = currentIndex;
        }

        @Override
        protected void onPostExecute(LoadStatus status) {
            boolean loadNextFeed;

            loadNextFeed = true;

            // An error is broadcast but the chain still advances to the next feed, so one failing
            // feed does not stop the rest.
            if (status == LoadStatus.Error) {
                MultiFeedManager.this.broadcast(FEED_ACTION_UPDATE_ERROR);
            } else {
                if (mLoadMoreFromServer) {
                    loadNextFeed = false;

                    MultiFeedManager.this.broadcast(FEED_ACTION_UPDATE_FINISHED_NEXTPAGE);
                    MultiFeedManager.this.loadNextFeedPage(mActiveFeeds, mActiveGroupTypes, mCurrentIndex, mRequestType, mTargets);
                }
            }

            if (loadNextFeed) {
                MultiFeedManager.this.loadNextFeed(mActiveFeeds, mActiveGroupTypes, mCurrentIndex + 1, mRequestType, mTargets);
            }
        }

        @Override
        protected void onLoadSuccess(int loadedItems) {
            FeedManager.LoadInfo li;

            // Advances paging only when more pages remain. For example, lastPage 1 with 20 loaded
            // plus 20 new becomes page 2 with 40 loaded.
            if (mLoadMoreFromServer) {
                li = MultiFeedManager.this.getListLoadInfo();
                MultiFeedManager.this.setListLoadInfo(MultiFeedManager.this.new LoadInfo(li.getLastPage() + 1, li.getItemsLoaded() + loadedItems, mTotalCount));
            }
        }

        @Override
        protected boolean clearExistingData() {
            // True only for a feed's first page (lastPage 0), so earlier data is cleared once and
            // later pages keep it.
            return MultiFeedManager.this.getListLoadInfo().getLastPage() == 0;
        }
    }
}
