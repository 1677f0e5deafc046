/*
 * Feed manager for the talent roster feed. The one instance is created on the first getInstance
 * call, which also loads TalentConfig from a raw resource. The other instance methods read that
 * config, so the manager must be obtained through getInstance first. Page size, feed name and ad
 * support fall back to the base class or a default when the config leaves them unset. Server pages
 * are handed to FeedDataLoadTask.
 */
package com.melvoto.android.core.bll;

import android.text.TextUtils;

import com.symenix.android.base.config.ConfigLoader;
import com.melvoto.android.core.R;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.config.bll.TalentConfig;
import com.melvoto.android.core.interfaces.LoadStatus;
import com.melvoto.android.core.interfaces.OperationDataListener;
import com.melvoto.android.core.sal.feed.FeedService;
import com.melvoto.android.core.sal.feed.sports.TalentPojo;
import com.melvoto.android.core.sal.feed.tlg.TalentBlockResponse;

public class TalentFeedManager extends FeedManager {
    private static TalentFeedManager instance;
    /**
     * Static and loaded only together with instance, so it stays null until getInstance runs.
     */
    private static TalentConfig mConfig;

    public static TalentFeedManager getInstance() {
        if (instance == null) {
            instance = new TalentFeedManager();
            mConfig = ConfigLoader.getConfigObject (CoreApplication.getInstance().getApplicationContext(),
                    R.raw.talent_config,  TalentConfig.class);
        }
        return instance;
    }

    public int getType () {
        return mConfig.getType();
    }

    public boolean isUseCircularImage() {
        return mConfig.isUseCircularImage();
    }

    @Override
    protected int getServerRequestPageSize () {
        // A configured count of 0 or less uses the base class page size; a count of 20 is used as
        // it is.
        return (mConfig.getPageCount() > 0)?mConfig.getPageCount():super.getServerRequestPageSize();
    }

    protected String getFeedName () {
        return (!TextUtils.isEmpty(mConfig.getFeedName()))?mConfig.getFeedName():"talent";
    }

    public FeedGroupType getFeedGroupType () {
        return FeedGroupType.Roster;
    }

    public String getDetailViewClass() {
        return mConfig.getDetailViewClass();
    }

    @Override
    protected boolean areFeedAdsSupported () {
        // Ads appear only when both the base class and the talent config allow them.
        return (super.areFeedAdsSupported())?mConfig.areAdsSupported():false;
    }

    @Override
    protected void loadFeedFromServer(final REQUEST_TYPE requestType, String targets, int pageNumber, int pageCount) {
        final String feedName = getFeedName();
        FeedService.Instance.getFeedByName(feedName, targets, pageNumber, pageCount,
                TalentBlockResponse.class, new OperationDataListener<TalentBlockResponse>() {
                    @Override
                    public void onOperationComplete(int errorCode, String errorMsg,
                                                    TalentBlockResponse result) {
                        // A pending request takes priority: this reply is dropped, the status
                        // returns to Idle and the pending request runs.
                        if (mPendingRequest != null) {
                            setStatus(LoadStatus.Idle);
                            broadcast(FEED_ACTION_UPDATE_FINISHED_BACKGROUND);
                            processPendingRequest();
                        }
                        else if (result != null && result.isSuccess) {
                            TalentPojo[] data = result.getData();

                            // An empty page only updates the list timestamp and reports
                            // completion, with no load task.
                            if (data == null || data.length == 0) {
                                updateListTimestamp();
                                setStatus(LoadStatus.Idle);
                                broadcast(FEED_ACTION_UPDATE_FINISHED_BACKGROUND);
                            } else {
                                // Non-empty data goes to a background load task along with the
                                // server's total count.
                                new FeedDataLoadTask<TalentPojo>(TalentPojo.class,
                                        requestType, feedName, getFeedGroupType(),
                                        targets, true, result.totalCount).
                                        execute(data);
                            }
                        } else {
                            // A null or unsuccessful reply sets the Error status and broadcasts
                            // the error action.
                            setStatus(LoadStatus.Error);
                            broadcast(FEED_ACTION_UPDATE_ERROR);
                        }
                    }
                }
        );
    }
}
