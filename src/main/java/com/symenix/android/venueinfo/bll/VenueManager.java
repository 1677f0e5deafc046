/*
 * Manages venue feeds through one shared static instance, whose feed name and group type come from
 * whichever getInstance overload ran last. The defaults are "venue" and Venues. loadFeedFromServer
 * requests one page by name. Its callback then does one of four things: gives way to a pending
 * request, records an empty result, hands non-empty data to a FeedDataLoadTask, or broadcasts an
 * error.
 */
package com.symenix.android.venueinfo.bll;

import android.text.TextUtils;

import com.symenix.android.venueinfo.sal.VenueBlockData;
import com.symenix.android.venueinfo.sal.VenueFeedBlockResponse;
import com.melvoto.android.core.bll.FeedManager;
import com.melvoto.android.core.interfaces.LoadStatus;
import com.melvoto.android.core.interfaces.OperationDataListener;
import com.melvoto.android.core.sal.feed.FeedService;

/**
 * The feed name and group type are static, so the most recent getInstance call decides them for
 * every caller; switching feeds starts a new instance, whose refresh times are that feed's own.
 */
public class VenueManager extends FeedManager {

    private static VenueManager instance = null;
    private static String feedName = null;
    private static FeedGroupType feedGroupType = null;


    public static VenueManager getInstance() {

        // A name left by the named overload forces a fresh instance, and clearing the statics
        // restores the defaults. For example, getInstance("section", Section) followed by
        // getInstance() yields a new instance with feed "venue" and group Venues. Two no-argument
        // calls in a row return the same instance.
        if (instance == null || feedName != null) {
            instance = new VenueManager();
        }

        feedName = null;
        feedGroupType = null;

        return instance;
    }


    public static VenueManager getInstance(String feedName, FeedGroupType feedGroupType){

        // TextUtils.equals treats two nulls as equal. For the same name the instance is kept, but
        // the group type below is still overwritten.
        if (instance == null || !TextUtils.equals(feedName, VenueManager.feedName)) {
            instance = new VenueManager();
        }

        VenueManager.feedName = feedName;
        VenueManager.feedGroupType = feedGroupType;

        return instance;
    }

    @Override
    protected boolean areFeedAdsSupported() {
        return false;
    }

    @Override
    protected String getFeedName() {
        // An empty name falls back to "venue" just as null does.
        return !TextUtils.isEmpty(feedName) ? feedName : "venue";
    }

    @Override
    protected String getTargetsCSV() {
        return "all";
    }

    @Override
    public FeedGroupType getFeedGroupType() {
       return (feedGroupType == null) ? FeedGroupType.Venues : feedGroupType;
    }

    @Override
    protected void loadFeedFromServer(final REQUEST_TYPE requestType, final String targets, int pageNumber, final int pageCount) {

        // Captured before the asynchronous call so the callback passes on the name the request was
        // made with, even if a later getInstance changes the static field.
        final String feedName = getFeedName();

        FeedService.Instance.getFeedByName(feedName, targets, pageNumber, pageCount, VenueFeedBlockResponse.class,
                new OperationDataListener<VenueFeedBlockResponse>() {

                    @Override
                    public void onOperationComplete(int errorCode, String errorMsg, VenueFeedBlockResponse response) {

                        // A request queued while this one ran takes priority: this response is
                        // dropped and the pending request is processed instead.
                        if (mPendingRequest != null) {
                            setStatus(LoadStatus.Idle);
                            broadcast(FEED_ACTION_UPDATE_FINISHED_BACKGROUND);
                            processPendingRequest();
                        } else {

                            if (response != null && response.isSuccess) {
                                VenueBlockData[] channelData = response.getData();
                                if (channelData == null
                                        || channelData.length == 0) {
                                    // A successful but empty response still updates the list
                                    // timestamp and goes Idle without starting a load task.
                                    updateListTimestamp();
                                    setStatus(LoadStatus.Idle);
                                    broadcast(FEED_ACTION_UPDATE_FINISHED_BACKGROUND);
                                } else {
                                    // Non-empty data is handed to FeedDataLoadTask together with
                                    // the response's total count.
                                    new FeedDataLoadTask<VenueBlockData>(VenueBlockData.class,
                                            requestType,feedName,getFeedGroupType(), targets, false,response.totalCount).execute(channelData);
                                }
                            } else {
                                // A null response and isSuccess being false both end in Error.
                                // errorCode and errorMsg are not consulted.
                                setStatus(LoadStatus.Error);
                                broadcast(FEED_ACTION_UPDATE_ERROR);
                            }
                        }
                    }
                });
    }
}
